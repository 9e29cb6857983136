package hk.zendeto.cse.lantern.ui;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * An option dialog with OK and Cancel buttons for entering settings.
 */
public abstract class InputOptionDialog extends OptionDialog {

	public InputOptionDialog(String title) {
		super(title);
	}

	public void create() {
		create(JOptionPane.PLAIN_MESSAGE, JOptionPane.OK_CANCEL_OPTION);
	}

	/**
	 * Lays out label i and field i side by side on row i.
	 */
	protected JPanel createGridPanel(String[] labels, JTextField[] fields) {
		JPanel panel = new JPanel(new GridBagLayout());
		GridBagConstraints c = new GridBagConstraints();
		c.insets = UILayout.insets();
		c.anchor = GridBagConstraints.LINE_START;

		for (int i = 0; i < labels.length; i++) {
			c.gridy = i;
			c.gridx = 0;
			JLabel label = new JLabel(labels[i]);
			label.setLabelFor(fields[i]);
			panel.add(label, c);

			c.gridx = 1;
			panel.add(fields[i], c);
		}

		return panel;
	}
}
