package hk.zendeto.cse.lantern.ui;

import hk.zendeto.cse.lantern.util.FileChooserHelper;

import java.awt.Component;
import java.awt.KeyboardFocusManager;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Collection;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.filechooser.FileFilter;

/**
 * A modal dialog built around an option pane. Subclasses supply the content; create builds the
 * pane and its dialog, and show displays it (creating it first if needed) and tells whether the
 * user confirmed it.
 */
public abstract class OptionDialog {
	private final String title;
	private JOptionPane pane = null;
	private JDialog dialog = null;
	private Component content = null;

	public OptionDialog(String title) {
		this.title = title;
	}

	protected abstract Component createContent();

	protected void create() {
		create(JOptionPane.PLAIN_MESSAGE, JOptionPane.DEFAULT_OPTION);
	}

	/**
	 * Builds the option pane around a fresh content, with the given JOptionPane message and option
	 * types, and the dialog that holds it.
	 */
	protected void create(int messageType, int optionType) {
		content = createContent();
		pane = new JOptionPane(content, messageType, optionType);
		dialog = pane.createDialog(getParentComponent(), title);
		initialize(dialog);
		dialog.pack();
		dialog.setLocationRelativeTo(getParentComponent());
	}

	/**
	 * Lets subclasses adjust the dialog once it is built.
	 */
	public void initialize(JDialog dialog) {
	}

	/**
	 * Shows the dialog and waits until it is closed.
	 * 
	 * @return true if the user pressed OK (or the only button)
	 */
	public boolean show() {
		if (dialog == null) {
			create();
		}
		pane.setValue(JOptionPane.UNINITIALIZED_VALUE);
		dialog.setVisible(true);
		Object value = pane.getValue();
		return value instanceof Integer
				&& ((Integer) value).intValue() == JOptionPane.OK_OPTION;
	}

	protected JDialog getDialog() {
		return dialog;
	}

	protected Component getContent() {
		return content;
	}

	/**
	 * The window the dialog and its file choosers belong to: the active one.
	 */
	protected Component getParentComponent() {
		return KeyboardFocusManager.getCurrentKeyboardFocusManager()
				.getActiveWindow();
	}

	protected String askForFile(String original, boolean save,
			Collection<FileFilter> filters) {
		return FileChooserHelper.askForFile(getParentComponent(), original,
				save, filters);
	}

	/**
	 * A Browse button listener that asks for a file and puts its path in the field.
	 */
	protected ActionListener createBrowseActionListener(
			final JTextField field, final boolean save,
			final Collection<FileFilter> filters) {
		return new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				String file = askForFile(field.getText(), save, filters);
				if (file != null) {
					field.setText(file);
				}
			}
		};
	}
}
