package hk.zendeto.cse.lantern.ui;

import hk.zendeto.cse.lantern.Editor;
import hk.zendeto.cse.lantern.data.io.FormatCatalog;
import hk.zendeto.cse.lantern.data.io.FormatCatalog.Format;
import hk.zendeto.cse.lantern.util.DataSetLoader;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.filechooser.FileFilter;

import org.latlab.model.BayesNet;
import org.latlab.reasoner.CliqueTreePropagation;
import org.latlab.util.DataSet;
import org.latlab.util.Variable;
import org.tigris.gef.base.Globals;
import org.tigris.gef.util.Localizer;

/**
 * Dialog for a hard assignment: the data file attached to the current model (which Browse
 * attaches), the latent variables to assign and the output file. The assignment gives every case
 * of the data the most probable state of each chosen latent variable given the case, and writes
 * the data with these new columns in the format of the output file's extension.
 */
public class HardAssignmentDialog extends InputOptionDialog {
	private DataSet data = null;
	private JTextField _dataTextField;
	private JTextField _outputTextField;
	private final AttributeSelectionPanel latentPanel = new AttributeSelectionPanel();
	private Variable[] latents;

	public HardAssignmentDialog() {
		super(Localizer.localize("GefBase", "HardAssignment"));
	}

	private static BayesNet getModel() {
		return ((Editor) Globals.curEditor()).getGraphModel().getNetwork();
	}

	protected Component createContent() {
		latents = getModel().getInternalVars().toArray(new Variable[0]);
		latentPanel.setAttributes(latents);
		latentPanel.setBorder(BorderFactory.createTitledBorder(Localizer.localize("GefBase",
				"AssigningTo")));
		_dataTextField = new JTextField(30);
		_outputTextField = new JTextField(30);

		JPanel content = new JPanel(new BorderLayout());
		content.add(createFilePanel("Data", _dataTextField, createBrowseActionListener(
				_dataTextField, false, null)), BorderLayout.NORTH);
		content.add(latentPanel, BorderLayout.CENTER);
		content.add(createFilePanel("Output", _outputTextField, super.createBrowseActionListener(
				_outputTextField, true, FormatCatalog.getFilters(FormatCatalog.OUTPUT_FORMATS))),
				BorderLayout.SOUTH);

		// the data file previously attached to the model
		String filePath = ((Editor) Globals.curEditor()).getGraphModel().getDataFilePath();
		if (filePath != null) {
			_dataTextField.setText(filePath);
			loadData(filePath);
		}
		return content;
	}

	private JPanel createFilePanel(String titleKey, JTextField field, ActionListener browse) {
		JPanel panel = new JPanel(new GridBagLayout());
		panel.setBorder(BorderFactory.createTitledBorder(Localizer.localize("GefBase", titleKey)));
		GridBagConstraints c = new GridBagConstraints();
		c.anchor = GridBagConstraints.LINE_START;
		c.insets = UILayout.insets();
		field.setEditable(false);
		LearnThreeLayerModelDialog.addFileRow(panel, c, 0, Localizer.localize("GefBase", "File"),
				field, browse);
		return panel;
	}

	/**
	 * Loads the chosen data file and, if it fits the model, attaches it to the model.
	 */
	protected ActionListener createBrowseActionListener(final JTextField textField,
			final boolean save, final Collection<FileFilter> filters) {
		return new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				String file = askForFile(textField.getText(), save, filters);
				if (file != null) {
					textField.setText(file);
					if (loadData(file)) {
						((Editor) Globals.curEditor()).getGraphModel().setDataFilePath(file);
					}
				}
			}
		};
	}

	/**
	 * Loads and checks the data; on failure shows why and keeps no data. A default output file
	 * name is derived from the data file name when none is chosen yet.
	 */
	private boolean loadData(String file) {
		data = null;
		try {
			DataSet loaded = DataSetLoader.load(file);
			checkData(getModel(), loaded);
			data = loaded;
		} catch (Exception e) {
			ErrorDialog.showException(null, Localizer.localize("GefBase", "Error"),
					new IllegalArgumentException(Localizer.localize("GefBase", "WrongDataFile"), e));
			return false;
		}
		if (_outputTextField.getText().length() == 0) {
			Format format = FormatCatalog.getOutputFormat(file);
			String stem = format == null ? file : file.substring(0, file.length()
					- format.extension.length());
			_outputTextField.setText(stem + "-assigned"
					+ (format == null ? FormatCatalog.HLCM : format).extension);
		}
		return true;
	}

	/**
	 * Refuses to close with OK while no data is loaded or no latent variable is chosen.
	 */
	public boolean show() {
		if (!super.show()) {
			return false;
		}
		String problem = data == null ? "DataNotFound"
				: latentPanel.getSelectedAttributes().length == 0 ? "PleaseSelectOneLatentNode"
						: null;
		if (problem != null) {
			JOptionPane.showMessageDialog(getParentComponent(), Localizer.localize("GefBase",
					problem), Localizer.localize("GefBase", "HardAssignment"),
					JOptionPane.WARNING_MESSAGE);
			return false;
		}
		return true;
	}

	/**
	 * Assigns the chosen latent variables and writes the result to the output file.
	 */
	public void doHardAssignment() throws Exception {
		List<Variable> chosen = new ArrayList<Variable>();
		for (int i : latentPanel.getSelectedAttributes()) {
			chosen.add(latents[i]);
		}
		FormatCatalog.save(assign(getModel(), data, chosen), _outputTextField.getText());
	}

	/**
	 * Every manifest (leaf) variable of the model must be a variable of the data, with the same
	 * states.
	 */
	static void checkData(BayesNet model, DataSet data) {
		List<Variable> variables = Arrays.asList(data.getVariables());
		for (Variable leaf : model.getLeafVars()) {
			if (!variables.contains(leaf)) {
				for (Variable variable : variables) {
					if (variable.getName().equals(leaf.getName())) {
						throw new IllegalArgumentException(Localizer.localize("GefBase",
								"NotMatch") + " (" + leaf.getName() + ")");
					}
				}
				throw new IllegalArgumentException(Localizer.localize("GefBase",
						"CanNotFindInDataFile") + ": " + leaf.getName());
			}
		}
	}

	/**
	 * The data with one more column for each latent variable: the state of highest posterior
	 * probability given the case (the first such state on a tie). The weights are kept.
	 */
	static DataSet assign(BayesNet model, DataSet data, List<Variable> latents) {
		Variable[] dataVariables = data.getVariables();
		Variable[] variables = Arrays.copyOf(dataVariables, dataVariables.length + latents.size());
		for (int i = 0; i < latents.size(); i++) {
			variables[dataVariables.length + i] = latents.get(i);
		}
		DataSet result = new DataSet(variables);
		Map<Variable, Integer> columns = result.createVariableToIndexMap();

		CliqueTreePropagation ctp = new CliqueTreePropagation(model);
		for (DataSet.DataCase datum : data.getData()) {
			ctp.setEvidence(dataVariables, datum.getStates());
			ctp.propagate();
			int[] states = new int[variables.length];
			for (int i = 0; i < dataVariables.length; i++) {
				states[columns.get(dataVariables[i])] = datum.getStates()[i];
			}
			for (Variable latent : latents) {
				double[] cells = ctp.computeBelief(latent).getCells();
				int best = 0;
				for (int j = 1; j < cells.length; j++) {
					if (cells[j] > cells[best]) {
						best = j;
					}
				}
				states[columns.get(latent)] = best;
			}
			result.addDataCase(states, datum.getWeight());
		}
		return result;
	}
}
