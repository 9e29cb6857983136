/*
 * Directory picker for exporting analysis results, with an options panel beside the file list. The
 * panel collects the image width and height as text and which formats to write (TXT, PDF, PNG),
 * and keeps an "All" box in step with the three format boxes. Callers read the choices through the
 * export and size getters once the chooser closes.
 */
package hk.zendeto.cse.lantern.ui;

import hk.zendeto.cse.lantern.util.FileChooserHelper;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import org.tigris.gef.util.Localizer;

public class AnalysisExportDialog extends JFileChooser {

	private static final long serialVersionUID = -7285008833804481823L;

	/**
	 * Mirrors the format boxes: ticked only when all three are ticked.
	 */
	private JCheckBox allButton;

	private JCheckBox txtButton;
	private JCheckBox pdfButton;
	private JCheckBox pngButton;

	/**
	 * Both fields start at "1" unless setImageSize overwrites them.
	 */
	private JTextField widthTextField, heightTextField;

	public AnalysisExportDialog() {
		// Opens in the last directory recorded by FileChooserHelper.
		super(FileChooserHelper.getLastDirectory());
		setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
		// Only folders can be picked, and the accept-all filter is removed, so the user chooses a
		// target directory.
		setAcceptAllFileFilterUsed(false);
		setAccessory(createAccessory());
	}

	private JComponent createAccessory() {
		JPanel panel = new JPanel(new GridBagLayout());
		// The empty left border of UILayout.SEPARATION.width keeps the options box apart from the
		// chooser's file list.
		panel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createEmptyBorder(0, UILayout.SEPARATION.width, 0, 0),
															BorderFactory.createTitledBorder(Localizer.localize("GefBase", "Options"))));

		GridBagConstraints c = new GridBagConstraints();
		c.anchor = GridBagConstraints.LINE_START;
		c.insets = UILayout.insets();

		c.gridy = 0;
		c.gridx = 0;
		JLabel label = new JLabel(Localizer.localize("GefBase", "Width") + ": ");
		panel.add(label, c);
		c.gridx = 1;
		widthTextField = new JTextField("1", 5);
		label.setLabelFor(widthTextField);
		panel.add(widthTextField, c);
		
		c.gridy = 1;
		c.gridx = 0;
		label = new JLabel(Localizer.localize("GefBase", "Height") + ": ");
		panel.add(label, c);
		c.gridx = 1;
		heightTextField = new JTextField("1", 5);
		label.setLabelFor(heightTextField);
		panel.add(heightTextField, c);
		
		c.gridy = 2;
		c.gridx = 0;
		// From this row on, gridwidth stays REMAINDER for every later row because the same
		// constraints object is reused.
		c.gridwidth = GridBagConstraints.REMAINDER;
		c.insets = UILayout.lineInsets();
		panel.add(new JLabel(Localizer.localize("GefBase", "ExportAs") + ": "), c);

		pdfButton = new JCheckBox("PDF");
		pngButton = new JCheckBox("PNG");
		txtButton = new JCheckBox("TXT");
		allButton = new JCheckBox(Localizer.localize("GefBase", "All"));

		// All boxes start ticked so "All" begins consistent with the three formats.
		txtButton.setSelected(true);
		pdfButton.setSelected(true);
		pngButton.setSelected(true);
		allButton.setSelected(true);

		// Recomputes "All" after any format click. Example: unticking PDF clears "All"; ticking it
		// again while TXT and PNG are ticked sets it back.
		ActionListener listener = new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				if (txtButton.isSelected() && pdfButton.isSelected() && pngButton.isSelected()) {
					allButton.setSelected(true);
				} else {
					allButton.setSelected(false);
				}
			}
		};
		txtButton.addActionListener(listener);
		pdfButton.addActionListener(listener);
		pngButton.addActionListener(listener);

		// Copies the "All" state onto the three format boxes. Swing's setSelected does not fire
		// action events, so these updates do not trigger the format listener in turn.
		allButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (allButton.isSelected()) {
					txtButton.setSelected(true);
					pdfButton.setSelected(true);
					pngButton.setSelected(true);
				} else {
					txtButton.setSelected(false);
					pdfButton.setSelected(false);
					pngButton.setSelected(false);
				}
			}
		});

		c.gridy = 3;
		c.gridx = 0;
		c.insets = UILayout.indentInsets();
		panel.add(txtButton, c);

		c.gridy = 4;
		c.gridx = 0;
		panel.add(pdfButton, c);

		c.gridy = 5;
		c.gridx = 0;
		panel.add(pngButton, c);

		c.gridy = 6;
		c.gridx = 0;
		panel.add(allButton, c);
		
		c.gridy = 7;
		c.gridx = 0;
		// The glue row takes all spare height, keeping the option rows packed at the top.
		c.weighty = 1.0d;
		c.fill = GridBagConstraints.VERTICAL;
		panel.add(Box.createVerticalGlue(), c);
		
		return panel;
	}

	public boolean exportTxt() {
		return txtButton.isSelected();
	}

	public boolean exportPdf() {
		return pdfButton.isSelected();
	}

	public boolean exportPng() {
		return pngButton.isSelected();
	}
	
	/**
	 * Parses the field as typed: empty or non-numeric text such as "12px" throws
	 * NumberFormatException, and zero or negative values pass through unchecked.
	 */
	public int getImageHeight() {
		return Integer.parseInt(heightTextField.getText());
	}

	public int getImageWidth() {
		return Integer.parseInt(widthTextField.getText());
	}
	
	/**
	 * Height comes first in the parameter list, the reverse of the field order on screen.
	 */
	public void setImageSize(int height, int width) {
		heightTextField.setText(Integer.toString(height));
		widthTextField.setText(Integer.toString(width));
	}
}
