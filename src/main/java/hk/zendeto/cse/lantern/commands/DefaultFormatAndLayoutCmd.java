/*
 * Restyles a Bayes-net drawing and lays it out again. It selects leaf nodes through NodeSelector
 * and restyles the figs that the shared SelectionManager then holds, does the same for non-leaf
 * nodes, hides edge directions, shows MI labels, and clears the selection. It then measures the
 * nodes, computes positions with a breadth-first layout, shifts them toward the middle of the
 * graph pane, applies them and reroutes the edges. When the undo manager generates mementos, the
 * whole layout is recorded as one undo step.
 */
package hk.zendeto.cse.lantern.commands;

import hk.zendeto.cse.lantern.Editor;
import hk.zendeto.cse.lantern.model.BayesNetGraphModel;
import hk.zendeto.cse.lantern.presentation.BeliefNodeFig;
import hk.zendeto.cse.lantern.util.NodeSelector;
import hk.zendeto.cse.lantern.util.layout.BreadthFirstSearchLayout;
import hk.zendeto.cse.lantern.util.layout.Layout;

import java.awt.Dimension;
import java.awt.Point;
import java.util.HashMap;
import java.util.Map;

import telvolin.graph.AbstractNode;
import telvolin.graph.TreeChecker;
import org.latlab.io.BeliefNodeProperty;
import org.latlab.model.BayesNet;
import org.tigris.gef.base.Layer;
import org.tigris.gef.base.SelectionManager;
import org.tigris.gef.undo.Memento;
import org.tigris.gef.undo.UndoManager;
import org.tigris.gef.util.Localizer;

/**
 * Command to format the format and position of nodes and edges to the required
 * default style.
 * 
 */
public class DefaultFormatAndLayoutCmd extends Cmd<Void, Void> {

    private static final long serialVersionUID = 5882133340905982389L;
    /**
     * Reused for both passes; each select call sets the editor selection that the loop after it
     * reads through selection.
     */
    private NodeSelector selector = new NodeSelector();

    /**
     * constructor
     */
    public DefaultFormatAndLayoutCmd() {
        super("DefaultFormatAndLayout");
    }

    @Override
    protected Void doInBackground() {
        Editor editor = getEditor();
        SelectionManager selection = editor.getSelectionManager();
        BayesNetGraphModel model = editor.getGraphModel();
        BayesNet network = model.getNetwork();

        // Networks that are not Bayes nets are refused before any fig is changed.
        if (!TreeChecker.isBayesNet(network)) {
            throw new UnsupportedOperationException(Localizer.localize(
                    "GefBase", "NoTreeModel"));
        }

        Layer layer = editor.getLayerManager().getActiveLayer();

        // select leaf nodes and get formatted
        selector.select(selector.new LeafNodeFinder(), true);
        // Only BeliefNodeFig entries are restyled; any other selected fig is skipped.
        for (Object fig : selection.getFigs()) {
            if (fig instanceof BeliefNodeFig) {
                BeliefNodeFig node = (BeliefNodeFig) fig;

                // set node orientation to vertical
                node.setRotation(90);
                node.setFrame(BeliefNodeProperty.FrameType.NONE);

                // set font size to 16
                node.setFontSize(16);
            }
        }

        // select non-leaf nodes and get formatted
        selector.select(selector.new NonLeafNodeFinder(), true);

        for (Object fig : selection.getFigs()) {
            if (fig instanceof BeliefNodeFig) {
                BeliefNodeFig node = (BeliefNodeFig) fig;

                // set node label to NAME (CARDINALITY)
                node.setLabel("$NAME ($CARDINALITY)");
            }
        }

        // update edges to be undirectional.
        ShowDirectionsOfEdgesCmd.updateDirectionOnEdges(false);
        // Each static update is paired with the matching editor flag, so the editor's state agrees
        // with what the edges now show.
        getEditor().setShowingEdgeDirections(false);

        // update MI labels to be visible
        ShowMiOnEdgeCmd.updateMiOnEdge(true);
        getEditor().setShowingMiOnEdges(true);

        // Clearing the selection before layout leaves no restyled node selected afterwards.
        selection.deselectAll();

        // lay out the nodes from the root downwards
        LayoutSinglyRootedGraphCmd cmd = new LayoutSinglyRootedGraphCmd();
        Layout layoutEngine = new BreadthFirstSearchLayout();

        Memento memento = null;
        // The memento is built from the layer before any node moves. The lock on this command is
        // held until the single memento is added below.
        if (UndoManager.getInstance().isGenerateMementos()) {
            UndoManager.getInstance().addMementoLock(DefaultFormatAndLayoutCmd.this);
            memento = cmd.new LayoutTreeMemento(layer);
        }

        // Sizes are read from the figs after restyling, so the layout spaces nodes by their
        // current size.
        Map<AbstractNode, Dimension> sizes =
                cmd.extractNodeSizes(network, layer);
        Map<AbstractNode, Point> locations =
                layoutEngine.compute(network, sizes);

        locations = moveToCenter(locations);

        // Nodes are placed before the edge routes are updated, because the routes follow the node
        // locations.
        cmd.setNodeLocations(layer, locations);
        cmd.updateEdgeRoutes(layer);

        // Grows the drawing area so the moved layer fits inside it.
        getParentFrame().getGraphPane().updateDrawingSizeToIncludeLayer(layer);

        // memento is non-null only if it was created above. Starting a chain before adding it
        // makes the whole layout undo as one step, and the lock is released afterwards.
        if (memento != null) {
            UndoManager.getInstance().startChain();
            UndoManager.getInstance().addMemento(memento);
            UndoManager.getInstance().removeMementoLock(DefaultFormatAndLayoutCmd.this);
        }

        // Marks the whole layer for repaint after the bulk changes.
        layer.damageAll();

        return null;
    }

    /**
     * Shifts every position by the same offset, using only the largest x and y. For a pane 1000
     * wide and a rightmost node at 600, the offset is (1000 - 600) / 2 = 200, so x 0..600 becomes
     * 200..800. No shift is made on an axis whose maximum already reaches the pane size. An empty
     * map returns an empty map.
     */
    private Map<AbstractNode, Point> moveToCenter(
            Map<AbstractNode, Point> locations) {
        Map<AbstractNode, Point> newLocations =
                new HashMap<AbstractNode, Point>(locations.size());

        int maxX = Integer.MIN_VALUE;
        int maxY = Integer.MIN_VALUE;

        for (AbstractNode node : locations.keySet()) {
            int x = locations.get(node).x;
            int y = locations.get(node).y;

            if (x > maxX) {
                maxX = x;
            }
            if (y > maxY) {
                maxY = y;
            }
        }

        int moveDisX = 0;
        int moveDisY = 0;

        if (maxX < getParentFrame().getGraphPane().getSize().width) {
            moveDisX =
                    (getParentFrame().getGraphPane().getSize().width - maxX) / 2;
        }
        if (maxY < getParentFrame().getGraphPane().getSize().height) {
            moveDisY =
                    (getParentFrame().getGraphPane().getSize().height - maxY) / 2;
        }

        for (AbstractNode node : locations.keySet()) {
            int x = locations.get(node).x;
            int y = locations.get(node).y;

            newLocations.put(node, new Point(x + moveDisX, y + moveDisY));
        }

        return newLocations;
    }

}
