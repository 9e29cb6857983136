/*
 * File chooser for saving a model, with an accessory panel of save options: probability table
 * format, decimal places for probabilities and whether to leave out proprietary properties. It
 * opens in the directory given by FileChooserHelper. The getters and setters translate between the
 * widgets and plain values: precision is an int where -1 means no restriction, the format is a
 * boolean, and the file name is an absolute path.
 */
package hk.zendeto.cse.lantern.ui;

import hk.zendeto.cse.lantern.util.FileChooserHelper;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.io.File;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.tigris.gef.util.Localizer;

/**
 * Dialog for saving a model. It contains options format options.
 */
public class SaveModelDialog extends JFileChooser {

	/**
	 * Built once when the class loads, and used both as the combo items and as the reference
	 * objects for useTableFormat.
	 */
	private final static String[] FORMAT_OPTIONS = {
			Localizer.localize("GefBase", "StatesFormat"),
			Localizer.localize("GefBase", "ListFormat") };

	/**
	 * Index 0 means no restriction and index k+1 means k decimal places, which getPrecision and
	 * setPrecision rely on.
	 */
	private final static String[] PRECISION_OPTIONS = {
			Localizer.localize("GefBase", "NoRestriction"), "0", "1", "2",
			"3", "4", "5", "6", "7", "8" };

	private static final long serialVersionUID = 1644886602714215840L;

	private JCheckBox excludePropertiesCheckBox;
	private JComboBox formatComboBox;

	private JComboBox precisionComboBox;

	public SaveModelDialog() {
		super(FileChooserHelper.getLastDirectory());
		setAccessory(createAccessory());
	}

	private JComponent createAccessory() {
		JPanel panel = new JPanel(new GridBagLayout());
		panel.setBorder(BorderFactory.createCompoundBorder(BorderFactory
				.createEmptyBorder(0, UILayout.SEPARATION.width, 0, 0),
				BorderFactory.createTitledBorder(Localizer.localize("GefBase",
						"Options"))));

		GridBagConstraints c = new GridBagConstraints();
		c.anchor = GridBagConstraints.LINE_START;

		c.gridy = 0;
		c.gridx = 0;
		c.insets = UILayout.insets();
		panel.add(new JLabel(Localizer.localize("GefBase", "ProbabilityTableUses")), c);

		c.gridy = 1;
		c.gridx = 0;
		// Adds a line height of space below the format box; row 2 then takes fresh insets.
		c.insets.bottom = UILayout.LINE.height;
		formatComboBox = new JComboBox(FORMAT_OPTIONS);
		panel.add(formatComboBox, c);

		c.gridy = 2;
		c.gridx = 0;
		c.insets = UILayout.insets();
		panel.add(new JLabel(Localizer.localize("GefBase", "DecimalPlacesForProbabilities")), c);

		c.gridy = 3;
		c.gridx = 0;
		precisionComboBox = new JComboBox(PRECISION_OPTIONS);
		panel.add(precisionComboBox, c);

		c.gridy = 4;
		c.gridx = 0;
		c.insets = UILayout.lineInsets();
		excludePropertiesCheckBox = new JCheckBox(Localizer.localize("GefBase", "ExcludeProprietaryProperties"));
		panel.add(excludePropertiesCheckBox, c);

		c.gridy = 5;
		c.gridx = 0;
		c.fill = GridBagConstraints.VERTICAL;
		c.weighty = 1;
		// The glue in the last row takes all spare height, keeping the options at the top.
		panel.add(Box.createVerticalGlue(), c);

		return panel;
	}

	public String getFileName() {
		// Needs a selected file; with none, getSelectedFile gives null and this throws.
		return getSelectedFile().getAbsolutePath();
	}

	public int getPrecision() {
		// Choosing "3" (index 4) gives 3; choosing the no restriction item (index 0) gives -1.
		return precisionComboBox.getSelectedIndex() - 1;
	}

	/**
	 * The check box is worded as an exclusion, so its state is inverted here and in
	 * setSaveProprietaryProperties.
	 */
	public boolean saveProprietaryProperties() {
		return !excludePropertiesCheckBox.isSelected();
	}

	public void setFileName(String name) {
		if (name != null) {
			setSelectedFile(new File(name));
		}
	}

	public void setPrecision(int precision) {
		// The values -1 to 8 map onto the ten items; any other value makes setSelectedIndex throw.
		precisionComboBox.setSelectedIndex(precision + 1);
	}

	public void setSaveProprietaryProperties(boolean save) {
		excludePropertiesCheckBox.setSelected(!save);
	}

	public void setUseTableFormat(boolean use) {
		int index = use ? 1 : 0;
		formatComboBox.setSelectedItem(FORMAT_OPTIONS[index]);
	}

	public boolean useTableFormat() {
		// Compares by reference, which works because the combo box holds the same String objects
		// as FORMAT_OPTIONS; index 1, the list format, counts as table format.
		if (formatComboBox.getSelectedItem() == FORMAT_OPTIONS[1])
			return true;
		else
			return false;
	}
}
