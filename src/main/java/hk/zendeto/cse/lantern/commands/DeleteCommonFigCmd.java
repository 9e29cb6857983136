/*
 * Deletes a mixed selection of dependency edges and belief nodes. The back-end owner of each is
 * removed from the BayesNetGraphModel first. SelectionManager.deleteFromModel then removes the
 * figs, and the selection is cleared.
 */
package hk.zendeto.cse.lantern.commands;

import hk.zendeto.cse.lantern.model.BayesNetGraphModel;
import hk.zendeto.cse.lantern.presentation.BeliefNodeFig;
import hk.zendeto.cse.lantern.presentation.DependencyEdgeFig;

import java.awt.event.ActionEvent;

import telvolin.graph.Edge;
import org.tigris.gef.base.DeleteFromModelAction;
import org.tigris.gef.base.Editor;
import org.tigris.gef.base.Globals;
import org.tigris.gef.base.SelectionManager;

/**
 * Mostly it is similar as the DeleteEdgeCmd. However, in order to keep the
 * behavior the same as the original, there are one more condition
 * {@link #actionPerformed(ActionEvent)} than {@code DeleteEdgeCmd}.
 * 
 */
public class DeleteCommonFigCmd extends DeleteFromModelAction {

    private static final long serialVersionUID = 1L;

    public DeleteCommonFigCmd() {
        super("Delete All", true);
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        Editor editor = Globals.curEditor();
        BayesNetGraphModel model = (BayesNetGraphModel) editor.getGraphModel();
        SelectionManager sm = editor.getSelectionManager();

        // Classes are compared exactly, so subclasses of either fig type and all other figs get no
        // back-end deletion here. deleteFromModel is still called for the whole selection.
        for (Object fig : sm.getFigs()) {
            if (fig.getClass() == DependencyEdgeFig.class) {
                DependencyEdgeFig selectedEdge = (DependencyEdgeFig) fig;
                // Edge owners are cast to Edge before deletion; node owners are passed as getOwner
                // returns them.
                model.deleteEdge((Edge) selectedEdge.getOwner());
            } else if (fig.getClass() == BeliefNodeFig.class) {
                BeliefNodeFig selectedNode = (BeliefNodeFig) fig;
                model.deleteNode(selectedNode.getOwner());
            }
        }

        sm.deleteFromModel();
        sm.deselectAll();
    }
}
