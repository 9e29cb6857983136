/*
 * Shows a Throwable in an error dialog: its message in a wrapped, read-only text area, plus a
 * Details button that, when pressed, replaces itself with the printed stack trace and makes the
 * dialog taller. The other dialogs here call showException, which builds the dialog and calls
 * show; createContent builds the panel, and showDetails later extends the same panel through
 * getContent.
 */
package hk.zendeto.cse.lantern.ui;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import org.tigris.gef.util.Localizer;

public class ErrorDialog extends OptionDialog {
	public static void showException(Component dialogParent, String title, Throwable throwable) {
		// dialogParent is currently unused
		ErrorDialog dialog = new ErrorDialog(title, throwable);
		dialog.show();
	}
	
	private final Throwable throwable;
	/**
	 * Set once the trace is added; showDetails then returns at once, so the trace can be added
	 * only one time.
	 */
	private boolean detailsShown = false;
	private JButton detailButton;
	
	public ErrorDialog(String title, Throwable throwable) {
		super(title);
		this.throwable = throwable;
	}
	
	public void initialize(JDialog dialog) {
		dialog.setResizable(true);
	}

	protected void create() {
		create(JOptionPane.ERROR_MESSAGE, JOptionPane.DEFAULT_OPTION);
	}
	
	/**
	 * Column 0 holds the description label in row 0, the message area in row 1, and the Details
	 * button at the line end in row 2. Only the message area has weighty 1, so it takes any height
	 * gained when the dialog is resized.
	 */
	protected Component createContent() {
		JPanel content = new JPanel();
		content.setLayout(new GridBagLayout());
		GridBagConstraints c = new GridBagConstraints();
		c.insets = UILayout.insets();
		c.fill = GridBagConstraints.BOTH;
		c.anchor = GridBagConstraints.LINE_START;
		c.gridx = 0;
		c.weightx = 1;
		c.weighty = 0;
		
		c.gridy = 0;
		JLabel label = new JLabel(Localizer.localize("GefBase", "Description") + ": ");
		content.add(label, c);
		
		c.weighty = 1;
		c.gridy++;
		JTextArea text = new JTextArea(throwable.getMessage(), 5, 30);
		text.setEditable(false);
		text.setLineWrap(true);
		JScrollPane scrollPane = new JScrollPane(text);
		scrollPane.setPreferredSize(new Dimension(400, 100));
		content.add(scrollPane, c);
		
		
		
		c.weightx = 0;
		c.weighty = 0;
		c.anchor = GridBagConstraints.LINE_END;
		c.fill = GridBagConstraints.NONE;
		c.gridy++;
		detailButton = new JButton(Localizer.localize("GefBase", "Details") + "...");
		detailButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				showDetails();
			}
		});
		content.add(detailButton, c);
		
		return content;
	}
	
	private void showDetails() {
		if (detailsShown) {
			return;
		}
		JPanel content = (JPanel)getContent();
		content.remove(detailButton);
		
		GridBagConstraints c = new GridBagConstraints();
		c.insets = UILayout.insets();
		c.fill = GridBagConstraints.BOTH;
		c.anchor = GridBagConstraints.LINE_START;
		c.gridx = 0;
		c.weightx = 1;
		c.weighty = 0;
		
		// -1 is GridBagConstraints.RELATIVE, so the label and then the trace area each go just
		// below the last component above them in column 0, that is under the message area.
		c.gridy = -1;
		JLabel label = new JLabel(Localizer.localize("GefBase", "StackTrace") + ": ");
		content.add(label, c);
		
		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		throwable.printStackTrace(new PrintStream(stream));

		c.weighty = 1;
		JTextArea text = new JTextArea(stream.toString());
		text.setEditable(false);
		JScrollPane scrollPane = new JScrollPane(text);
		scrollPane.setPreferredSize(new Dimension(400, 200));
		content.add(scrollPane, c);
		
		// Grows by 200 to make room for the trace area's preferred height of 200.
		Dimension d = getDialog().getSize();
		d.height += 200;
		getDialog().setSize(d);
		
		// Re-lays out the panel so the removed button and the added components appear.
		content.validate();
		
		detailsShown = true;
	}
}
