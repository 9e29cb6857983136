/*
 * Scores the network open in the current editor against a data file. Data is loaded from the path
 * stored on the graph model when the content is built, or through Browse, and each load goes
 * through checkData, which trims the data to the network's variables and synchronizes it. The
 * score type box stays disabled until a load succeeds. Choosing a type, including the BIC choice
 * made after each load, runs ScoreCalculator on the current network and data and shows the result.
 */
package hk.zendeto.cse.lantern.ui;

import hk.zendeto.cse.lantern.Editor;
import hk.zendeto.cse.lantern.util.DataSetLoader;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.filechooser.FileFilter;

import org.latlab.model.BayesNet;
import org.latlab.util.DataSet;
import org.latlab.util.ScoreCalculator;
import org.latlab.util.Variable;
import org.tigris.gef.base.Globals;
import org.tigris.gef.util.Localizer;

public class EvaluateModelDialog extends OptionDialog {
	/**
	 * Assigned by each load before checkData runs; after a successful check it holds only the
	 * variables found in the model, and the combo box listener scores against it.
	 */
	private DataSet data;
	/**
	 * At most two fraction digits in the default locale, e.g. -1234.5678 is shown as -1,234.57 in
	 * an English locale.
	 */
	private NumberFormat nf;

	private JTextField scoreField;
	private JComboBox scoreTypeBox;
	private JTextField _dataTextField;

	public EvaluateModelDialog() {
		super(Localizer.localize("GefBase", "EvaluateModel"));
		nf = NumberFormat.getInstance();
		nf.setMaximumFractionDigits(2);
		create();
	}

	public void create() {
		create(JOptionPane.PLAIN_MESSAGE, JOptionPane.DEFAULT_OPTION);
	}

	protected Component createContent() {
		JPanel content = new JPanel();
		content.setLayout(new BorderLayout());

		JPanel top = new JPanel();
		top.setLayout(new BorderLayout());
		top.add(createDataPanel(), BorderLayout.NORTH);
		top.add(createEvaluationPanel(), BorderLayout.CENTER);
		content.add(top, BorderLayout.NORTH);

		// Enabled only after a successful load, so no score type can be chosen before data is in
		// place.
		scoreTypeBox.setEnabled(false);

		// load the data file previously associated with the model
		String filePath = ((Editor) Globals.curEditor()).getGraphModel()
				.getDataFilePath();
		if (filePath != null) {
			try {
				data = new DataSet(DataSetLoader.convert(filePath));
				checkData();
				_dataTextField.setText(filePath);
				// setSelectedItem fires the box's action listener, so the BIC score is computed
				// and shown here; checkData must run first so the score uses the trimmed,
				// synchronized data.
				scoreTypeBox.setSelectedItem("BIC");
				scoreTypeBox.setEnabled(true);
			} catch (IOException ioe) {
				ErrorDialog.showException(
						null,
						Localizer.localize("GefBase", "Error"),
						new IllegalArgumentException(Localizer.localize("GefBase", "WrongDataFile"), 
								ioe));
			} catch (Exception ee) {
				ErrorDialog.showException(
						null,
						Localizer.localize("GefBase", "Error"),
						new IllegalArgumentException(Localizer.localize("GefBase", "WrongDataFile"),ee));
			}
		}

		return content;
	}

	private JPanel createDataPanel() {
		JPanel content = new JPanel(new GridBagLayout());
		content.setBorder(BorderFactory.createTitledBorder(Localizer
				.localize("GefBase", "Data")));

		GridBagConstraints c = new GridBagConstraints();
		c.anchor = GridBagConstraints.LINE_START;
		c.insets = UILayout.insets();
		c.gridx = 0;
		c.gridy = 0;

		JLabel label = new JLabel(Localizer.localize("GefBase", "File") + ": ");
		content.add(label, c);

		c.gridx++;
		_dataTextField = new JTextField(40);
		_dataTextField.setEditable(false);
		label.setLabelFor(_dataTextField);
		content.add(_dataTextField, c);

		c.gridx++;
		JButton browse = new JButton(Localizer.localize("GefBase", "Browse")
				+ "...");
		browse.addActionListener(createBrowseActionListener(_dataTextField,
				false, null));
		content.add(browse, c);

		return content;
	}

	protected ActionListener createBrowseActionListener(
			final JTextField textField, final boolean save,
			final Collection<FileFilter> filters) {
		return new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				String file = askForFile(textField.getText(), save, filters);
				if (file != null) {
					DataSet previous = data;
					try {
						// The order matches the startup load: the path is shown and saved to the
						// graph model only after loading and checking succeed. A rejected file
						// leaves the previous data, path and score.
						data = new DataSet(DataSetLoader.convert(file));
						checkData();
						scoreTypeBox.setSelectedItem("BIC");
						scoreTypeBox.setEnabled(true);
						textField.setText(file);
						((Editor) Globals.curEditor()).getGraphModel()
								.setDataFilePath(file);
					} catch (IOException ioe) {
						ErrorDialog.showException(
								null,
								Localizer.localize("GefBase", "Error"),
								new IllegalArgumentException(Localizer
										.localize("GefBase", "WrongDataFile"), ioe));
					} catch (Exception ee) {
						// data was assigned before checkData threw, so the earlier checked set is
						// restored for later score requests.
						data = previous;
						ErrorDialog.showException(
								null,
								Localizer.localize("GefBase", "Error"),
								new IllegalArgumentException(ee
										.getMessage(), ee));
					}
				}
			}
		};
	}
	/**
	 * Each leaf variable must appear in the data, or an UnsupportedOperationException names the
	 * first missing one; internal variables are kept when found. Example: 6 data variables
	 * matching 4 leaves and 1 internal variable give numVar 5, which is below 6, so one variable
	 * is projected away before synchronizing.
	 */
	public void checkData() {

		BayesNet model = ((Editor) Globals.curEditor()).getGraphModel()
				.getNetwork();
		Set<Variable> leafVar = model.getLeafVars();
		Set<Variable> InternalVar = model.getInternalVars();
		Set<Variable> all = new HashSet<Variable>();
		ArrayList<Variable> smallData = new ArrayList<Variable>();

		// number of data variables that appear in the model
		int numVar = 0;

		for (int nVar = 0; nVar < data.getDimension(); nVar++)
			all.add(data.getVariables()[nVar]);
		for (Variable var : leafVar) {
			boolean flag = false;
			for (Variable z : all) {
				if (z.equals(var)) {
					smallData.add(z);
					flag = true;
					numVar++;
					break;
				}
			}
			if (flag == false) {
				throw new UnsupportedOperationException(
						"Can not find manifest variable "
								+ var.getName()
								+ " in data file. Or the states name of this variable in the data file are different. Please check!");
			}
		}

		for (Variable var : InternalVar) {
			for (Variable z : all) {
				if (z.equals(var)) {
					smallData.add(z);
					numVar++;
					break;
				}
			}
		}

		// If data file contains variables not present in the Bayes net, remove
		// them.
		if (numVar < all.size()) {
			data = data.project(smallData);
		}

		data = data.synchronize(model);
	}

	/**
	 * Two equal cells with 5-pixel gaps: the type box with its label and the read-only score
	 * field. The listener reads the network from the current editor at each event, so a new
	 * selection scores the network as it stands then.
	 */
	protected Component createEvaluationPanel() {
		JPanel content = new JPanel();
		content.setLayout(new GridLayout(1, 2, 5, 5));
		content.setBorder(BorderFactory.createTitledBorder(Localizer
				.localize("GefBase", "Evaluation")));

		JLabel label = new JLabel(Localizer.localize("GefBase", "ScoreType")
				+ ": ");
		scoreTypeBox = new JComboBox<String>(ScoreCalculator.getAvailableScores());
		scoreTypeBox.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				JComboBox comboBox = (JComboBox) e.getSource();
				String scoreType = (String) comboBox.getSelectedItem();
				BayesNet net = ((Editor) Globals.curEditor()).getGraphModel()
						.getNetwork();
				double score = ScoreCalculator.computeScore(net, data, scoreType);
				scoreField.setText(nf.format(score));
			}
		});
		label.setLabelFor(scoreTypeBox);

		JPanel scoreTypeComp = new JPanel();
		scoreTypeComp.add(label);
		scoreTypeComp.add(scoreTypeBox);

		label = new JLabel(Localizer.localize("GefBase", "Score") + ": ");
		scoreField = new JTextField(15);
		scoreField.setEditable(false);
		label.setLabelFor(scoreField);

		JPanel scoreComp = new JPanel();
		scoreComp.add(label);
		scoreComp.add(scoreField);

		content.add(scoreTypeComp);
		content.add(scoreComp);

		return content;
	}
}
