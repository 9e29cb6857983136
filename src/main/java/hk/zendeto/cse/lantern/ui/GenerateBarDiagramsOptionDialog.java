/*
 * Builds an InputOptionDialog content grid with six labelled text fields for bar-diagram settings,
 * plus a Browse button for the output file. Getters and setters pass the raw field text through
 * unchanged, so any parsing or checking of the numbers is left to the caller.
 */
package hk.zendeto.cse.lantern.ui;

import java.awt.Component;
import java.awt.GridBagConstraints;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class GenerateBarDiagramsOptionDialog extends InputOptionDialog {

	private JTextField barSeparationField;

	private JTextField barWidthField;

	private JTextField bottomHeightField;

	private JTextField outputFileField;

	private JTextField xUnitField;

	private JTextField yUnitField;

	public GenerateBarDiagramsOptionDialog(final String title) {
		super(title);
	}

	@Override
	public Component createContent() {
		// Labels pair with fields by position, so texts and fields must keep the same order and
		// length.
		final String[] texts = {
				"Bar width (units): ",
				"Bar separation (units): ",
				"Bottom height (length): ",
				"X unit (length): ",
				"Y unit (length): ",
				"Ouput file: " };

		barWidthField = new JTextField(10);
		barSeparationField = new JTextField(10);
		bottomHeightField = new JTextField(10);
		xUnitField = new JTextField(10);
		yUnitField = new JTextField(10);
		outputFileField = new JTextField(20);

		final JTextField[] fields = { barWidthField, barSeparationField,
				bottomHeightField, xUnitField, yUnitField, outputFileField };

		final JPanel panel = createGridPanel(texts, fields);

		// Made read-only after the grid is built; the path is set through setOutputFileName or
		// through the Browse button's listener.
		outputFileField.setEditable(false);

		final JButton browseButton = new JButton("Browse...");
		browseButton.addActionListener(createBrowseActionListener(outputFileField,
				true, null));

		final GridBagConstraints c = new GridBagConstraints();
		c.insets = UILayout.insets();
		c.gridx = 2;
		// Row 5 is the index of the output-file entry, the sixth in both arrays, so the button
		// lands in a third column beside that field.
		c.gridy = 5;
		c.anchor = GridBagConstraints.LINE_START;

		panel.add(browseButton, c);

		return panel;
	}

	public String getBarSeparation() {
		return barSeparationField.getText();
	}

	public String getBarWidth() {
		return barWidthField.getText();
	}

	public String getBottomHeight() {
		return bottomHeightField.getText();
	}

	public String getOutputFileName() {
		return outputFileField.getText();
	}

	public String getXUnit() {
		return xUnitField.getText();
	}

	public String getYUnit() {
		return yUnitField.getText();
	}

	public void setBarSeparation(final String value) {
		barSeparationField.setText(value);
	}

	public void setBarWidth(final String value) {
		barWidthField.setText(value);
	}

	public void setBottomHeight(final String value) {
		bottomHeightField.setText(value);
	}

	public void setOutputFileName(final String value) {
		outputFileField.setText(value);
	}

	public void setXUnit(final String value) {
		xUnitField.setText(value);
	}

	public void setYUnit(final String value) {
		yUnitField.setText(value);
	}

}
