/*
 * Collects five numeric parameters (screening, evaluation, and EM restarts, maximum steps and
 * stopping threshold) in a titled panel of labelled text fields prefilled with defaults.
 * createContent builds the fields, and each typed getter parses the field's current text when it
 * is called.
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

import org.latlab.learner.LtmLearner;
import org.tigris.gef.util.Localizer;

/**
 * Represents a dialog for taking parameters of East algorithm from the users.
 * 
 */
public class EastParameterDialog extends InputOptionDialog {

	/**
	 * These fields are assigned only in createParameterPanel, so they stay null until
	 * createContent has run.
	 */
	private JTextField _screeningTextField;
	private JTextField _evaluationTextField;
	private JTextField _EMrestartsTextField;
	private JTextField _EMmaxStepsTextField;
	private JTextField _EMthresholdTextField;
	
	public EastParameterDialog() {
		super(Localizer.localize("GefBase", "Parameters"));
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

		// add constraints that we re-use every time
		GridBagConstraints c = new GridBagConstraints();
		c.anchor = GridBagConstraints.LINE_START;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.insets = UILayout.insets();

		JLabel label = new JLabel(Localizer.localize("GefBase", "Screening") + ": ");
		_screeningTextField = new JTextField(20);
		label.setLabelFor(_screeningTextField);
		// Each row sets gridx and gridy on the shared constraints before every add; GridBagLayout
		// copies the constraints when a component is added, and anchor, fill and insets carry
		// over.
		c.gridx = 0;
		c.gridy = 0;
		panel.add(label, c);
		c.gridx = 1;
		panel.add(_screeningTextField, c);

		label = new JLabel(Localizer.localize("GefBase", "Evaluation") + ": ");
		_evaluationTextField = new JTextField(20);
		label.setLabelFor(_evaluationTextField);
		c.gridy = 1;
		c.gridx = 0;
		panel.add(label, c);
		c.gridx = 1;
		panel.add(_evaluationTextField, c);

		label = new JLabel(Localizer.localize("GefBase", "EmNumRestarts")  + ": ");
		_EMrestartsTextField = new JTextField(20);
		label.setLabelFor(_EMrestartsTextField);
		c.gridy = 2;
		c.gridx = 0;
		panel.add(label, c);
		c.gridx = 1;
		panel.add(_EMrestartsTextField, c);

		label = new JLabel(Localizer.localize("GefBase", "EmMaxSteps") + ": ");
		_EMmaxStepsTextField = new JTextField(20);
		label.setLabelFor(_EMmaxStepsTextField);
		c.gridy = 3;
		c.gridx = 0;
		panel.add(label, c);
		c.gridx = 1;
		panel.add(_EMmaxStepsTextField, c);

		label = new JLabel(Localizer.localize("GefBase", "EmThreshold") + ": ");
		_EMthresholdTextField = new JTextField(20);
		label.setLabelFor(_EMthresholdTextField);
		c.gridy = 4;
		c.gridx = 0;
		panel.add(label, c);
		c.gridx = 1;
		panel.add(_EMthresholdTextField, c);

		// horizontal glue (expand horizontally)
		c.gridx = 2;
		// Moves gridy from 4 to 5, so the glue gets its own row in column 2. Its weightx of 1.0 is
		// the only nonzero one, so that column takes all extra width and the labels and fields
		// keep their preferred widths at the left.
		c.gridy ++;
		c.weightx = 1.0;
		panel.add(Box.createHorizontalGlue(), c);
		
		setDefaultParameters();
		
		return panel;		
	}
	
	private void setDefaultParameters(){
		// Screening and evaluation default to the literals 20 and 50. The three EM defaults come
		// from LtmLearner constants.
		_screeningTextField.setText(Integer.toString(20));
		_evaluationTextField.setText(Integer.toString(50));
		_EMrestartsTextField.setText(Integer.toString(
				LtmLearner.DEFAULT_FullEM_Nrestarts));
		_EMmaxStepsTextField.setText(Integer.toString(
				LtmLearner.DEFAULT_FullEM_NMaxSteps));
		_EMthresholdTextField.setText(Double.toString(
				LtmLearner.DEFAULT_FullEM_Stopthreshold));
	}
	
	public int getScreeningParameter(){
		// Blank or non-numeric text makes parseInt throw NumberFormatException, which reaches the
		// caller. The threshold getter fails the same way through parseDouble.
		return Integer.parseInt(_screeningTextField.getText());
	}
	public int getEvaluationParameter(){
		return Integer.parseInt(_evaluationTextField.getText());
	}
	public int getEMrestartsParameter(){
		return Integer.parseInt(_EMrestartsTextField.getText());
	}
	public int getEMmaxStepsParameter(){
		return Integer.parseInt(_EMmaxStepsTextField.getText());
	}
	public double getEMthresholdParameter(){
		return Double.parseDouble(_EMthresholdTextField.getText());
	}	
}
