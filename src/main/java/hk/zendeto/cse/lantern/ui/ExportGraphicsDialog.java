/*
 * Lets the user pick an export file in a file chooser whose accessory panel sets output width,
 * height, unit and whether only selected figures are exported. A caller first calls
 * setScaleInformation with the figure bounds and starting scales, then reads the choices back
 * through getExtension, getFileName, getHorizontalScale, getVerticalScale, usePercentage and
 * exportSelectedOnly. The width and height fields hold either pixels or percent, depending on the
 * unit combo. Whenever the unit changes, onUnitChange rewrites both fields through convert, and
 * getScale turns whichever form is shown into a scale factor relative to originalBounds.
 */
package hk.zendeto.cse.lantern.ui;

import hk.zendeto.cse.lantern.util.FileChooserHelper;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.filechooser.FileNameExtensionFilter;

import org.tigris.gef.util.Localizer;

public class ExportGraphicsDialog extends JFileChooser implements ActionListener {
	public static final String EPS_EXTENSION = "eps";
	public static final String PNG_EXTENSION = "png";
	
	private static final long serialVersionUID = -3554172563887508645L;

	private JRadioButton allRadioButton;

	/**
	 * Kept as a field so getExtension can identify the active filter by reference.
	 */
	private final FileNameExtensionFilter epsFilter = new FileNameExtensionFilter(
			"Encapsulated Postscript (*.eps)", new String[] { "eps" });

	private JTextField heightTextField;

	/**
	 * Index of the unit the width and height fields are currently expressed in; onUnitChange
	 * compares it with the combo to decide whether a conversion is due.
	 */
	private int oldUnitOption;

	/**
	 * Size of the content being exported, set by setScaleInformation; every scale and conversion
	 * uses its width and height, so it must be set before the unit changes or a scale is read.
	 */
	private Rectangle originalBounds;
	
	private final FileNameExtensionFilter pngFilter = new FileNameExtensionFilter(
			"PNG (*.png)", new String[] { "png" });

	private JRadioButton selectedRadioButton;

	private JComboBox unitOption;

	private JTextField widthTextField;

	public ExportGraphicsDialog() {
		super(FileChooserHelper.getLastDirectory());

		addChoosableFileFilter(pngFilter);
		addChoosableFileFilter(epsFilter);
		// With the all-files filter removed, the filters offered are the two added above, which is
		// what getExtension tests for.
		setAcceptAllFileFilterUsed(false);
		setAccessory(createAccessory());
		addActionListener(this);
	}

	@Override
	public void actionPerformed(final ActionEvent e) {
		// Prints the command of each approve or cancel event to standard output.
		System.out.println(e.getActionCommand());
	}

	/**
	 * Converts a field's text into the unit now selected, on the assumption that the text is still
	 * in the other unit. Index 0 means pixels was just chosen, so the text is a percentage: with
	 * originalPixels 200 and "150", 200 * 1.5 rounds to "300". Index 1 means the text is in
	 * pixels: "300" / 200 * 100 gives "150". Non-numeric text makes parseInt throw
	 * NumberFormatException.
	 */
	private String convert(final int originalPixels, final String currentText) {
		if (unitOption.getSelectedIndex() == 0) {
			assert (unitOption.getSelectedItem().equals(Localizer.localize(
					"GefBase", "Pixels")));

			final int current = Integer.parseInt(currentText);
			final float fraction = (float) current / 100;
	
			final int newValue = Math.round(originalPixels * fraction);

			return new Integer(newValue).toString();

		} else if (unitOption.getSelectedIndex() == 1) {
			assert (unitOption.getSelectedItem().equals(Localizer.localize(
					"GefBase", "Percent")));

			final int current = Integer.parseInt(currentText);
			final float fraction = (float) current / originalPixels;
			
			final int newValue = Math.round(fraction * 100);
			
			return new Integer(newValue).toString();

		} else {
			assert (false);
		}

		return null;
	}

	private JComponent createAccessory() {
		final JPanel panel = new JPanel(new GridBagLayout());
		panel.setBorder(BorderFactory.createCompoundBorder(
				BorderFactory.createEmptyBorder(0,
						UILayout.SEPARATION.width, 0, 0), BorderFactory
						.createTitledBorder(Localizer.localize("GefBase",
								"Options"))));

		//
		// Property panel
		//
		final GridBagConstraints c = new GridBagConstraints();
		// The same constraints object is reused for every row, so later rows inherit anchor and
		// insets and, from row 3 on, the full-width span.
		c.anchor = GridBagConstraints.LINE_START;
		c.insets = UILayout.insets();

		// Width
		c.gridy = 0;
		c.gridx = 0;
		JLabel label = new JLabel(Localizer.localize("GefBase", "Width") + ": ");
		panel.add(label, c);//label
		c.gridx = 1;
		widthTextField = new JTextField("1", 5);
		label.setLabelFor(widthTextField);
		panel.add(widthTextField, c);

		// Height
		c.gridy = 1;
		c.gridx = 0;
		label = new JLabel(Localizer.localize("GefBase", "Height") + ": ");
		panel.add(label, c);
		c.gridx = 1;
		heightTextField = new JTextField("1", 5);
		label.setLabelFor(heightTextField);
		panel.add(heightTextField, c);//height text field

		// Unit
		c.gridy = 2;
		c.gridx = 0;
		label = new JLabel(Localizer.localize("GefBase", "Unit") + ": ");
		panel.add(label, c);
		c.gridx = 1;
		unitOption = new JComboBox(new String[] {
				Localizer.localize("GefBase", "Pixels"),
				Localizer.localize("GefBase", "Percent") });
		// Records index 0, pixels, as the unit of the initial field text.
		oldUnitOption = unitOption.getSelectedIndex();
		unitOption.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(final ActionEvent e) {
				onUnitChange();
			}

		});
		panel.add(unitOption, c);//unit option

		// Exported items
		c.gridy = 3;
		c.gridx = 0;
		// From here on each component spans the rest of its row, so the label and both radio
		// buttons sit in a single column across the grid.
		c.gridwidth = GridBagConstraints.REMAINDER;
		c.insets = UILayout.lineInsets();
		panel.add(
				new JLabel(Localizer.localize(
						"GefBase", "ExportFollowing")),
				c);

		// Grouping makes the two choices exclusive; neither is selected until
		// setExportSelectedOnly runs, so exportSelectedOnly returns false until then.
		ButtonGroup group = new ButtonGroup();
		allRadioButton = new JRadioButton(Localizer.localize("GefBase", "AllFigures"));
		selectedRadioButton = new JRadioButton(Localizer.localize("GefBase", "SelectedFiguresOnly"));
		group.add(allRadioButton);
		group.add(selectedRadioButton);
		
		c.gridy = 4;
		c.gridx = 0;
		c.insets = UILayout.indentInsets();
		panel.add(allRadioButton, c);

		c.gridy = 5;
		c.gridx = 0;
		panel.add(selectedRadioButton, c);
		
		// Vertical filler
		c.gridy = 6;
		c.gridx = 0;
		// The glue takes all extra vertical space, keeping the option rows at the top of the
		// panel.
		c.weighty = 1;
		c.fill = GridBagConstraints.VERTICAL;
		panel.add(Box.createVerticalGlue(), c);

		return panel;
	}

	public boolean exportSelectedOnly() {
		return selectedRadioButton.isSelected();
	}

	public String getExtension() {
		// Filters are compared by identity with the two instances this class created; any other
		// filter yields null.
		if (getFileFilter() == pngFilter) {
			return PNG_EXTENSION;
		} else if (getFileFilter() == epsFilter) {
			return EPS_EXTENSION;
		} else {
			return null;
		}
	}

	public String getFileName() {
		// Needs a selected file, since getSelectedFile returns null when none is chosen.
		return getSelectedFile().getAbsolutePath();
	}

	public float getHorizontalScale() {
		return getScale(originalBounds.width, widthTextField.getText());
	}

	/**
	 * Turns field text into a scale factor against originalPixels: in pixels, "300" over 200 gives
	 * 1.5; in percent, "150" / 100 gives 1.5.
	 */
	private float getScale(final int originalPixels, final String currentText) {
		if (unitOption.getSelectedIndex() == 0) {//pixel
			assert (unitOption.getSelectedItem().equals(Localizer.localize("GefBase",
					"Pixels")));

			final int current = Integer.parseInt(currentText);
			return 1.0f * current / originalPixels;

		} else if (unitOption.getSelectedIndex() == 1) {//%
			assert (unitOption.getSelectedItem().equals(Localizer.localize("GefBase",
					"Percent")));

			final int current = Integer.parseInt(currentText);
			return (float) current / 100;

		} else {
			assert (false);
		}

		return 0;
	}

	public float getVerticalScale() {
		return getScale(originalBounds.height, heightTextField.getText());
	}

	private void onUnitChange() {
		// Returns early when an event fires without a new unit, so the fields are not converted
		// twice.
		if (unitOption.getSelectedIndex() == oldUnitOption)
			return;

		widthTextField.setText(convert(originalBounds.width, widthTextField
				.getText()));
		heightTextField.setText(convert(originalBounds.height, heightTextField
				.getText()));

		// Updated only after both fields are rewritten, so the next change converts from the unit
		// now shown.
		oldUnitOption = unitOption.getSelectedIndex();
	}

	public void setExportSelectedOnly(final boolean selectedOnly) {
		if (selectedOnly) {
			selectedRadioButton.setSelected(true);
		} else {
			allRadioButton.setSelected(true);
		}
	}

	public void setExtension(final String extension) {
		// Matching calls equals on the constants, so null or any other value also selects the PNG
		// filter.
		if (PNG_EXTENSION.equals(extension)) {
			setFileFilter(pngFilter);
		} else if (EPS_EXTENSION.equals(extension)) {
			setFileFilter(epsFilter);
		} else {
			// unknown extensions fall back to PNG
			setFileFilter(pngFilter);
		}
	}

	public void setFileName(final String name) {
		// A null name leaves the current selection untouched.
		if (name != null) {
			setSelectedFile(new File(name));
		}
	}

	public void setScaleInformation(final Rectangle bounds,
			final float horizontalScale, final float verticalScale,
			final boolean usePercentage) {
		originalBounds = bounds;
		unitOption.setSelectedIndex(usePercentage ? 1 : 0);
		// Both fields are first written as percentages, e.g. a scale of 1.5 becomes "150".
		widthTextField.setText(new Integer(Math.round(horizontalScale * 100))
				.toString());
		heightTextField.setText(new Integer(Math.round(verticalScale * 100))
				.toString());
		// Marks the text just written as percent, so onUnitChange converts it to pixels when index
		// 0 is selected and leaves it as it is when percent is selected.
		oldUnitOption = 1;
		onUnitChange();
	}

	public boolean usePercentage() {
		if (unitOption.getSelectedIndex() == 1)
			return true;
		else
			return false;
	}
}
