/*
 * Asks for the settings of an automatic node rename in a three-row grid: a name prefix, a starting
 * number of 0 or 1, and one checkbox. The widgets exist only once createContent has run, so the
 * getters and setters must be called after the dialog content is built.
 */
package hk.zendeto.cse.lantern.ui;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import org.tigris.gef.util.Localizer;

public class AutoRenameNodesDialog extends InputOptionDialog {
    private JCheckBox excludeLeavesCheckBox;
    private JTextField prefixTextField;
    private JComboBox startComboBox;

    public AutoRenameNodesDialog() {
	super(Localizer.localize("GefBase", "AutoRenameNodes"));
    }

    protected Component createContent() {
	JPanel content = new JPanel();
	content.setLayout(new GridBagLayout());
	GridBagConstraints c = new GridBagConstraints();
	c.anchor = GridBagConstraints.LINE_START;
	c.insets = UILayout.insets();

	c.gridx = 0;
	c.gridy = 0;
	content.add(new JLabel(Localizer.localize("GefBase", "Prefix") + ": "),
		c);
	c.gridx = 1;
	prefixTextField = new JTextField(5);
	content.add(prefixTextField, c);

	c.gridy = 1;
	c.gridx = 0;
	content.add(new JLabel(
		Localizer.localize("GefBase", "StartFrom") + ": "), c);
	c.gridx = 1;
	// The combo holds Integer objects, which getStartFrom casts back.
	startComboBox = new JComboBox(new Integer[] { 0, 1 });
	content.add(startComboBox, c);

	c.gridy = 2;
	c.gridx = 0;
	// The checkbox row spans the rest of the grid width.
	c.gridwidth = GridBagConstraints.REMAINDER;
	excludeLeavesCheckBox = new JCheckBox(Localizer.localize("GefBase",
		"DoRenameLeafNodes"));
	content.add(excludeLeavesCheckBox, c);

	return content;
    }

    public boolean getExcludeLeaves() {
	return excludeLeavesCheckBox.isSelected();
    }

    public String getPrefix() {
	return prefixTextField.getText();
    }

    public int getStartFrom() {
	return (Integer) startComboBox.getSelectedItem();
    }

    public void setExcludeLeaves(boolean exclude) {
	excludeLeavesCheckBox.setSelected(exclude);
    }
    
    public void setPrefix(String prefix){
    	prefixTextField.setText(prefix);
    }
    
    /**
     * The int is autoboxed; because the combo is not editable, a value other than 0 or 1 leaves
     * the selection unchanged.
     */
    public void setStartFrom(int start){
    	startComboBox.setSelectedItem(start);
    }
}
