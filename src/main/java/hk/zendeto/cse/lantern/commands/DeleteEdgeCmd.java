/*
 * Deletes the selected dependency edges. Each fig's owning Edge is removed from the
 * BayesNetGraphModel, then SelectionManager.deleteFromModel removes the figs and the selection is
 * cleared.
 */
package hk.zendeto.cse.lantern.commands;

import hk.zendeto.cse.lantern.model.BayesNetGraphModel;
import hk.zendeto.cse.lantern.presentation.DependencyEdgeFig;

import java.awt.event.ActionEvent;

import telvolin.graph.Edge;
import org.tigris.gef.base.DeleteFromModelAction;
import org.tigris.gef.base.Editor;
import org.tigris.gef.base.Globals;
import org.tigris.gef.base.SelectionManager;

/**
 * Command of deleting edges. Besides, it also deletes the related edges in the
 * back end model.
 * 
 * 
 */
public class DeleteEdgeCmd extends DeleteFromModelAction {

    /**
     * ID used for serialization
     */
    private static final long serialVersionUID = -3859776633302479473L;

    /**
     * Initialize the delete edge command
     */
    public DeleteEdgeCmd() {
        super("Delete Edge", true);
    }

    /**
     * Deletes the selected dependency edges together with their bound back
     * end objects.
     */
    @Override
    public void actionPerformed(ActionEvent e) {
        Editor editor = Globals.curEditor();
        BayesNetGraphModel model = (BayesNetGraphModel) editor.getGraphModel();
        SelectionManager sm = editor.getSelectionManager();

        // Every selected fig is cast to DependencyEdgeFig, so any other fig throws at the cast.
        // Edges handled before that point stay deleted in the model.
        for (Object fig : sm.getFigs()) {
            DependencyEdgeFig selectedEdge = (DependencyEdgeFig) fig;
            model.deleteEdge((Edge) selectedEdge.getOwner());
        }

        sm.deleteFromModel();
        sm.deselectAll();
    }
}
