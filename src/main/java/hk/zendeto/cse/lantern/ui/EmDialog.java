/*
 * Lets the user pick a data file, set step and restart limits, and re-estimate the parameters of
 * the network open in the current editor with EM. Data is loaded from the path stored on the graph
 * model when the content is built, or through Browse. Each load goes through checkData, which
 * trims the data to the network's variables and synchronizes it. Run EM runs runEM on a worker
 * thread while a progress dialog is shown; the learned tables are copied into the editor's own
 * network, and failures go to ErrorDialog.
 */
package hk.zendeto.cse.lantern.ui;

import hk.zendeto.cse.lantern.Editor;
import hk.zendeto.cse.lantern.util.DataSetLoader;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingWorker;
import javax.swing.filechooser.FileFilter;

import telvolin.graph.AbstractNode;
import org.latlab.learner.EmLearner;
import org.latlab.model.BayesNet;
import org.latlab.model.BeliefNode;
import org.latlab.util.DataSet;
import org.latlab.util.Variable;
import org.tigris.gef.base.Globals;
import org.tigris.gef.util.Localizer;

public class EmDialog extends OptionDialog {
	/**
	 * Replaced on each load before checkData runs; after a successful check it holds only the data
	 * variables found in the model, and it is passed as is to the EM learner.
	 */
	private DataSet data;
	private NumberFormat nf;

	private JTextField _dataTextField;
	private JTextField _maxStepsTextField;
	private JTextField _numRestartsTextField;
	public static int DEFAULT_FullEM_Nrestarts = 300;
	public static int DEFAULT_FullEM_NMaxSteps = 256;


	public EmDialog() {
		super(Localizer.localize("GefBase", "ParameterLearning"));
		nf = NumberFormat.getInstance();
		nf.setMaximumFractionDigits(2);
		create();
	}

	public void create() {
		create(JOptionPane.PLAIN_MESSAGE, JOptionPane.DEFAULT_OPTION);
	}

	/**
	 * Puts the data panel above the parameter panel, then reloads the data file already recorded
	 * on the graph model so the user need not browse again; a failed load is reported and the
	 * dialog still opens with an empty path field.
	 */
	protected Component createContent() {
		JPanel content = new JPanel();
		content.setLayout(new BorderLayout());

		JPanel top = new JPanel();
		top.setLayout(new BorderLayout());
		top.add(createDataPanel(), BorderLayout.NORTH);
		content.add(top, BorderLayout.NORTH);

		content.add(createParameterPanel(), BorderLayout.CENTER);

		// load the data file previously associated with the model
		String filePath = ((Editor) Globals.curEditor()).getGraphModel()
				.getDataFilePath();
		if (filePath != null) {
			try {
				data = new DataSet(DataSetLoader.convert(filePath));
				checkData();
				_dataTextField.setText(filePath);
			} catch (IOException ioe) {
				ErrorDialog.showException(
						null,
						Localizer.localize("GefBase", "Error"),
						new IllegalArgumentException(Localizer.localize("GefBase", "WrongDataFile"), 
								ioe));
			} catch (Exception ee) {
				// checkData may fail after data already points at the new set, so the field is
				// cleared rather than left with data that does not fit the network.
				data = null;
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
	
	/**
	 * save and filters go straight to the inherited askForFile; a null result from it leaves data,
	 * path and graph model untouched.
	 */
	protected ActionListener createBrowseActionListener(
			final JTextField textField, final boolean save,
			final Collection<FileFilter> filters) {
		return new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				String file = askForFile(textField.getText(), save, filters);
				if (file != null) {
					DataSet previous = data;
					try {
						// The path is shown and stored on the graph model only after loading and
						// checkData both succeed. A rejected file leaves the previous data and path.
						data = new DataSet(DataSetLoader.convert(file));
						checkData();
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
						// Needed because data was assigned before checkData threw.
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
	 * Two rows of label, text field and example text; Run EM lands in row 1, column 3 because
	 * gridy is still 1 when it is added. The glue in row 2 carries the only nonzero weightx, so
	 * extra width goes to column 2.
	 */
	private JPanel createParameterPanel() {
		
		JPanel parametersPanel = new JPanel();
		parametersPanel.setBorder(BorderFactory.createTitledBorder(Localizer
				.localize("GefBase", "EMParameters")));
		parametersPanel.setLayout(new GridBagLayout());
	
		GridBagConstraints c = new GridBagConstraints();
		c.anchor = GridBagConstraints.LINE_START;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.insets = UILayout.insets();

		
		JLabel label = new JLabel(Localizer.localize("GefBase", "maxSteps")
				+ ": ");
		_maxStepsTextField = new JTextField(12);
		_maxStepsTextField.setText(Integer.toString(DEFAULT_FullEM_NMaxSteps));
		label.setLabelFor(_maxStepsTextField);
		c.gridx =0;
		c.gridy =0;
		parametersPanel.add(label, c);
		c.gridx = 1;
		parametersPanel.add(_maxStepsTextField, c);
		JLabel maxStepsExample = new JLabel();
		maxStepsExample.setText("(e.g. " + Integer.toString(DEFAULT_FullEM_NMaxSteps) + ")");
		c.gridx = 2;
		parametersPanel.add(maxStepsExample, c);
		

		label = new JLabel(Localizer.localize("GefBase", "numRestarts") + ": ");
		_numRestartsTextField = new JTextField(12);
		_numRestartsTextField.setText(Integer.toString(DEFAULT_FullEM_Nrestarts));
		label.setLabelFor(_numRestartsTextField);
		c.gridy = 1; c.gridx = 0;
		parametersPanel.add(label, c);
		c.gridx = 1;
		parametersPanel.add(_numRestartsTextField, c);
		JLabel restartsExample = new JLabel();
		restartsExample.setText("(e.g. " + Integer.toString(DEFAULT_FullEM_Nrestarts) + ")");
		c.gridx = 2;
		parametersPanel.add(restartsExample, c);		
		
		c.gridx = 3;
		JButton runButton = new JButton(Localizer.localize("GefBase", "RunEM"));
		
		runButton.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e) {
				learnParameters();
			}		
		});
		parametersPanel.add(runButton, c);
		
		
		c.gridy++; c.gridx = 2;
		c.weightx = 1.0;
		parametersPanel.add(Box.createHorizontalGlue(), c);
		
		
		return parametersPanel;
		
		
	}
	
	/**
	 * The worker returns any Throwable as its result instead of throwing it, so the failure is
	 * read back with get() and rethrown into the catch below, which shows it in an ErrorDialog; a
	 * failure of get itself lands there too.
	 */
	private void learnParameters() {
		try {
			final SwingWorker<Throwable, Void> worker = new SwingWorker<Throwable, Void>() {

				@Override
				protected Throwable doInBackground() {
					try {
						runEM();
						return null;
					} catch (Throwable e) {
						return e;
					}
				}

			};

			AnalysisProgressDialog dialog = new AnalysisProgressDialog(null,
					worker);

			Executor executor = Executors.newCachedThreadPool();
			executor.execute(worker);

			dialog.setVisible(true);

			// If setVisible returns before the worker has finished, or the run was cancelled, no
			// result is read and no error is shown.
			if (worker.isDone() && !worker.isCancelled()) {
				Throwable error = worker.get();
				if (error != null) {
					throw error;
				}
			}
		} catch (Throwable e) {
			ErrorDialog.showException(null, Localizer.localize("GefBase",
			"Error"), e);
		}
	}
	
	/**
	 * Runs on the worker thread. Non-numeric text in either field makes parseInt throw
	 * NumberFormatException, which doInBackground returns as the error. Only the step and restart
	 * counts come from the dialog; the escape method, reuse flag and 0.01 threshold are fixed
	 * here. The learned tables are copied into the editor's existing network, and that same object
	 * is refreshed.
	 */
	private void runEM(){
		BayesNet model = ((Editor)Globals.curEditor()).getGraphModel().getNetwork();
		EmLearner emLearner = new EmLearner();
		emLearner.setLocalMaximaEscapeMethod("ChickeringHeckerman");
		emLearner.setMaxNumberOfSteps(Integer.parseInt(_maxStepsTextField.getText()));
		emLearner.setNumberOfRestarts(Integer.parseInt(_numRestartsTextField.getText()));
		emLearner.setReuseFlag(true);
		emLearner.setThreshold(0.01);
		BayesNet model_new = emLearner.em(model, data);
		copyCPT(model_new, model);
		((Editor)Globals.curEditor()).getGraphModel().refreshModel(model, true);
	}
	
	/**
	 * For each node of Dest, finds the source node with the same name and gives Dest the clone()
	 * of its table, so every node name in Dest must also exist in source.
	 */
	private void copyCPT(BayesNet source, BayesNet Dest) {
		for (AbstractNode node : Dest.getNodes()) {
			BeliefNode bNode = (BeliefNode) node;
			bNode.setCpt(source.getNodeByName(bNode.getName()).getCpt().clone());
		}
	}
	/**
	 * Every leaf variable must have an equal variable in the data, otherwise an
	 * UnsupportedOperationException names the first missing one and the caller rejects the file;
	 * internal variables are kept when found and skipped when not. Example: a file of 5 variables
	 * against 3 leaves and 1 internal variable absent from the file gives numVar 3, which is below
	 * 5, so the data is projected onto those 3 before synchronizing.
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
				throw new UnsupportedOperationException("Can not find manifest variable "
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

}
