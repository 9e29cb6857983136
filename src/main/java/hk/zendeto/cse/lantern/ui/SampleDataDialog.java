/*
 * Dialog that lets the user pick variables of a Bayesian network and a sample size. createContent
 * builds its panel once and reuses it; it fills the attribute panel with the model's variables as
 * an array, and getSelectedVariables maps the panel's selected row indices back through an array
 * built the same way, so row i stands for element i. The sample size field is created inside
 * createContent, so getSampleSize needs that to have run.
 */
package hk.zendeto.cse.lantern.ui;

import java.awt.BorderLayout;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;

import org.latlab.model.BayesNet;
import org.latlab.util.Variable;
import org.tigris.gef.util.Localizer;

public class SampleDataDialog extends InputOptionDialog {
	private JPanel containAll = null;
	private AttributeSelectionPanel attributePanel = new AttributeSelectionPanel();
	private BayesNet model;
	private JTextField sampleSizeTextField = null;

	public SampleDataDialog(BayesNet model) {
		super(Localizer.localize("GefBase", "SampleData"));
		this.model = model;
	}

	@Override
	protected java.awt.Component createContent() {
		if (containAll == null) {
			TitledBorder titledBorder = BorderFactory.createTitledBorder(null,
					Localizer.localize("GefBase", "Variables"),
					TitledBorder.DEFAULT_JUSTIFICATION,
					TitledBorder.DEFAULT_POSITION, null, null);
			// The border shows the VariableDetails text, replacing the Variables title given on
			// creation.
			titledBorder.setTitle(Localizer.localize("GefBase", "VariableDetails"));
			attributePanel.setAttributes(model
					.getVariables().toArray(
							new Variable[model.getVariables().size()]));
			// Starts with the first variable selected.
			attributePanel.getSelectionModel().setSelectionInterval(0, 0);
			attributePanel.setBorder(titledBorder);

			containAll = new JPanel();
			containAll.setLayout(new BorderLayout());
			containAll.setSize(800, 400);
			containAll.add(createSampleSizePanel(), BorderLayout.SOUTH);
			containAll.add(attributePanel, BorderLayout.CENTER);
		}
		return containAll;
	}

	protected JPanel createSampleSizePanel() {
		JLabel label = new JLabel(Localizer.localize("GefBase", "SampleSize") + ": ");
		sampleSizeTextField = new JTextField(12);
		sampleSizeTextField.setText("5000");
		label.setLabelFor(sampleSizeTextField);
		JPanel sampleSize = new JPanel();
		sampleSize.add(label);
		sampleSize.add(sampleSizeTextField);
		return sampleSize;
	}

	public int getSampleSize() {
		// Parses the field, which starts at 5000; non-numeric text throws NumberFormatException.
		return Integer.parseInt(sampleSizeTextField.getText());
	}

	public ArrayList <Variable> getSelectedVariables() {
		int[] selected = attributePanel.getSelectedAttributes();
		ArrayList <Variable> list = new ArrayList <Variable> (selected.length);				
		for(int i=0; i < selected.length; i++){
			// Each selected index picks the variable at that position of a freshly built array of
			// the model's variables.
			list.add(model.getVariables()
					.toArray(new Variable[model.getVariables().size()])[selected[i]]);							
		}
		return list;
	}
}
