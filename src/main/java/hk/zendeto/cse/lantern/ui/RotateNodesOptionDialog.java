/*
 * Builds the options panel of a dialog that chooses which nodes to show vertically: by a pixel
 * length threshold, by being leaves, or both. createContent creates the check boxes and the text
 * field that the getter and setter pairs read and write, so those methods work only after
 * createContent has run. The threshold travels as one int, in which any value not above zero means
 * the threshold option is off.
 */
package hk.zendeto.cse.lantern.ui;

/**
 * This dialog helps the user to specify which nodes should be displayed
 * vertically.
 */
public class RotateNodesOptionDialog extends hk.zendeto.cse.lantern.ui.InputOptionDialog {
	private javax.swing.JCheckBox leafCheckBox;
	private javax.swing.JCheckBox thresholdLengthCheckBox;
	private javax.swing.JTextField thresholdLengthTextField;

	public RotateNodesOptionDialog(String title) {
		super(title);
	}

	protected java.awt.Component createContent() {
		javax.swing.JPanel content = new javax.swing.JPanel();
		content.setLayout(new java.awt.GridBagLayout());
		java.awt.GridBagConstraints c = new java.awt.GridBagConstraints();
		c.anchor = java.awt.GridBagConstraints.LINE_START;

		// Row 0 holds the instruction label across all columns; row 1 holds the threshold check
		// box, its field and the unit label in three columns.
		c.insets = hk.zendeto.cse.lantern.ui.UILayout.insets();
		c.gridx = 0;
		c.gridy = 0;
		c.gridwidth = java.awt.GridBagConstraints.REMAINDER;
		javax.swing.JLabel label = new javax.swing.JLabel(org.tigris.gef.util.Localizer.localize("GefBase", "ChooseThoseNodesThatWillBeDisplayedVertically") + ": ");
		content.add(label, c);

		c.gridy = 1;
		c.gridx = 0;
		c.gridwidth = 1;
		c.insets = hk.zendeto.cse.lantern.ui.UILayout.indentInsets();
		thresholdLengthCheckBox = new javax.swing.JCheckBox(org.tigris.gef.util.Localizer.localize("GefBase", "NodesThatAreLongerThan"));
		content.add(thresholdLengthCheckBox, c);

		c.gridx = 1;
		c.insets = hk.zendeto.cse.lantern.ui.UILayout.insets();
		thresholdLengthTextField = new javax.swing.JTextField("10", 3);
		content.add(thresholdLengthTextField, c);

		c.gridx = 2;
		content.add(new javax.swing.JLabel(org.tigris.gef.util.Localizer.localize("GefBase", "Pixels")), c);

		c.gridy = 2;
		c.gridx = 0;
		c.gridwidth = java.awt.GridBagConstraints.REMAINDER;
		// Row 2 spans all columns and shifts the leaf check box right by the indent width.
		c.insets.left = hk.zendeto.cse.lantern.ui.UILayout.INDENT.width;
		leafCheckBox = new javax.swing.JCheckBox(org.tigris.gef.util.Localizer.localize("GefBase", "LeafNodes"));
		content.add(leafCheckBox, c);

		c.gridy = 3;
		c.gridx = 0;
		c.insets = hk.zendeto.cse.lantern.ui.UILayout.lineInsets();
		content.add(new javax.swing.JLabel(org.tigris.gef.util.Localizer.localize("GefBase", "NoteTheOtherNodesWillBeDisplayedHorizontally")), c);

		return content;
	}

	public boolean getRotateLeafNodes() {
		return leafCheckBox.isSelected();
	}

	public int getThresholdLength() {
		// The field is parsed only when the box is ticked, so text such as "abc" then throws
		// NumberFormatException; unticked gives -1 whatever the text.
		if (thresholdLengthCheckBox.isSelected())
			return java.lang.Integer.parseInt(thresholdLengthTextField.getText());
		return -1;
	}

	public void setRotateLeafNodes(boolean rotate) {
		leafCheckBox.setSelected(rotate);
	}

	public void setThresholdLength(int length) {
		// A length of 0 or below only unticks the box and leaves the old text, so
		// setThresholdLength(-1) then getThresholdLength() gives -1.
		if (length > 0) {
			thresholdLengthCheckBox.setSelected(true);
			thresholdLengthTextField.setText(new java.lang.Integer(length).toString());
		}
		else {
			thresholdLengthCheckBox.setSelected(false);
		}
	}

}
