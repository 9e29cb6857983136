/*
 * Shows the posterior distribution of the single selected belief node. The background step finds
 * that node and asks the graph model's clique tree propagation for its belief. done shows the
 * result in a NodePosteriorDialog named after that same node.
 */
package hk.zendeto.cse.lantern.commands;

import hk.zendeto.cse.lantern.presentation.BeliefNodeFig;
import hk.zendeto.cse.lantern.ui.NodePosteriorDialog;

import org.latlab.model.BeliefNode;
import org.latlab.reasoner.CliqueTreePropagation;
import org.latlab.util.Function;
import org.tigris.gef.base.Globals;
import org.tigris.gef.base.SelectionManager;
import org.tigris.gef.util.Localizer;

/**
 * Command for showing probability distribution of a belief node
 */
public class DisplayPosteriorCmd extends Cmd<Function, Void> {

    private static final long serialVersionUID = -8405753034796136625L;

    /**
     * The node whose posterior doInBackground computes, named by done.
     */
    private BeliefNode node;

    public DisplayPosteriorCmd() {
        super("DisplayPosterior");
    }

    @Override
    protected Function doInBackground() {
        node = getSelectedNode();

        CliqueTreePropagation ctp =
                getEditor().getGraphModel().getCtp();

        // The belief is computed for the node's variable rather than for the node object.
        return ctp.computeBelief(node.getVariable());
    }

    @Override
    protected void done(Function posterior) {
        // A null posterior ends here without opening a dialog.
        if (posterior == null) {
            return;
        }

        NodePosteriorDialog dialog = new NodePosteriorDialog(node.getName());
        dialog.setProbabilityTable(node.getName(), posterior);
        dialog.show();
    }

    private BeliefNode getSelectedNode() {
        SelectionManager sm =
                Globals.curEditor().getSelectionManager();

        // Only a selection of exactly one fig that is a BeliefNodeFig is accepted. An empty or
        // larger selection throws with a localized message.
        if (sm.size() == 1 && sm.getFigs().get(0) instanceof BeliefNodeFig) {
            BeliefNodeFig fig = (BeliefNodeFig) sm.getFigs().get(0);
            return fig.getOwner();
        }

        throw new UnsupportedOperationException(Localizer.localize("GefBase",
                "PleaseSelectOneAndOnlyOneBeliefNode"));
    }

}
