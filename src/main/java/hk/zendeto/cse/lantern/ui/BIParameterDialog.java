/*
 * Asks for four numeric learning parameters, prefilled with defaults chosen from a size given to
 * the constructor. The constructor computes the defaults into fields. createParameterPanel builds
 * one labelled text field per parameter and copies the defaults in. The getters parse whatever
 * text the fields hold when they are called, so the panel must be built first.
 */
package hk.zendeto.cse.lantern.ui;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import org.tigris.gef.util.Localizer;

public class BIParameterDialog extends InputOptionDialog {
	private JTextField _EmNumRestartsTextField;
	private JTextField _EmMaxStepsTextField;
	private JTextField _EmThresholdTextField;
	private JTextField _UDThresholdTextField;

	private int _EmNumRestarts;
	private int _EmMaxSteps;
	private double _EmThreshold;
	private double _UDThreshold;

	public BIParameterDialog(int size) {
		super(Localizer.localize("GefBase", "Parameters"));
		initializeParameters(size);
	}

	/**
	 * Four tiers with exclusive upper bounds: below 200, below 800, below 2000, and the rest. For
	 * example, size 500 gives 20 restarts, 80 steps, thresholds 0.1 and 10, while exactly 800
	 * falls into the third tier.
	 */
	private void initializeParameters(int size) {
		if (size < 200) {
			_EmNumRestarts = 40;
			_EmMaxSteps = 80;
			_EmThreshold = 0.01;
			_UDThreshold = 3;
		} else if (size < 800) {
			_EmNumRestarts = 20;
			_EmMaxSteps = 80;
			_EmThreshold = 0.1;
			_UDThreshold = 10;
		} else if (size < 2000) {
			_EmNumRestarts = 10;
			_EmMaxSteps = 80;
			_EmThreshold = 1;
			_UDThreshold = 20;
		} else {
			_EmNumRestarts = 5;
			_EmMaxSteps = 40;
			_EmThreshold = 3;
			_UDThreshold = 30;
		}
	}

	protected Component createContent() {
		JPanel content = new JPanel();
		content.add(createParameterPanel());
		return content;
	}

	private JPanel createParameterPanel() {
		JPanel panel = new JPanel();
		panel.setBorder(BorderFactory.createTitledBorder(Localizer.localize("GefBase", "Parameters")));
		panel.setLayout(new GridBagLayout());
		GridBagConstraints c = new GridBagConstraints();
		c.anchor = GridBagConstraints.LINE_START;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.insets = UILayout.insets();
		
		JLabel label = new JLabel(Localizer.localize("GefBase", "EmNumRestarts") + ": ");
		_EmNumRestartsTextField = new JTextField(20);
		label.setLabelFor(_EmNumRestartsTextField);
		c.gridx = 0;
		c.gridy = 0;
		panel.add(label, c);
		c.gridx = 1;
		panel.add(_EmNumRestartsTextField, c);
		
		label = new JLabel(Localizer.localize("GefBase", "EmMaxSteps") + ": ");
		_EmMaxStepsTextField = new JTextField(20);
		label.setLabelFor(_EmMaxStepsTextField);
		c.gridy = 1;
		c.gridx = 0;
		panel.add(label, c);
		c.gridx = 1;
		panel.add(_EmMaxStepsTextField, c);
		
		label = new JLabel(Localizer.localize("GefBase", "EmThreshold") + ": ");
		_EmThresholdTextField = new JTextField(20);
		label.setLabelFor(_EmThresholdTextField);
		c.gridy = 2;
		c.gridx = 0;
		panel.add(label, c);
		c.gridx = 1;
		panel.add(_EmThresholdTextField, c);
				
		label = new JLabel(Localizer.localize("GefBase", "UDThreshold") + ": ");
		_UDThresholdTextField = new JTextField(20);
		label.setLabelFor(_UDThresholdTextField);
		c.gridy = 3;
		c.gridx = 0;
		panel.add(label, c);
		c.gridx = 1;
		panel.add(_UDThresholdTextField, c);
						
		// An empty glue cell in column 2, on the row below the fields, has weightx 1 and so takes
		// all extra width, keeping the labels and fields at their preferred widths on the left.
		c.gridx = 2;
		c.gridy++;
		c.gridx = 2;
		c.weightx = 1;
		panel.add(Box.createHorizontalGlue(), c);

		// The defaults are filled in here because the text fields do not exist until this point.
		setDefaultParameters();
		return panel;
	}

	private void setDefaultParameters() {
		_EmNumRestartsTextField.setText(Integer.toString(_EmNumRestarts));
		_EmMaxStepsTextField.setText(Integer.toString(_EmMaxSteps));
		_EmThresholdTextField.setText(Double.toString(_EmThreshold));
		_UDThresholdTextField.setText(Double.toString(_UDThreshold));
	}

	/**
	 * Parses the current text; a blank or non-numeric entry throws NumberFormatException instead
	 * of falling back to the default.
	 */
	public int getEmNumRestarts() {
		return Integer.parseInt(_EmNumRestartsTextField.getText());
	}
		
	public int getEmMaxSteps() {
		return Integer.parseInt(_EmMaxStepsTextField.getText());
	}
	
	public double getEmThreshold() {
		return Double.parseDouble(_EmThresholdTextField.getText());
	}
	
	public double getUDThreshold() {
		return Double.parseDouble(_UDThresholdTextField.getText());
	}

}
