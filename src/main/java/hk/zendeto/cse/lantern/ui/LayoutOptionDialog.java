/*
 * Builds the tree-layout options form by reusing one GridBagConstraints object row by row, so each
 * row sets only the fields it changes and inherits the rest. The text fields, buttons and check
 * boxes exist only after createContent runs, so every getter and setter depends on it having run.
 * The separations are stored as text and parsed on every read, so bad input is reported when a
 * value is read, not when it is typed.
 */
package hk.zendeto.cse.lantern.ui;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

import org.tigris.gef.util.Localizer;

/**
 * Options of the tree layouts: the horizontal and vertical separations in pixels, the direction
 * in which levels are formed, whether children keep their present order, and whether the
 * selected nodes stay where they are. The setters take effect once the dialog is created.
 */
public class LayoutOptionDialog extends InputOptionDialog {
	private JTextField horizontalTextField;
	private JTextField verticalTextField;
	private JRadioButton topDownRadioButton;
	private JRadioButton bottomUpRadioButton;
	private JCheckBox keepOrderingCheckBox;
	private JCheckBox fixSelectedCheckBox;

	public LayoutOptionDialog(String title) {
		super(title);
	}

	@Override
	protected Component createContent() {
		JPanel content = new JPanel(new GridBagLayout());
		GridBagConstraints c = new GridBagConstraints();
		c.anchor = GridBagConstraints.LINE_START;

		c.gridx = 0;
		c.gridy = 0;
		// The heading spans all three columns: label, field and the pixel unit.
		c.gridwidth = GridBagConstraints.REMAINDER;
		c.insets = UILayout.insets();
		content.add(new JLabel(Localizer.localize("GefBase", "Separation") + ":"), c);

		horizontalTextField = new JTextField(4);
		verticalTextField = new JTextField(4);
		addSeparationRow(content, c, 1, "Horizontal", horizontalTextField);
		addSeparationRow(content, c, 2, "Vertical", verticalTextField);

		c.gridx = 0;
		c.gridy = 3;
		// addSeparationRow left gridwidth at 1, so the full width must be set again here or the
		// direction heading would sit in column 0 only.
		c.gridwidth = GridBagConstraints.REMAINDER;
		c.insets = UILayout.lineInsets();
		content.add(new JLabel(Localizer.localize("GefBase", "Direction") + ":"), c);

		topDownRadioButton = new JRadioButton(Localizer.localize("GefBase", "TopDown"));
		bottomUpRadioButton = new JRadioButton(Localizer.localize("GefBase", "BottomUp"));
		// The group keeps at most one direction selected; until setTopDown is called neither is,
		// and isTopDown then reports false, the same as bottom-up.
		ButtonGroup group = new ButtonGroup();
		group.add(topDownRadioButton);
		group.add(bottomUpRadioButton);
		JPanel directionPanel = new JPanel(new GridBagLayout());
		directionPanel.add(topDownRadioButton);
		directionPanel.add(bottomUpRadioButton);
		// gridx 0 and the full width carry over from the direction heading above.
		c.gridy = 4;
		c.insets = UILayout.indentInsets();
		content.add(directionPanel, c);

		keepOrderingCheckBox = new JCheckBox(
				Localizer.localize("GefBase", "KeepCurrentOrderingOfChildren"));
		c.gridy = 5;
		c.insets = UILayout.lineInsets();
		content.add(keepOrderingCheckBox, c);

		fixSelectedCheckBox = new JCheckBox(
				Localizer.localize("GefBase", "DoNotMoveThoseSelectedNodes"));
		c.gridy = 6;
		c.insets = UILayout.insets();
		content.add(fixSelectedCheckBox, c);

		return content;
	}

	/**
	 * Places the label in column 0, the field in column 1 and the pixel unit in column 2, leaving
	 * c with gridwidth 1 and gridx 2 for the caller to reset.
	 */
	private void addSeparationRow(JPanel content, GridBagConstraints c,
			int row, String key, JTextField field) {
		c.gridy = row;
		c.gridwidth = 1;
		c.gridx = 0;
		c.insets = UILayout.indentInsets();
		JLabel label = new JLabel(Localizer.localize("GefBase", key) + ": ");
		label.setLabelFor(field);
		content.add(label, c);
		c.gridx = 1;
		c.insets = UILayout.insets();
		content.add(field, c);
		c.gridx = 2;
		content.add(new JLabel(Localizer.localize("GefBase", "Pixels")), c);
	}

	/**
	 * A whole number of pixels; other text is refused with the wrong-input message.
	 */
	private static int parse(JTextField field) {
		try {
			// Trimming lets " 40 " read as 40, while "40px" or an empty field throws.
			return Integer.parseInt(field.getText().trim());
		} catch (NumberFormatException e) {
			throw new IllegalArgumentException(
					Localizer.localize("GefBase", "WrongIntputFormat"), e);
		}
	}

	/**
	 * The text is parsed on each call, so an invalid entry only surfaces here, as an
	 * IllegalArgumentException carrying the localized message.
	 */
	public int getHorizontalSeparation() {
		return parse(horizontalTextField);
	}

	public void setHorizontalSeparation(int separation) {
		horizontalTextField.setText(Integer.toString(separation));
	}

	public int getVerticalSeparation() {
		return parse(verticalTextField);
	}

	public void setVerticalSeparation(int separation) {
		verticalTextField.setText(Integer.toString(separation));
	}

	public boolean isTopDown() {
		return topDownRadioButton.isSelected();
	}

	public void setTopDown(boolean topDown) {
		if (topDown) {
			topDownRadioButton.setSelected(true);
		} else {
			bottomUpRadioButton.setSelected(true);
		}
	}

	public boolean getKeepChildrenOrdering() {
		return keepOrderingCheckBox.isSelected();
	}

	public void setKeepChildrenOrdering(boolean keep) {
		keepOrderingCheckBox.setSelected(keep);
	}

	public boolean getFixSelectedNodes() {
		return fixSelectedCheckBox.isSelected();
	}

	public void setFixSelectedNodes(boolean fix) {
		fixSelectedCheckBox.setSelected(fix);
	}
}
