/*
 * Deletes the selected belief-node figs and the back-end nodes they own. Each selected fig's owner
 * is first removed from the BayesNetGraphModel. SelectionManager.deleteFromModel then removes the
 * figs, and the selection is cleared.
 */
package hk.zendeto.cse.lantern.commands;

import hk.zendeto.cse.lantern.model.BayesNetGraphModel;
import hk.zendeto.cse.lantern.presentation.BeliefNodeFig;

import java.awt.event.ActionEvent;

import org.tigris.gef.base.DeleteFromModelAction;
import org.tigris.gef.base.Editor;
import org.tigris.gef.base.Globals;
import org.tigris.gef.base.SelectionManager;
import org.tigris.gef.util.Localizer;

/**
 * Class to delete the belief node. It is different from common deletion
 * operation because belief nodes deletion needs to physically delete the back
 * end model object of the selected nodes.
 * 
 */
public class DeleteBeliefNodeCmd extends DeleteFromModelAction {

    private static final long serialVersionUID = -4051549237883971625L;

    /**
     * Initialize.
     */
    public DeleteBeliefNodeCmd() {
        super(Localizer.localize("GefBase", "DeleteNode"), true);
    }

    @Override
    /**
     * Check the selected elements when perform the deletion.
     */
    public void actionPerformed(ActionEvent e) {
        Editor editor = Globals.curEditor();
        BayesNetGraphModel model = (BayesNetGraphModel) editor.getGraphModel();
        SelectionManager sm = editor.getSelectionManager();

        // Every selected fig is cast to BeliefNodeFig, so the selection must hold only belief
        // nodes or the cast throws. This loop has to run while the figs are still selected, before
        // deleteFromModel.
        for (Object fig : sm.getFigs()) {
            BeliefNodeFig selectedNode = (BeliefNodeFig) fig;
            model.deleteNode(selectedNode.getOwner());
        }

        sm.deleteFromModel();
        sm.deselectAll();
    }
}
