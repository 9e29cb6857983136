/*
 * Runs a hard assignment on the loaded dataset through HardAssignmentDialog. getInput first
 * requires the current network to pass TreeChecker.isBayesNet, then shows the dialog and keeps it
 * in _dialog for the background step. doInBackground ends with false when no data file is
 * attached. Otherwise it runs the dialog's doHardAssignment on a separate worker thread behind an
 * AnalysisProgressDialog, and returns true only if that worker is finished and not cancelled.
 */
package hk.zendeto.cse.lantern.commands;

import hk.zendeto.cse.lantern.Editor;
import hk.zendeto.cse.lantern.ui.AnalysisProgressDialog;
import hk.zendeto.cse.lantern.ui.HardAssignmentDialog;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.swing.SwingWorker;

import telvolin.graph.TreeChecker;
import org.latlab.model.BayesNet;
import org.tigris.gef.base.Globals;
import org.tigris.gef.util.Localizer;

/**
 * Command for performing hard assignments on a dataset.
 *
 */
public class DataHardAssignmentCmd extends Cmd<Boolean, Void> {

    /**
     * ID used for serialization.
     */
    private static final long serialVersionUID = -4480354519954176015L;

    /**
     * Created in getInput and used later by doInBackground and its worker, so getInput must run
     * first.
     */
    private HardAssignmentDialog _dialog;

    public DataHardAssignmentCmd() {
        super(Localizer.localize("GefBase", "HardAssignment"));
    }

    @Override
    protected boolean getInput() {
        BayesNet model =
                ((Editor) Globals.curEditor()).getGraphModel().getNetwork();

        if (!TreeChecker.isBayesNet(model)) {
            throw new UnsupportedOperationException(Localizer.localize(
                    "GefBase", "NoTreeModel"));
        }

        _dialog = new HardAssignmentDialog();
        _dialog.create();
        return _dialog.show();
    }

    @Override
    protected Boolean doInBackground() {
        // With no data file path the command returns false before any thread or progress dialog is
        // created.
        if (((Editor) Globals.curEditor()).getGraphModel().getDataFilePath() == null) {
            return false;
        }

        try {
            SwingWorker<Throwable, Void> hardAssignmentTask =
                    new SwingWorker<Throwable, Void>() {

                        @Override
                        protected Throwable doInBackground() {
                            // An exception from the assignment is passed back as the result, to
                            // be rethrown below and shown; null means success.
                            try {
                                _dialog.doHardAssignment();
                            } catch (Exception e) {
                                return e;
                            }
                            return null;
                        }
                    };

            AnalysisProgressDialog progressDialog =
                    new AnalysisProgressDialog(null, hardAssignmentTask);

            // A fresh cached thread pool runs the one worker, and the progress dialog is given the
            // same worker instance.
            ExecutorService executor = Executors.newCachedThreadPool();
            executor.execute(hardAssignmentTask);
            executor.shutdown();

            progressDialog.setVisible(true);

            // The result is read only if, when setVisible returns, the worker is done and was not
            // cancelled; any other state falls through to false.
            if (hardAssignmentTask.isDone()
                    && !hardAssignmentTask.isCancelled()) {

                Throwable error = hardAssignmentTask.get();
                if (error != null) {
                    throw error;
                }

                return true;
            }

        } catch (Throwable e) {
            // Any throwable from get or the rethrow is shown through showException, and the method
            // then returns false.
            showException(Localizer.localize("GefBase", "Error"), e);
        }

        return false;
    }
}
