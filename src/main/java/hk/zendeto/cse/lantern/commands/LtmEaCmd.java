/*
 * Runs an LTM-EA model search that starts from the current network, then loads the model the
 * search produces. getInput shows a settings dialog for the data source, the search front width
 * and the output directory. doInBackground empties and recreates the output directory, configures
 * an LtmEaLearner, and runs learn() on a SwingWorker while a progress dialog is shown. When the
 * search finished without cancellation or error, done opens the learner's final model file and
 * applies the default format and layout.
 */
package hk.zendeto.cse.lantern.commands;

import hk.zendeto.cse.lantern.ui.AnalysisProgressDialog;
import hk.zendeto.cse.lantern.ui.LtmEaSettingDialog;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.swing.JFrame;
import javax.swing.SwingWorker;

import org.latlab.learner.LtmEaLearner;
import org.latlab.model.BayesNet;
import org.latlab.util.DataSet;
import org.tigris.gef.util.Localizer;

/**
 * Creates a command to do model search through LTM-EA.
 */
public class LtmEaCmd extends Cmd<Boolean, Void> {
	private static final long serialVersionUID = 723650667017676936L;
	private JFrame _parent;
	private LtmEaSettingDialog _dialog;
	private LtmEaLearner _learner;

	public LtmEaCmd(JFrame parent) {
		super(Localizer.localize("GefBase", "AddEdge") + "...");
		_parent = parent;
	}

	@Override
	protected boolean getInput() {
		// The dialog is created without an owner, and the result of its show call becomes the
		// command's input result.
		_dialog = new LtmEaSettingDialog(null);
		_dialog.create();
		return _dialog.show();
	}

	@Override
	protected Boolean doInBackground() {
		try {
			BayesNet model = getEditor().getGraphModel().getNetwork();
			
			if (model.getNumberOfNodes() == 0)
				throw new IllegalArgumentException(
						Localizer.localize("GefBase", "NoModelToAddEdge"));
			
			// A network with exactly one internal variable returns null without running any
			// search; done treats null like failure and loads nothing.
			if(model.getInternalVars().size()==1)
				return null;

			DataSet data = new DataSet(_dialog.getDataStream());
			int searchFrontWidth = _dialog.getEvaluationParameter();
			String outputDir = _dialog.getOutputDirectory();
			
			File outputDirFile = new File(outputDir);
			// Everything under the output directory is deleted recursively before each run, then
			// only the top directory is recreated.
			deleteDirectory(outputDirFile);
			outputDirFile.mkdir();

			_learner = new LtmEaLearner();
			_learner.setInitialModel(model);
			_learner.setData(data);
			_learner.setSearchFrontWidth(searchFrontWidth);
			_learner.setOutputDirectory(outputDir);

			// The learner's exception is returned as the worker's result rather than thrown, so it
			// can be rethrown on this thread and pass through the same catch clauses.
			SwingWorker<Throwable, Void> task = new SwingWorker<Throwable, Void>() {
				@Override
				protected Throwable doInBackground() {
					try {
						_learner.learn();
					} catch (Throwable error) {
						return error;
					}

					return null;
				}
			};

			AnalysisProgressDialog dialog = new AnalysisProgressDialog(_parent,
					task);
			// A new cached thread pool is created for each run.
			ExecutorService executor = Executors.newCachedThreadPool();
			executor.execute(task);
			// Its thread ends once the task has run.
			executor.shutdown();
			dialog.setVisible(true);

			// If the dialog closes while the task is still running, or after it was cancelled, the
			// method falls through and returns false.
			if (task.isDone() && !task.isCancelled()) {
				Throwable ex = task.get();
				// Rethrowing inside the try maps learner failures. For example, a
				// FileNotFoundException becomes an IllegalArgumentException with the DataNotFound
				// message.
				if (ex != null)
					throw ex;
				return true;
			}
		} catch (NumberFormatException nfe) {
			throw new IllegalArgumentException(Localizer.localize("GefBase",
					"WrongIntputFormat"), nfe);

		} catch (FileNotFoundException fnfe) {
			throw new IllegalArgumentException(Localizer.localize("GefBase",
					"DataNotFound"), fnfe);
		} catch (UnsupportedOperationException uoe) {
			throw new IllegalArgumentException(Localizer.localize("GefBase",
					"UnsupportedDataFormat"), uoe);
		} catch (OutOfMemoryError e) {
			throw new RuntimeException(Localizer.localize("GefBase",
					"OutOfMemory"), e);
		} catch (Throwable e) {
			// Any other failure is shown through showException and the method returns false. This
			// includes the empty-network check above, since a plain IllegalArgumentException
			// matches none of the earlier clauses.
			showException(Localizer.localize("GefBase", "Error"), e);
		}
		return false;
	}

	@Override
	protected void done(Boolean succeed) {
		if (succeed != null && succeed) {
			DocumentOpenCmd loadCmd = new DocumentOpenCmd();
			// The final model is read by calling done directly on a fresh DocumentOpenCmd,
			// bypassing that command's own input and background steps, and then the default layout
			// command runs.
			loadCmd.setFilename(_learner.getFinalModelFile());
			loadCmd.done(null);

			DefaultFormatAndLayoutCmd layoutCmd = new DefaultFormatAndLayoutCmd();
			layoutCmd.doIt();
		}
	}

	private void deleteDirectory(File dir) {
		if(dir.exists()){
			for (File file : dir.listFiles()) {
				if (file.isDirectory())
					deleteDirectory(file);
				else
					file.delete();
			}
			dir.delete();
		}
	}
}
