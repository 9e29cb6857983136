/*
 * Builds a reduced data set from one the user picks. For each data case it infers the most
 * probable state of the selected belief node and drops the cases whose most probable state equals
 * the state chosen in the dialog. getInput checks the network and shows the dialog, doInBackground
 * filters the cases into the data field, and done asks the dialog to save the result.
 */
package hk.zendeto.cse.lantern.commands;

import hk.zendeto.cse.lantern.Editor;
import hk.zendeto.cse.lantern.presentation.BeliefNodeFig;
import hk.zendeto.cse.lantern.ui.SplitDataDialog;

import telvolin.graph.TreeChecker;
import org.latlab.model.BayesNet;
import org.latlab.model.BeliefNode;
import org.latlab.reasoner.CliqueTreePropagation;
import org.latlab.util.DataSet;
import org.latlab.util.Function;
import org.latlab.util.Variable;
import org.tigris.gef.base.Globals;
import org.tigris.gef.util.Localizer;

public class SplitDatasetCmd extends Cmd<Boolean, Void> {
    private static final long serialVersionUID = 3708585831911433810L;

    private SplitDataDialog dialog;
    private BayesNet model;
    private DataSet data;

    public SplitDatasetCmd() {
        super(Localizer.localize("GefBase", "SplitData"));
    }

    private BeliefNodeFig getSelectedFig() {
        // Takes the first selected figure and casts it, so a belief node figure must be the first
        // item in the selection.
        return (BeliefNodeFig) getEditor().getSelectionManager().getFigs().get(0);
    }

    @Override
    protected boolean getInput() {
        model = ((Editor) Globals.curEditor()).getGraphModel().getNetwork();
        // Only networks that pass TreeChecker.isBayesNet are accepted.
        if (TreeChecker.isBayesNet(model) == false) {
            throw new UnsupportedOperationException(Localizer.localize("GefBase", "NoTreeModel"));
        }
        dialog = new SplitDataDialog(null);
        dialog.create();
        // Returns whether the user confirmed the dialog; cancelling ends the command here.
        return dialog.show();
    }

    @Override
    protected Boolean doInBackground() {

        String state = dialog.getSelectedState();
        DataSet data = dialog.getDataSet();

        if (data == null) {
            throw new UnsupportedOperationException(Localizer.localize("GefBase", "DataNotFound"));
        } else {
            Variable[] vars = data.getVariables();
            BeliefNode node = getSelectedFig().getOwner();
            DataSet newDataSet = new DataSet(vars);
            for (DataSet.DataCase datum : data.getData()) {
                // A fresh propagation for each case, with that case's states as evidence, gives
                // the selected node's posterior for that case alone.
                CliqueTreePropagation ctp = new CliqueTreePropagation(model);
                ctp.setEvidence(vars, datum.getStates());
                ctp.propagate();
                Function postDist = ctp.computeBelief(node.getVariable());
                // most probable state of the selected node for this case
                double cell = 0;
                int assign = 0;
                // The strict greater-than keeps the lowest index among tied maxima; for cells
                // {0.2, 0.5, 0.3}, assign becomes 1.
                for (int j = 0; j < postDist.getDomainSize(); j++) {
                    if (postDist.getCells()[j] > cell) {
                        cell = postDist.getCells()[j];
                        assign = j;
                    }
                }
                // Kept cases are those whose most probable state differs from the chosen one; they
                // keep their original weights.
                if (assign != node.getVariable().indexOf(state)) {
                    newDataSet.addDataCase(datum.getStates(), datum.getWeight());
                }

            }
            this.data = newDataSet;
        }

        return true;
    }

    @Override
    protected void done(Boolean succeed) {
        // A null result is treated as failure, so the file is saved only after the filtering
        // returned true.
        if (succeed != null && succeed) {
            dialog.saveAs(data);
        }
    }

}
