/*
 * Toggles whether dependency edges in the active layer are drawn with a line width that reflects
 * the mutual information between their two belief nodes. doIt flips the editor's flag and then
 * recomputes every width, while updateMiOnEdge recomputes widths for a given state without
 * touching the flag. Both paths share the static computer field, which is built from the current
 * network just before the width pass and cleared right after it.
 */
package hk.zendeto.cse.lantern.commands;

import hk.zendeto.cse.lantern.Editor;
import hk.zendeto.cse.lantern.model.BayesNetGraphModel;
import hk.zendeto.cse.lantern.presentation.DependencyEdgeFig;

import java.util.List;

import telvolin.graph.Edge;
import org.latlab.model.BeliefNode;
import org.latlab.model.MutualInformationComputer;
import org.tigris.gef.base.Globals;
import org.tigris.gef.base.Layer;

public class ShowMiOnEdgeCmd extends Cmd<Void, Void> {
    private static final long serialVersionUID = -7183096802841043878L;
    /**
     * Shared by the instance and static paths, and non-null only during a width pass, so
     * computeEdgeWidth may be called with showing true only while it is set.
     */
    private static MutualInformationComputer computer;

    public ShowMiOnEdgeCmd() {
        super("ShowMiOnEdge");
    }

    /**
     * Same steps as updateMiOnEdge; this is the instance path taken by doIt.
     */
    private void changeWidthOnEdges(boolean showing) {
        Editor editor = (Editor) Globals.curEditor();
        Layer layer = editor.getLayerManager().getActiveLayer();
        @SuppressWarnings("rawtypes")
        List content = layer.getContents();

        if (showing) {
            BayesNetGraphModel model = editor.getGraphModel();
            if (model.getNetwork().getNodes().size() > 0)
                computer = new MutualInformationComputer(model.getNetwork());
        } else {
            computer = null;
        }

        for (Object object : content) {
            if (object instanceof DependencyEdgeFig) {
                DependencyEdgeFig fig = (DependencyEdgeFig) object;
                @SuppressWarnings("rawtypes")
                Edge edge = (Edge) fig.getOwner();
                int width = computeEdgeWidth(edge, showing);
                fig.setLineWidth(width);
            }
        }

        // Repaints the whole editor so every changed width appears at once, then drops the
        // computer so it does not hold on to the network between toggles.
        editor.damageAll();
        computer = null;
    }

    @SuppressWarnings("unchecked")
    private static int computeEdgeWidth(@SuppressWarnings("rawtypes") Edge edge, boolean showing) {
        if (!showing) {
            return 1;
        } else {
            BeliefNode node1 = (BeliefNode) edge.getHead();
            BeliefNode node2 = (BeliefNode) edge.getTail();
            double mi = computer.compute(node1, node2);
            return (int) Math.round(10 * mi) + 1;
        }
    }

    @Override
    public void doIt() {
        Editor editor = getEditor();
        // The new state is the opposite of what the editor currently records, so repeated
        // invocations alternate.
        boolean showing = !editor.isShowingMiOnEdges();
        changeWidthOnEdges(showing);
        editor.setShowingMiOnEdges(showing);
        // Keeps the toggle control's checked state in step with the state just applied.
        putValue(SELECTED_KEY, showing);
    }

    @SuppressWarnings("unchecked")
    public static void updateMiOnEdge(boolean showing) {
        Editor editor = (Editor) Globals.curEditor();
        Layer layer = editor.getLayerManager().getActiveLayer();
        @SuppressWarnings("rawtypes")
        List content = layer.getContents();

        if (showing) {
            BayesNetGraphModel model = editor.getGraphModel();
            if (model.getNetwork().getNodes().size() > 0)
                computer = new MutualInformationComputer(model.getNetwork());
        } else {
            computer = null;
        }

        for (Object object : content) {
            if (object instanceof DependencyEdgeFig) {
                DependencyEdgeFig fig = (DependencyEdgeFig) object;
                @SuppressWarnings("rawtypes")
                Edge edge = (Edge) fig.getOwner();
                int width = computeEdgeWidth(edge, showing);
                fig.setLineWidth(width);
            }
        }

        editor.damageAll();
        computer = null;
    }

    @Override
    public void refreshStatus() {
        Boolean showing = getEditor().isShowingMiOnEdges();
        if (showing.equals(getValue(SELECTED_KEY)) == false) {
            putValue(SELECTED_KEY, showing);
        }
    }
}
