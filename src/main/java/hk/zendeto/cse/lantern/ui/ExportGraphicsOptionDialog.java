/*
 * Builds the content of an InputOptionDialog that collects export width, height, unit, output file
 * and a selected-only flag. A caller passes the content bounds and starting scales to
 * setScaleInformation before the user switches units or any scale is read. The width and height
 * fields hold pixels or percent, as chosen in the unit combo. Whenever the unit changes,
 * onUnitChange converts both fields through convert, and getScale derives a factor relative to
 * originalBounds from whichever form is shown. The file path is read back as plain text from a
 * non-editable field.
 */
package hk.zendeto.cse.lantern.ui;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class ExportGraphicsOptionDialog extends InputOptionDialog {

	private JCheckBox exportSelectedCheckBox;

	private JTextField fileTextField;

	private JTextField heightTextField;

	/**
	 * Index of the unit the field text is currently in; onUnitChange compares it with the combo's
	 * selection.
	 */
	private int oldUnitOption;

	/**
	 * Set by setScaleInformation; conversions and scales use its width and height.
	 */
	private Rectangle originalBounds;

	private JComboBox unitOption;

	private JTextField widthTextField;

	public ExportGraphicsOptionDialog(final String title) {
		super(title);
	}

	/**
	 * Rewrites text into the newly selected unit. With index 0 the text is a percentage, so "50"
	 * on 400 pixels becomes "200"; with index 1 it is in pixels, so "200" / 400 * 100 becomes
	 * "50".
	 */
	private String convert(final int originalPixels, final String currentText) {
		if (unitOption.getSelectedIndex() == 0) {
			assert (unitOption.getSelectedItem().equals("pixels"));

			final int current = Integer.parseInt(currentText);
			final float fraction = (float) current / 100;
	
			final int newValue = Math.round(originalPixels * fraction);

			return new Integer(newValue).toString();

		} else if (unitOption.getSelectedIndex() == 1) {
			assert (unitOption.getSelectedItem().equals("percent"));

			final int current = Integer.parseInt(currentText);
			final float fraction = (float) current / originalPixels;
			
			final int newValue = Math.round(fraction * 100);
			
			return new Integer(newValue).toString();

		} else {
			assert (false);
		}

		return null;
	}

	@Override
	protected Component createContent() {
		final JPanel content = new JPanel(new GridBagLayout());

		final GridBagConstraints c = new GridBagConstraints();
		// Horizontal fill, combined with weightx 1 on the middle column, lets the text fields
		// stretch while the labels and the combo or button keep their size.
		c.fill = GridBagConstraints.HORIZONTAL;

		// Width
		JLabel label = new JLabel("Width:");
		widthTextField = new JTextField("1");
		label.setLabelFor(widthTextField);
		c.weightx = 0;
		c.gridx = 0;
		c.gridy = 0;
		content.add(label, c);
		c.weightx = 1;
		c.gridx = 1;
		c.gridy = 0;
		content.add(widthTextField, c);

		// Height
		label = new JLabel("Height:");
		heightTextField = new JTextField("1");
		label.setLabelFor(heightTextField);

		// These items are the literal strings that the asserts in convert and getScale compare
		// against.
		unitOption = new JComboBox(new String[] { "pixels", "percent" });
		oldUnitOption = unitOption.getSelectedIndex();
		unitOption.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(final ActionEvent e) {
				onUnitChange();
			}

		});

		c.weightx = 0;
		c.gridx = 0;
		c.gridy = 1;
		content.add(label, c);
		c.weightx = 1;
		c.gridx = 1;
		c.gridy = 1;
		content.add(heightTextField, c);
		c.weightx = 0;
		c.gridx = 2;
		c.gridy = 1;
		// The combo sits beside the height field but governs both width and height.
		content.add(unitOption, c);

		// File
		label = new JLabel("File:");
		fileTextField = new JTextField(20);
		// Read-only, so the path comes only from setFileName or from the listener attached to the
		// Browse button.
		fileTextField.setEditable(false);

		label.setLabelFor(fileTextField);

		final JButton fileButton = new JButton("Browse...");
		fileButton.addActionListener(createBrowseActionListener(
				fileTextField, true, null));

		c.weightx = 0;
		c.gridx = 0;
		c.gridy = 2;
		content.add(label, c);
		c.weightx = 1;
		c.gridx = 1;
		c.gridy = 2;
		content.add(fileTextField, c);
		c.weightx = 0;
		c.gridx = 2;
		c.gridy = 2;
		content.add(fileButton, c);

		// Export all or only selected
		exportSelectedCheckBox = new JCheckBox(
				"Export only selected nodes and edges");
		c.gridy = 3;
		c.gridx = 0;
		// Spans all three columns of the grid.
		c.gridwidth = 3;
		content.add(exportSelectedCheckBox, c);

		return content;
	}

	public boolean exportSelectedOnly() {
		return exportSelectedCheckBox.isSelected();
	}

	public String getFileName() {
		return fileTextField.getText();
	}

	public float getHorizontalScale() {
		return getScale(originalBounds.width, widthTextField.getText());
	}

	/**
	 * In pixels, "200" on 400 gives 0.5; in percent, "50" / 100 gives 0.5.
	 */
	private float getScale(final int originalPixels, final String currentText) {
		if (unitOption.getSelectedIndex() == 0) {
			assert (unitOption.getSelectedItem().equals("pixels"));

			final int current = Integer.parseInt(currentText);
			return 1.0f * current / originalPixels;

		} else if (unitOption.getSelectedIndex() == 1) {
			assert (unitOption.getSelectedItem().equals("percent"));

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
		// Skips when the unit has not changed, so repeated events don't convert the fields twice.
		if (unitOption.getSelectedIndex() == oldUnitOption)
			return;

		widthTextField.setText(convert(originalBounds.width, widthTextField
				.getText()));
		heightTextField.setText(convert(originalBounds.height, heightTextField
				.getText()));

		oldUnitOption = unitOption.getSelectedIndex();
	}

	public void setExportSelectedOnly(final boolean selectedOnly) {
		exportSelectedCheckBox.setSelected(selectedOnly);
	}

	public void setFileName(final String fileName) {
		fileTextField.setText(fileName);
	}

	public void setScaleInformation(final Rectangle bounds,
			final float horizontalScale, final float verticalScale,
			final boolean usePercentage) {
		originalBounds = bounds;
		unitOption.setSelectedIndex(usePercentage ? 1 : 0);
		widthTextField.setText(new Integer(Math.round(horizontalScale * 100))
				.toString());
		heightTextField.setText(new Integer(Math.round(verticalScale * 100))
				.toString());
		// The text just written is a percentage; marking index 1 as current lets onUnitChange
		// convert it to pixels only when pixels is selected.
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
