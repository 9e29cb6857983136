/*
 * Toggles an overlay that links one selected belief node to every other belief node with a
 * relationship edge whose width reflects mutual information. getInput runs first and captures the
 * graph model, the active layer, a fresh MutualInformationComputer and, when turning on, the
 * selected belief nodes. done then either dims the existing edges and adds the overlay edges, or
 * removes them and restores the normal colors. The on/off state lives on the editor, and the
 * command's selected key mirrors it.
 */
package hk.zendeto.cse.lantern.commands;

import hk.zendeto.cse.lantern.model.BayesNetGraphModel;
import hk.zendeto.cse.lantern.model.RelationshipEdge;
import hk.zendeto.cse.lantern.presentation.BeliefNodeFig;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Vector;

import telvolin.graph.AbstractNode;
import telvolin.graph.Edge;
import org.latlab.model.BayesNet;
import org.latlab.model.BeliefNode;
import org.latlab.model.MutualInformationComputer;
import org.tigris.gef.base.Globals;
import org.tigris.gef.base.Layer;
import org.tigris.gef.base.SelectionManager;
import org.tigris.gef.presentation.Fig;
import org.tigris.gef.util.Localizer;

public class ShowMiWithSelectedNodesCmd extends Cmd<Void, Void> {
    private static final long serialVersionUID = 3137916496879333014L;

    private MutualInformationComputer computer;
    private Layer layer;
    private BayesNetGraphModel model;
    /**
     * Filled only when turning the overlay on; when turning it off, it keeps whatever an earlier
     * run left.
     */
    List<BeliefNode> selectedNodes;
    /**
     * True when this run turns the overlay on, derived by negating the editor's current flag.
     */
    boolean toShow;
    
    private static final Color DIM_COLOR = Color.LIGHT_GRAY;
    private static final Color NORMAL_COLOR = Color.BLACK;

    public ShowMiWithSelectedNodesCmd() {
        super("ShowMiWithSelectedNodes");
    }

    /**
     * Adds a relationship edge to the model and styles its presentation with width round(10 * MI)
     * + 1, so an MI of 0.25 gives round(2.5) + 1 = 4. Relies on the layer and computer set by
     * getInput.
     */
    private void addMiEdge(BeliefNode node1, BeliefNode node2) {
        RelationshipEdge edge = model.addRelationshipEdge(node1, node2);
        Fig fig = layer.presentationFor(edge);
        double mi = computer.compute(node1, node2);
        int width = (int) Math.round(10 * mi) + 1;
        fig.setLineWidth(width);
        fig.damage();
    }

    /**
     * First pairs every selected node with every unselected belief node, then pairs the selected
     * nodes among themselves once each (i < j), so no pair gets two edges. With one node selected
     * in a model of five belief nodes, the first loop adds four edges and the second does nothing.
     */
    private void addMiEdges() {
        List<AbstractNode> allNodes = model.getNodes();
        for (BeliefNode selected : selectedNodes) {
            for (AbstractNode otherNode : allNodes) {
                if (selectedNodes.contains(otherNode) == false
                    && otherNode instanceof BeliefNode) {
                    addMiEdge(selected, (BeliefNode) otherNode);
                }
            }
        }

        for (int i = 0; i < selectedNodes.size() - 1; ++i) {
            for (int j = i + 1; j < selectedNodes.size(); ++j) {
                addMiEdge(selectedNodes.get(i), selectedNodes.get(j));
            }
        }
    }

    @Override
    protected void done(Void result) {
        // Showing the old state first means that if the selection check below throws, the control
        // still shows the previous state rather than the requested one.
        putValue(SELECTED_KEY, !toShow);
        
        if (toShow) {
            // Exactly one selected belief node is required; any other count aborts with a
            // localized message before the model is changed.
            if (selectedNodes.size() != 1)
                throw new UnsupportedOperationException(Localizer.localize("GefBase",
                    "PleaseSelectOneAndOnlyOneBeliefNode"));
            
            // Existing edges are dimmed and dashed so the overlay edges added next stand out
            // against them.
            setEdgesColor(model.getEdges(), DIM_COLOR, true);
            addMiEdges();
        } else {
            // Removing the overlay edges first leaves only the original edges to be restored to
            // solid black.
            model.removeRelationshipEdges();
            setEdgesColor(model.getEdges(), NORMAL_COLOR, false);
        }

        getEditor().setShowingMiWithNodes(toShow);
        putValue(SELECTED_KEY, toShow);
    }

    @Override
    protected boolean getInput() {
        model = getEditor().getGraphModel();
        if (model == null) {
            throw new IllegalArgumentException(
                "Program error: cannot get a valid graph model instance.");
        }

        BayesNet network = model.getNetwork();
        // The computer is built only when the network has at least one node.
        if (network.getNodes().size() > 0)
            computer = new MutualInformationComputer(model.getNetwork());

        layer = getActiveLayer();
        toShow = !getEditor().isShowingMiWithNodes();

        if (toShow) {
            selectedNodes = getSelectedBeliefNodes();
        }

        return true;
    }

    /**
     * Collects the owners of the selected BeliefNodeFigs and ignores other selected figures such
     * as edges; the result may be empty.
     */
    private List<BeliefNode> getSelectedBeliefNodes() {
        SelectionManager selection = Globals.curEditor().getSelectionManager();
        @SuppressWarnings("unchecked")
        Vector<Fig> figs = selection.getFigs();

        List<BeliefNode> nodes = new ArrayList<BeliefNode>(figs.size());
        for (Object object : figs) {
            if (object instanceof BeliefNodeFig) {
                BeliefNodeFig fig = (BeliefNodeFig) object;
                nodes.add(fig.getOwner());
            }
        }

        return nodes;
    }

    @Override
    public void refreshStatus() {
        Boolean showing = getEditor().isShowingMiWithNodes();
        if (showing.equals(getValue(SELECTED_KEY)) == false) {
            putValue(SELECTED_KEY, showing);
        }
    }

    @SuppressWarnings("unchecked")
    private void setEdgesColor(
        @SuppressWarnings("rawtypes") Collection<Edge> edges,
        Color color, boolean dashed) {
        // Edges with no presentation in the active layer are skipped.
        for (@SuppressWarnings("rawtypes") Edge e : edges) {
            Fig fig = layer.presentationFor(e);
            if (fig != null) {
                fig.setLineColor(color); 
                fig.setFillColor(color);
                fig.setDashed(dashed);
            }
        }
    } 
}
