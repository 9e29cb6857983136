/*
 * Collects analysis settings in a dialog built on InputOptionDialog: one of three analysis types,
 * a maximum CMI percentage and a sample size. The radio buttons only record two flags, which
 * getAnalysisType turns into 1, 2 or 3. The text fields are parsed only when their getters are
 * called, so those getters throw on bad input. setMaxCmiPercent, setSampleSize or the Default
 * button fill the fields.
 */
package hk.zendeto.cse.lantern.ui;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.NumberFormat;
import java.text.ParseException;

import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

import org.tigris.gef.util.Localizer;

public class AnalysisSettingDialog extends InputOptionDialog
{
	private JTextField _maxCmiPerTextField;
	private JFrame _parent;
	private JTextField _sampleSizeTextField;
	private JRadioButton _analysisTypeOne;
	private JRadioButton _analysisTypeTwo;
	private JRadioButton _analysisTypeThree;
	/**
	 * Type flags set by the radio buttons; both false matches the second type, which is selected
	 * at start.
	 */
	private boolean _considerAllManifest = false;
	private boolean _mixAnalysisType = false;

	public AnalysisSettingDialog(JFrame parent)
	{
		super(Localizer.localize("GefBase", "Setting"));

		_parent = parent;
	}

	@Override
	protected Component createContent()
	{
		JPanel content = new JPanel();
		content.setLayout(new GridBagLayout());

		GridBagConstraints c = new GridBagConstraints();
		c.anchor = GridBagConstraints.LINE_START;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.insets = UILayout.insets();

		// analysis type
		JLabel analysisTypeLabel = new JLabel(Localizer.localize("GefBase",
				"AnalysisType") +
				": ");
		_analysisTypeOne =
				new JRadioButton(Localizer.localize("GefBase",
						"AnalysisTypeOne"));
		_analysisTypeTwo =
				new JRadioButton(Localizer.localize("GefBase",
						"AnalysisTypeTwo"));
		_analysisTypeThree =
				new JRadioButton(Localizer.localize("GefBase",
						"AnalysisTypeThree"));

		_analysisTypeOne.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e)
			{
				// Only this flag changes, so _mixAnalysisType can stay true, but getAnalysisType
				// tests this flag first and type one still wins.
				_considerAllManifest = true;

			}
		});

		_analysisTypeTwo.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e)
			{
				_considerAllManifest = false;
				_mixAnalysisType = false;

			}
		});

		_analysisTypeThree.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e)
			{
				_considerAllManifest = false;
				_mixAnalysisType = true;

			}
		});

		// Setting the selection in code fires no action listener; the default false flags already
		// give type 2.
		_analysisTypeTwo.setSelected(true);

		ButtonGroup bg = new ButtonGroup();
		bg.add(_analysisTypeOne);
		bg.add(_analysisTypeTwo);
		bg.add(_analysisTypeThree);

		c.gridx = 0;
		c.gridy = 0;
		content.add(analysisTypeLabel, c);
		c.gridx++;
		content.add(_analysisTypeOne, c);
		c.gridx++;
		content.add(_analysisTypeTwo, c);
		c.gridx++;
		content.add(_analysisTypeThree, c);

		// max cmi
		JLabel label =
				new JLabel(Localizer.localize("GefBase", "MaxCmi") + ": ");
		_maxCmiPerTextField = new JTextField(10);

		label.setLabelFor(_maxCmiPerTextField);
		c.gridx = 0;
		c.gridy = 1;
		content.add(label, c);

		c.gridx = 1;
		content.add(_maxCmiPerTextField, c);

		// sample size
		label =
				new JLabel(Localizer.localize("GefBase", "SampleSize") + ": ");
		_sampleSizeTextField = new JTextField(10);
		label.setLabelFor(_sampleSizeTextField);
		c.gridy = 2;
		c.gridx = 0;
		content.add(label, c);

		c.gridx = 1;
		content.add(_sampleSizeTextField, c);

		c.gridx = 2;
		JButton defaultButton =
				new JButton(Localizer.localize("GefBase", "Default"));
		defaultButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e)
			{
				setDefaultParameters();
			}
		});
		content.add(defaultButton, c);

		// Glue in the last column with weightx 1 takes the spare width, so the fields keep their
		// place at the left.
		c.gridy++;
		c.gridx = 2;
		c.weightx = 1;
		content.add(Box.createHorizontalGlue(), c);

		return content;
	}

	/**
	 * Parses percent text, so "95%" gives 0.95; throws ParseException when no leading part of the
	 * text parses.
	 */
	public double getMaxCmiPer() throws ParseException
	{
		return NumberFormat.getPercentInstance()
				.parse(_maxCmiPerTextField.getText()).doubleValue();
	}

	@Override
	protected Component getParentComponent()
	{
		return _parent;
	}

	public int getAnalysisType()
	{

		// Choosing three and then one leaves both flags true and yields 1; choosing two clears
		// both and yields 2.
		int type = 1;

		if (_considerAllManifest)
			type = 1;
		else if (_mixAnalysisType)
			type = 3;
		else
			type = 2;

		return type;
	}

	public int getSampleSize() throws NumberFormatException
	{
		// Throws NumberFormatException for empty or non-integer text such as "10,000".
		return Integer.parseInt(_sampleSizeTextField.getText());
	}

	private void setDefaultParameters()
	{
		// Up to two fraction digits; 0.95 shows as 95% in an English locale, and the sample size
		// as 10000.
		NumberFormat pf = NumberFormat.getPercentInstance();
		pf.setMaximumFractionDigits(2);
		_maxCmiPerTextField.setText(pf.format(0.95));
		_sampleSizeTextField.setText(Integer.toString(10000));
	}

	public void setMaxCmiPercent(double maxCmiPercent)
	{
		// 0.1234 shows as 12.34%, and getMaxCmiPer parses this text back later.
		NumberFormat pf = NumberFormat.getPercentInstance();
		pf.setMaximumFractionDigits(2);
		_maxCmiPerTextField.setText(pf.format(maxCmiPercent));
	}

	public void setSampleSize(int sampleSize)
	{
		_sampleSizeTextField.setText(Integer.toString(sampleSize));
	}
}
