package hk.zendeto.cse.lantern.ui;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

import org.tigris.gef.util.Localizer;

/**
 * Edits the parameters of a building rules dialog: the smoothing added to the conditional
 * probabilities, the step and the minimum of the scale, the number of decimals of the real scores
 * and whether data cases with missing values are left out. The fields start from the owner's
 * values, and OK copies them back to the owner.
 */
public class BuildingRulesParametersDialog extends InputOptionDialog {
	private final BuildingRulesDialog _owner;

	private JTextField _smoothTextField;
	private JTextField _precisionTextField;
	private JTextField _scorePrecisionTextField;
	private JTextField _baseMinTextField;
	private JRadioButton _removeMissingYes;
	private JRadioButton _removeMissingNo;

	public BuildingRulesParametersDialog(BuildingRulesDialog owner) {
		super(Localizer.localize("GefBase", "Parameters"));
		_owner = owner;
	}

	@Override
	protected Component createContent() {
		_smoothTextField = new JTextField(String.valueOf(_owner.getSmooth()), 10);
		_precisionTextField = new JTextField(String.valueOf(_owner.getPrecision()), 10);
		_scorePrecisionTextField = new JTextField(String.valueOf(_owner.getScorePrecision()), 10);
		_baseMinTextField = new JTextField(String.valueOf(_owner.getBaseMin()), 10);

		String[] labels = { Localizer.localize("GefBase", "SmoothingParameter") + ": ",
				Localizer.localize("GefBase", "PrecisionParameters") + ": ",
				Localizer.localize("GefBase", "ScorePrecision") + ": ",
				Localizer.localize("GefBase", "MinRangeParameter") + ": " };
		JTextField[] fields = { _smoothTextField, _precisionTextField,
				_scorePrecisionTextField, _baseMinTextField };
		JPanel panel = createGridPanel(labels, fields);

		_removeMissingYes = new JRadioButton(Localizer.localize("GefBase", "Yes"));
		_removeMissingNo = new JRadioButton(Localizer.localize("GefBase", "No"));
		ButtonGroup group = new ButtonGroup();
		group.add(_removeMissingYes);
		group.add(_removeMissingNo);
		if (_owner.getRemoveMissing()) {
			_removeMissingYes.setSelected(true);
		} else {
			_removeMissingNo.setSelected(true);
		}

		GridBagConstraints c = new GridBagConstraints();
		c.insets = UILayout.insets();
		c.anchor = GridBagConstraints.LINE_START;
		c.gridy = labels.length;
		c.gridx = 0;
		panel.add(new JLabel(Localizer.localize("GefBase", "RemoveMissingData") + ": "), c);
		c.gridx = 1;
		JPanel choices = new JPanel(new GridBagLayout());
		choices.add(_removeMissingYes);
		choices.add(_removeMissingNo);
		panel.add(choices, c);

		return panel;
	}

	/**
	 * Shows the dialog; on OK the values are checked and handed to the owner. Wrong numbers are
	 * reported and leave the owner unchanged.
	 */
	@Override
	public boolean show() {
		if (!super.show()) {
			return false;
		}

		try {
			double smooth = Double.parseDouble(_smoothTextField.getText().trim());
			double precision = Double.parseDouble(_precisionTextField.getText().trim());
			int scorePrecision = Integer.parseInt(_scorePrecisionTextField.getText().trim());
			double baseMin = Double.parseDouble(_baseMinTextField.getText().trim());
			// A zero step would stall the scale controls, and a negative count of decimals or
			// smoothing has no meaning.
			if (smooth < 0 || precision <= 0 || scorePrecision < 0) {
				throw new NumberFormatException();
			}

			_owner.setSmooth(smooth);
			_owner.setRemoveMissing(_removeMissingYes.isSelected());
			_owner.setBaseMin(baseMin);
			_owner.setPrecision(precision);
			// Only this setter rebuilds the rule table, so it goes last and only on a change.
			if (scorePrecision != _owner.getScorePrecision()) {
				_owner.setScorePrecision(scorePrecision);
			}
		} catch (NumberFormatException e) {
			ErrorDialog.showException(null, Localizer.localize("GefBase", "Error"),
					new IllegalArgumentException(Localizer.localize("GefBase",
							"WrongIntputFormat"), e));
			return false;
		}
		return true;
	}
}
