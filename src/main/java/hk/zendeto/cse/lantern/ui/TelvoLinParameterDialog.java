/*
 * Collects two settings for model learning: a choice between AIC and BIC, made with two radio
 * buttons in one group, and a numeric threshold in a text field prefilled with 3. createContent
 * places the single parameter panel in a plain container. The getters read the widgets' current
 * state on each call, so they depend on createParameterPanel having built those widgets first;
 * before that the fields are null.
 */
package hk.zendeto.cse.lantern.ui;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

import org.tigris.gef.util.Localizer;

public class TelvoLinParameterDialog extends InputOptionDialog {
	

	private JTextField _UDthresholdTextField;
	private JRadioButton aicRadioButton;
	private JRadioButton bicRadioButton;

	/**Create a dialog for the parameters of the model learning.
	 */
	public TelvoLinParameterDialog() {
		super(	Localizer.localize("GefBase", "Parameters"));
	}

	@Override
	protected Component createContent() {
		JPanel content = new JPanel();

		JPanel panel = createParameterPanel();
		content.add(panel);

		return content;
	}

	private JPanel createParameterPanel() {
		JPanel panel = new JPanel();
		panel.setBorder(BorderFactory.createTitledBorder(Localizer.localize("GefBase", "EMParameters")));
		panel.setLayout(new GridBagLayout());

		GridBagConstraints c = new GridBagConstraints();
		c.anchor = GridBagConstraints.LINE_START;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.insets = UILayout.insets();
		
		// AIC or BIC selection
				JLabel label = new JLabel(Localizer.localize("GefBase", "AIC or BIC") + ": ");
				c.gridx = 0;
				c.gridy = 0;
				panel.add(label, c);

				c.gridx = 1;
				aicRadioButton = new JRadioButton("AIC");
				bicRadioButton = new JRadioButton("BIC");
				ButtonGroup group = new ButtonGroup();
				group.add(aicRadioButton);
				group.add(bicRadioButton);
				// Preselecting AIC gives the group a choice from the start, so the getter reports
				// BIC only once BIC has been selected.
				aicRadioButton.setSelected(true);
				panel.add(aicRadioButton, c);
				c.gridx = 2;
				panel.add(bicRadioButton, c);

				label = new JLabel(Localizer.localize("GefBase", "UDThreshold") + ": ");
				_UDthresholdTextField = new JTextField(15);
				// The default value and the example label below both use 3; change them together
				// so the hint matches the prefilled value.
				_UDthresholdTextField.setText(Integer.toString(3));			
				
				label.setLabelFor(_UDthresholdTextField);
				c.gridx = 0;
				c.gridy = 1;
				panel.add(label, c);
				c.gridx = 1;
				panel.add(_UDthresholdTextField, c);
				JLabel exampleLabel = new JLabel();
				exampleLabel.setText("(e.g. " + Integer.toString(3) + ")");			
				c.gridx = 2;
				panel.add(exampleLabel, c);

		// Add a glue that will pull the edit fields to the left
		c.gridy++;
		c.gridx = 2;
		// Only this cell has a nonzero weightx, so column 2 takes all the spare width; the value 2
		// matters only relative to other weights, and there are none here.
		c.weightx = 2;
		panel.add(Box.createHorizontalGlue(), c);

		return panel;
	}

	/**
	 * Parses the text on every call, so "3" gives 3.0, while a blank or non-numeric entry throws
	 * NumberFormatException to the caller.
	 */
	public double getUDthresholdParameter() {
		return Double.parseDouble(_UDthresholdTextField.getText());
	}

	
	/**
	 * Returns the selected button's own label, "AIC" or "BIC"; if neither button is selected, the
	 * else branch reports BIC.
	 */
	public String getAicORBicParameter() {
		String sCheck;
		if(aicRadioButton.isSelected()) {
			sCheck = aicRadioButton.getText();
		}else {
			sCheck = bicRadioButton.getText();
		}
		return sCheck;
	}

}
