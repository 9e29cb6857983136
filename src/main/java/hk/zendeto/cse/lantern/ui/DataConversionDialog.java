/*
 * Lets the user pick an input data file and an output file to convert it to, with the output name
 * optionally derived from the input. Both paths sit in read-only text fields that callers fill
 * with setInputFile/setOutputFile and read back with getInputFile/getOutputFile. While the
 * default-name check box is ticked, output browsing is off and the format combo box is on, and
 * every change to the input text or the chosen format rewrites the output field through
 * updateDefaultOutputFileName. Unticking the box swaps which of the two controls is enabled and
 * leaves the output name as it was.
 */
package hk.zendeto.cse.lantern.ui;

import hk.zendeto.cse.lantern.data.io.FormatCatalog;
import hk.zendeto.cse.lantern.data.io.FormatCatalog.Format;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.filechooser.FileFilter;

/**
 * Represents a dialog for converting one data file from one format to another.
 * 
 */
public class DataConversionDialog extends InputOptionDialog {

	/**
	 * The getters create these controls on first call and cache them here, so listeners can reach
	 * any control whatever order they were built in; createContent sets the two labels directly.
	 */
	private JLabel inputLabel = null;
	private JTextField inputTextField = null;
	private JButton inputButton = null;
	private JLabel outputLabel = null;
	private JTextField outputTextField = null;
	private JButton outputButton = null;
	private JCheckBox defaultOutputCheckBox = null;
	private JComboBox outputFormatComboBox = null;

	public DataConversionDialog() {
		super("Data Conversion");
	}
	
	/**
	 * The grid has four columns: row 0 holds the instruction across columns 0-2; rows 1 and 2 each
	 * hold a label in column 0, a text field over columns 1-2 and a browse button in column 3; row
	 * 3 holds the check box in column 1 and the combo box over columns 2-3.
	 */
	protected Component createContent() {
		GridBagConstraints gridBagConstraints9 = new GridBagConstraints();
		gridBagConstraints9.fill = GridBagConstraints.BOTH;
		gridBagConstraints9.gridy = 3;
		gridBagConstraints9.weightx = 1.0D;
		gridBagConstraints9.gridwidth = 2;
		gridBagConstraints9.gridx = 2;
		GridBagConstraints gridBagConstraints8 = new GridBagConstraints();
		gridBagConstraints8.gridx = 1;
		gridBagConstraints8.gridwidth = 1;
		gridBagConstraints8.anchor = GridBagConstraints.WEST;
		gridBagConstraints8.gridy = 3;
		gridBagConstraints8.insets = UILayout.insets();
		GridBagConstraints gridBagConstraints7 = new GridBagConstraints();
		gridBagConstraints7.gridx = 3;
		gridBagConstraints7.gridy = 2;
		gridBagConstraints7.insets = UILayout.insets();
		GridBagConstraints gridBagConstraints6 = new GridBagConstraints();
		gridBagConstraints6.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints6.gridy = 2;
		gridBagConstraints6.weightx = 1.0D;
		gridBagConstraints6.gridx = 1;
		gridBagConstraints6.gridwidth = 2;
		gridBagConstraints6.insets = UILayout.insets();
		GridBagConstraints gridBagConstraints5 = new GridBagConstraints();
		gridBagConstraints5.gridx = 0;
		gridBagConstraints5.anchor = GridBagConstraints.WEST;
		gridBagConstraints5.gridy = 2;
		gridBagConstraints5.insets = UILayout.insets();
		outputLabel = new JLabel();
		outputLabel.setText("To: ");
		GridBagConstraints gridBagConstraints4 = new GridBagConstraints();
		gridBagConstraints4.gridx = 3;
		gridBagConstraints4.gridy = 1;
		gridBagConstraints4.insets = UILayout.lineInsets();
		GridBagConstraints gridBagConstraints3 = new GridBagConstraints();
		gridBagConstraints3.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints3.gridy = 1;
		gridBagConstraints3.weightx = 1.0D;
		gridBagConstraints3.gridx = 1;
		gridBagConstraints3.gridwidth = 2;
		gridBagConstraints3.insets = UILayout.lineInsets();
		GridBagConstraints gridBagConstraints2 = new GridBagConstraints();
		gridBagConstraints2.gridx = 0;
		gridBagConstraints2.anchor = GridBagConstraints.WEST;
		gridBagConstraints2.gridy = 1;
		gridBagConstraints2.insets = UILayout.lineInsets();
		inputLabel = new JLabel();
		inputLabel.setText("From: ");
		GridBagConstraints gridBagConstraints1 = new GridBagConstraints();
		gridBagConstraints1.gridx = 0;
		gridBagConstraints1.gridwidth = 3;
		gridBagConstraints1.gridy = 0;
		gridBagConstraints1.anchor = GridBagConstraints.WEST;
		gridBagConstraints1.insets = UILayout.insets();
		JPanel content = new JPanel();
		content.setLayout(new GridBagLayout());
		JLabel label = new JLabel("Choose an input file and an output file for data conversion:");
		label.setAlignmentX(Component.LEFT_ALIGNMENT);
		content.add(label, gridBagConstraints1);
		content.add(inputLabel, gridBagConstraints2);
		content.add(getInputTextField(), gridBagConstraints3);
		content.add(getInputButton(), gridBagConstraints4);
		content.add(outputLabel, gridBagConstraints5);
		content.add(getOutputTextField(), gridBagConstraints6);
		content.add(getOutputButton(), gridBagConstraints7);
		content.add(getDefaultOutputCheckBox(), gridBagConstraints8);
		content.add(getOutputFormatComboBox(), gridBagConstraints9);
		content.add(Box.createRigidArea(UILayout.LINE));
		// Runs after every control exists, so the button and combo box states match the check
		// box's ticked start, and a name is derived if input text was already set.
		updateOutputFileControls();
		return content;
	}
	
	public String getInputFile() {
		return getInputTextField().getText();
	}
	
	public String getOutputFile() {
		return getOutputTextField().getText();
	}
	
	public void setInputFile(String name) {
		getInputTextField().setText(name);
	}
	
	public void setOutputFile(String name) {
		getOutputTextField().setText(name);
	}

	public Collection<FileFilter> getInputFileFilters() { 
		// Builds a new list on each call, with one filter per input format in the catalogue's
		// iteration order.
		List<FileFilter> filters = new ArrayList<FileFilter>(FormatCatalog.INPUT_FORMATS.size());
		for (Format format : FormatCatalog.INPUT_FORMATS) {
			filters.add(format.filter);
		}
		return filters;
	}

	public Collection<FileFilter> getOutputFileFilters() { 
		List<FileFilter> filters = new ArrayList<FileFilter>(FormatCatalog.OUTPUT_FORMATS.size());
		for (Format format : FormatCatalog.OUTPUT_FORMATS) {
			filters.add(format.filter);
		}
		return filters;
	}

	private JTextField getInputTextField() {
		if (inputTextField == null) {
			inputTextField = new JTextField(30);
			// The user cannot type a path here, so the text changes only when code sets it, as
			// setInputFile does.
			inputTextField.setEditable(false);
			// This runs on every change to the input text, including setInputFile() calls. The
			// name is derived only while the default-name box is checked.
			inputTextField.getDocument().addDocumentListener(new DocumentListener() {
				public void removeUpdate(DocumentEvent e) {
					updateDefaultOutputFileName();
				}
				public void insertUpdate(DocumentEvent e) {
					updateDefaultOutputFileName();
				}
				public void changedUpdate(DocumentEvent e) {
					updateDefaultOutputFileName();
				}
			});
		}
		return inputTextField;
	}

	private JButton getInputButton() {
		if (inputButton == null) {
			inputButton = new JButton();
			inputButton.setText("Browse...");
			inputButton.addActionListener(createBrowseActionListener(getInputTextField(), false, getInputFileFilters()));
		}
		return inputButton;
	}

	private JTextField getOutputTextField() {
		if (outputTextField == null) {
			outputTextField = new JTextField(30);
			outputTextField.setEditable(false);
		}
		return outputTextField;
	}

	private JButton getOutputButton() {
		if (outputButton == null) {
			outputButton = new JButton();
			outputButton.setText("Browse...");
			outputButton.addActionListener(createBrowseActionListener(getOutputTextField(), true, getOutputFileFilters()));
		}
		return outputButton;
	}

	private JCheckBox getDefaultOutputCheckBox() {
		if (defaultOutputCheckBox == null) {
			defaultOutputCheckBox = new JCheckBox();
			defaultOutputCheckBox.setText("Use default output file name with format: ");
			// Starts ticked, so updateOutputFileControls at the end of createContent enables the
			// combo box, which is created disabled.
			defaultOutputCheckBox.setSelected(true);
			defaultOutputCheckBox.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					updateOutputFileControls();
				}
			});
		}
		return defaultOutputCheckBox;
	}

	private void updateOutputFileControls() {
		// getSelectedObjects() returns null when the box is unticked. In that manual mode the user
		// browses for the output file and the format list is disabled.
		if (getDefaultOutputCheckBox().getSelectedObjects() == null) {
			getOutputButton().setEnabled(true);
			getOutputFormatComboBox().setEnabled(false);
		}
		else {
			getOutputButton().setEnabled(false);
			getOutputFormatComboBox().setEnabled(true);
			// If the current output name maps to a known format, the combo box is switched to it,
			// so re-ticking keeps the format of a file chosen by hand instead of the old
			// selection.
			if (getOutputFile() != null) {
				Format currentOutputFormat = FormatCatalog.getOutputFormat(getOutputFile());
				if (currentOutputFormat != null) {
					getOutputFormatComboBox().setSelectedItem(currentOutputFormat);
				}
			}
			updateDefaultOutputFileName();
		}
	}

	/**
	 * Does nothing while the box is unticked. If no name can be derived, the output field keeps
	 * its old text rather than being cleared.
	 */
	private void updateDefaultOutputFileName() {
		if (!getDefaultOutputCheckBox().isSelected()) {
			return;
		}
		String filename = null;
		Format inputFormat = FormatCatalog.getInputFormat(getInputFile());
		Format outputFormat = (Format) getOutputFormatComboBox().getSelectedItem();
		if (inputFormat != null && outputFormat != null) {
			// Cuts extension.length() characters from the end of the input name and appends the
			// output extension, so it relies on the name ending with the input extension. With
			// input ".txt" and output ".csv", for example, "d/x.txt" (7 chars) becomes "d/x" and
			// then "d/x.csv".
			filename = getInputFile().substring(0, getInputFile().length() - inputFormat.extension.length()) + outputFormat.extension;
		}
		else if (outputFormat != null && getInputFile().length() > 0) {
			// The input format is not recognised here, so the output suffix is appended to the
			// whole input name. An empty input name changes nothing.
			filename = getInputFile() + outputFormat.suffix;
		}
		if (filename != null) {
			setOutputFile(filename);
		}
	}

	private JComboBox getOutputFormatComboBox() {
		if (outputFormatComboBox == null) {
			// The items are the Format objects themselves, so getSelectedItem() can be cast back
			// to Format and setSelectedItem matches these same objects.
			outputFormatComboBox = new JComboBox(FormatCatalog.OUTPUT_FORMATS.toArray());
			outputFormatComboBox.setEnabled(false);
			outputFormatComboBox.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					updateDefaultOutputFileName();
				}
			});
		}
		return outputFormatComboBox;
	}

}
