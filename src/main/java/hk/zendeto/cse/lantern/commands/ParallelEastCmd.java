/*
 * Model Learning: learns a latent tree model from a data file. getInput asks for the data file,
 * the output directory and the algorithm, loads the data and asks for the parameters of the
 * algorithm: EAST (a GEAST search), BI (bridged islands) or TELVOLIN. doInBackground learns on a
 * worker while a progress dialog is shown, writing the models into the output directory, and done
 * opens the final model in a new diagram with the default format and layout.
 */
package hk.zendeto.cse.lantern.commands;

import hk.zendeto.cse.lantern.ui.AnalysisProgressDialog;
import hk.zendeto.cse.lantern.ui.BIParameterDialog;
import hk.zendeto.cse.lantern.ui.EastParameterDialog;
import hk.zendeto.cse.lantern.ui.InputOptionDialog;
import hk.zendeto.cse.lantern.ui.LearnThreeLayerModelDialog;
import hk.zendeto.cse.lantern.ui.TelvoLinParameterDialog;
import hk.zendeto.cse.lantern.ui.UILayout;
import hk.zendeto.cse.lantern.util.DataSetLoader;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingWorker;

import org.latlab.util.DataSet;
import org.latlab.util.TrialVersionLimitException;
import org.tigris.gef.util.Localizer;

import telvolin.data.MixedDataSet;
import telvolin.data.io.hlcm.HlcmParser;
import telvolin.io.bif.BifWriter;
import telvolin.learner.bi.MixedNodeIntroducer;
import telvolin.learner.geast.Geast;
import telvolin.learner.geast.IModelWithScore;
import telvolin.learner.geast.Log;
import telvolin.learner.geast.context.Context;
import telvolin.learner.geast.operators.SearchOperator;
import telvolin.learner.geast.operators.StateIntroducer;
import telvolin.learner.geast.procedures.AdjustProcedure;
import telvolin.learner.geast.procedures.ExpandProcedure;
import telvolin.learner.geast.procedures.Procedure;
import telvolin.learner.geast.procedures.SimplifyProcedure;
import telvolin.learner.ltm3.Ltm3Semi_public;
import telvolin.learner.ltm3.Prototype;
import telvolin.learner.ltm3.SiblingCluster;
import telvolin.learner.ltm3.TELVOLIN;
import telvolin.model.Gltm;
import telvolin.util.Variable;

/**
 * The command to learn a latent tree model from data.
 */
public class ParallelEastCmd extends Cmd<Boolean, Void> {

	private static final long serialVersionUID = 3307651941180052270L;

	static final String EAST = "EAST";
	static final String BI = "BI";
	static final String TELVOLIN_ALGORITHM = "TELVOLIN";
	static final String[] ALGORITHMS = { EAST, BI, TELVOLIN_ALGORITHM };

	private final JFrame _parent;

	/** The choices of getInput, read by the learning. */
	String _algorithm;
	String _dataPath;
	String _outputDirectory;
	DataSet _data;

	/** EAST: the local EM steps of the screening and of the evaluation of candidates. */
	int _screening;
	int _evaluation;
	/** EAST and BI: EM over all parameters. */
	int _emRestarts;
	int _emMaxSteps;
	double _emThreshold;
	/** BI and TELVOLIN: the threshold of the unidimensionality test. */
	double _udThreshold;
	/** TELVOLIN: "AIC" or "BIC". */
	String _aicOrBic;

	private String _finalModelFile;

	/**
	 * @param parent
	 *            the owner of the progress dialog, or null
	 */
	public ParallelEastCmd(JFrame parent) {
		super(Localizer.localize("GefBase", "LearnLtm") + "...");
		_parent = parent;
	}

	@Override
	protected boolean getInput() {
		AlgorithmDialog dialog = new AlgorithmDialog(getEditor().getGraphModel()
				.getDataFilePath());
		if (!dialog.show()) {
			return false;
		}
		_algorithm = dialog.getAlgorithm();
		_dataPath = dialog.getDataPath();
		_outputDirectory = dialog.getOutputDirectory();

		try {
			_data = loadData(_dataPath);

			if (EAST.equals(_algorithm)) {
				EastParameterDialog east = new EastParameterDialog();
				if (!east.show()) {
					return false;
				}
				_screening = east.getScreeningParameter();
				_evaluation = east.getEvaluationParameter();
				_emRestarts = east.getEMrestartsParameter();
				_emMaxSteps = east.getEMmaxStepsParameter();
				_emThreshold = east.getEMthresholdParameter();
			} else if (BI.equals(_algorithm)) {
				BIParameterDialog bi = new BIParameterDialog((int) _data.getTotalWeight());
				if (!bi.show()) {
					return false;
				}
				_emRestarts = bi.getEmNumRestarts();
				_emMaxSteps = bi.getEmMaxSteps();
				_emThreshold = bi.getEmThreshold();
				_udThreshold = bi.getUDThreshold();
			} else {
				TelvoLinParameterDialog telvolin = new TelvoLinParameterDialog();
				if (!telvolin.show()) {
					return false;
				}
				_udThreshold = telvolin.getUDthresholdParameter();
				_aicOrBic = telvolin.getAicORBicParameter();
			}
		} catch (Throwable e) {
			RuntimeException translated = translate(e);
			if (translated != null) {
				throw translated;
			}
			showException(Localizer.localize("GefBase", "Error"), e);
			return false;
		}
		return true;
	}

	/**
	 * Learns on a worker while a progress dialog is shown.
	 * 
	 * @return true if the learning ended without error or cancellation
	 */
	@Override
	protected Boolean doInBackground() {
		try {
			SwingWorker<Throwable, Void> task = new SwingWorker<Throwable, Void>() {
				@Override
				protected Throwable doInBackground() {
					try {
						_finalModelFile = learn();
					} catch (Throwable error) {
						return error;
					}
					return null;
				}
			};

			AnalysisProgressDialog dialog = new AnalysisProgressDialog(_parent, task);
			Executor executor = Executors.newCachedThreadPool();
			executor.execute(task);
			if (!task.isDone()) {
				dialog.setVisible(true);
			}

			if (task.isDone() && !task.isCancelled()) {
				Throwable error = task.get();
				if (error != null)
					throw error;
				return true;
			}
		} catch (Throwable e) {
			RuntimeException translated = translate(e);
			if (translated != null) {
				throw translated;
			}
			showException(Localizer.localize("GefBase", "Error"), e);
		}
		return false;
	}

	/**
	 * Opens the final model in a new diagram, with the data file kept, and lays it out.
	 */
	@Override
	protected void done(Boolean succeed) {
		if (succeed != null && succeed) {
			DocumentOpenCmd loadCmd = new DocumentOpenCmd();
			loadCmd.setFilename(_finalModelFile);
			loadCmd.done(null);
			getEditor().getGraphModel().setDataFilePath(_dataPath);

			DefaultFormatAndLayoutCmd layoutCmd = new DefaultFormatAndLayoutCmd();
			layoutCmd.doIt();
		}
	}

	/**
	 * The error as the other learning commands report it, or null for an error shown as it is.
	 */
	private static RuntimeException translate(Throwable e) {
		if (e instanceof NumberFormatException) {
			return new IllegalArgumentException(Localizer.localize("GefBase",
					"WrongIntputFormat"), e);
		} else if (e instanceof FileNotFoundException) {
			return new IllegalArgumentException(Localizer.localize("GefBase",
					"DataNotFound"), e);
		} else if (e instanceof UnsupportedOperationException) {
			return new IllegalArgumentException(Localizer.localize("GefBase",
					"UnsupportedDataFormat"), e);
		} else if (e instanceof TrialVersionLimitException) {
			return new TrialVersionLimitException(String.format(Localizer
					.localize("GefBase", "TrialLimitReached"), 50));
		} else if (e instanceof OutOfMemoryError) {
			return new RuntimeException(Localizer.localize("GefBase",
					"OutOfMemory"), e);
		}
		return null;
	}

	/**
	 * Reads the data file; more variables than the free version handles are refused with the
	 * limit's message.
	 */
	static DataSet loadData(String path) throws IOException {
		try {
			return DataSetLoader.load(path);
		} catch (TrialVersionLimitException e) {
			throw translate(e);
		}
	}

	/**
	 * Runs the chosen algorithm on the data and writes its models into the output directory.
	 * 
	 * @return the path of the final model
	 */
	String learn() throws Exception {
		new File(_outputDirectory).mkdirs();

		if (TELVOLIN_ALGORITHM.equals(_algorithm)) {
			TELVOLIN telvolin = new TELVOLIN(_outputDirectory);
			telvolin.setParameters(_udThreshold, _aicOrBic);
			return telvolin.learn(_data);
		}

		Context.Settings settings = new Context.Settings();
		settings.restarts = _emRestarts;
		settings.maxSteps = _emMaxSteps;
		settings.threshold = _emThreshold;
		if (EAST.equals(_algorithm)) {
			settings.screeningSteps = _screening;
			settings.evaluationSteps = _evaluation;
		}
		Context context = new Context(Runtime.getRuntime().availableProcessors(),
				convertData(_data), new Log(_outputDirectory, null), settings);

		Log log = context.log();
		try {
			log.start();
			log.writeStartTag(_algorithm, String.format("startTime='%s'",
					Log.LOG_DATE_FORMAT.format(log.startTime())));
			log.writeDataElement(context.data());
			context.writeSettingsXml(log.writer());

			IModelWithScore model = EAST.equals(_algorithm) ? learnEast(context)
					: new BridgedIslands(context, _udThreshold).learn();
			log.writeElementWithEstimationToFile("final", model, "final", false);

			String file = _outputDirectory + File.separator
					+ String.format("M.%s.bif", _algorithm);
			BifWriter.write(new FileOutputStream(file), model);
			return file;
		} finally {
			if (context.executor() != null) {
				context.executor().shutdown();
			}
			log.writeEndTag(_algorithm);
			log.close();
		}
	}

	/**
	 * EAST: from a latent class model, GEAST expands (new states, new latent nodes), adjusts
	 * (node relocation) and simplifies (node and state deletion) while the BIC score improves.
	 */
	private static IModelWithScore learnEast(Context context) {
		List<SearchOperator> expansion = Arrays.<SearchOperator> asList(
				new StateIntroducer(context, true), new MixedNodeIntroducer(context, true));
		Procedure[] procedures = { new ExpandProcedure(context, expansion),
				new AdjustProcedure(context, true), new SimplifyProcedure(context, false, true) };
		Gltm initial = Gltm.constructLocalIndependenceModel(new HashSet<Variable>(context
				.data().variables()));
		return new Geast(context, procedures).learnSubRoutine(context.estimationEm().estimate(
				initial));
	}

	/**
	 * Converts the data as TELVOLIN does: written as HLCM text and parsed back.
	 */
	private static MixedDataSet convertData(DataSet data) throws Exception {
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		PrintWriter writer = new PrintWriter(new OutputStreamWriter(output, "UTF-8"));
		data.save(writer);
		writer.flush();
		return new HlcmParser(new ByteArrayInputStream(output.toByteArray())).parse();
	}

	/**
	 * Bridged islands: the variables are split into islands (sibling clusters that pass the
	 * unidimensionality test, each with a latent class model), and the islands are bridged under a
	 * new root, a lone variable hanging from the root directly.
	 */
	private static class BridgedIslands extends Ltm3Semi_public {
		BridgedIslands(Context context, double threshold) {
			super(context, threshold, 0, false);
		}

		@Override
		public IModelWithScore learn() {
			List<SiblingCluster> islands = findSiblingClusters(context.data().variables());
			if (islands.size() == 1) {
				current = context.estimationEm().estimate(islands.get(0).submodel);
				return current;
			}

			List<Variable> lone = new ArrayList<Variable>();
			for (SiblingCluster island : islands) {
				if (island.leaves.size() == 1) {
					lone.addAll(island.leaves);
				}
			}
			current = adjustRootCardinality(estimate(link(new Prototype(lone, islands)), true));
			return current;
		}
	}

	/**
	 * Asks for the algorithm, the data file and the output directory.
	 */
	private static class AlgorithmDialog extends InputOptionDialog {
		private final String _initialDataPath;
		private JTextField _dataTextField;
		private JTextField _outputTextField;
		private JComboBox<String> _algorithmBox;

		AlgorithmDialog(String dataPath) {
			super(Localizer.localize("GefBase", "LearnLtm"));
			_initialDataPath = dataPath;
		}

		@Override
		protected Component createContent() {
			JPanel panel = new JPanel(new GridBagLayout());
			GridBagConstraints c = new GridBagConstraints();
			c.anchor = GridBagConstraints.LINE_START;
			c.insets = UILayout.insets();

			_algorithmBox = new JComboBox<String>(ALGORITHMS);
			_dataTextField = new JTextField(_initialDataPath,
					UILayout.FILENAME_TEXTFIELD_WIDTH);
			_outputTextField = new JTextField(LearnThreeLayerModelDialog.defaultOutputDirectory(
					_initialDataPath, "LearnLtm"), UILayout.FILENAME_TEXTFIELD_WIDTH);

			panel.add(new JLabel(Localizer.localize("GefBase", "Algorithms").trim() + ": "), c);
			c.gridx = 1;
			panel.add(_algorithmBox, c);
			LearnThreeLayerModelDialog.addFileRow(panel, c, 1, Localizer.localize("GefBase",
					"File"), _dataTextField, createBrowseActionListener(_dataTextField, false, null));
			LearnThreeLayerModelDialog.addFileRow(panel, c, 2, Localizer.localize("GefBase",
					"OutputPath"), _outputTextField, LearnThreeLayerModelDialog
					.createDirectoryActionListener(this, _outputTextField));

			JPanel content = new JPanel();
			content.setBorder(BorderFactory.createTitledBorder(Localizer.localize("GefBase",
					"SelectAlgorithms")));
			content.add(panel);
			return content;
		}

		String getAlgorithm() {
			return (String) _algorithmBox.getSelectedItem();
		}

		String getDataPath() {
			return _dataTextField.getText().trim();
		}

		String getOutputDirectory() {
			return _outputTextField.getText().trim();
		}
	}
}
