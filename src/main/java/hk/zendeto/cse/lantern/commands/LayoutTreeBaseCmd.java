/*
 * Applies a computed tree layout to the belief-node figures of the active layer and records the
 * change as one undoable step. doInBackground reads each node's figure size and passes the network
 * and the sizes to the layout engine the subclass supplies. It then moves the figures to the
 * returned points, reroutes every edge and grows the drawing area, and done repaints the layer. A
 * LayoutTreeMemento is built before any figure moves, so it captures the old positions, and it is
 * handed to the undo manager only after the layout is applied. promptDialog and updateDialog copy
 * the engine's separations, direction and child-ordering settings, plus the fix-selected flag,
 * into the options dialog and back.
 */
package hk.zendeto.cse.lantern.commands;

import hk.zendeto.cse.lantern.Editor;
import hk.zendeto.cse.lantern.model.BayesNetGraphModel;
import hk.zendeto.cse.lantern.presentation.BeliefNodeFig;
import hk.zendeto.cse.lantern.ui.LayoutOptionDialog;
import hk.zendeto.cse.lantern.util.layout.Layout;

import java.awt.Dimension;
import java.awt.Point;
import java.util.HashMap;
import java.util.Map;
import java.util.Map.Entry;

import telvolin.graph.AbstractNode;
import telvolin.graph.DirectedAcyclicGraph;
import org.latlab.model.BayesNet;
import org.tigris.gef.base.Globals;
import org.tigris.gef.base.Layer;
import org.tigris.gef.base.SelectionManager;
import org.tigris.gef.presentation.Fig;
import org.tigris.gef.presentation.FigEdge;
import org.tigris.gef.undo.Memento;
import org.tigris.gef.undo.UndoManager;

/**
 * This is a base class for the tree layout commands. Subclasses provide the
 * layout engine used to compute the node locations.
 */
public abstract class LayoutTreeBaseCmd extends
		CmdWithDialog<LayoutOptionDialog, Layer, Void> {
	/**
	 * Holds a snapshot of every belief-node location and every edge's points in one layer. Each
	 * undo swaps the snapshot with the layer's current state, so one object serves for both undo
	 * and redo.
	 */
	class LayoutTreeMemento extends Memento {

		// We need to save the edge points as well
		Map<FigEdge, Point[]> storedEdgePoints = null;
		Map<BeliefNodeFig, Point> storedLocations = null;
		private Layer layer;

		/**
		 * The snapshot is taken here, so the memento must be created before the layer is changed.
		 */
		public LayoutTreeMemento(Layer layer) {
			this.layer = layer;
			saveLocations();
		}

		/**
		 * This is called when we click the REDO button in the undo manager
		 */
		public void redo() {
			// Because undo swaps the stored state with the current one, a second call puts back
			// the layout that the first call removed.
			undo();
		}

		/**
		 * This performs the actual storage at the layer. If you want to store
		 * the current state of the layer in the memento you can call this
		 * function multiple times.
		 */
		private void saveLocations() {
			assert (layer != null);
			// Fresh maps replace the old ones instead of being cleared, so undo can keep the
			// previous maps in local variables and still restore from them.
			storedLocations = new HashMap<BeliefNodeFig, Point>();
			storedEdgePoints = new HashMap<FigEdge, Point[]>();
			// Only BeliefNodeFig and FigEdge contents are recorded; any other figure keeps its
			// current position across undo and redo.
			for (Object fig : layer.getContents()) {
				if (fig instanceof BeliefNodeFig) {
					BeliefNodeFig nfig = (BeliefNodeFig) fig;
					Point p = nfig.getLocation();
					storedLocations.put(nfig, p);
				} else if (fig instanceof FigEdge) {
					FigEdge fe = (FigEdge) fig;
					Point[] p = fe.getPoints();
					storedEdgePoints.put(fe, p);
				}
			}
		}

		/**
		 * Applies each saved point array to its edge, replacing the route that setLocation
		 * computed a moment earlier.
		 */
		private void setEdgePoints(Map<FigEdge, Point[]> points) {
			for (Entry<FigEdge, Point[]> entry : points.entrySet()) {
				FigEdge fe = entry.getKey();
				Point[] p = entry.getValue();
				fe.setPoints(p);
			}
		}

		/**
		 * Moves each node back and recomputes the route of every edge attached to it, so edges
		 * follow their nodes.
		 */
		private void setLocation(Map<BeliefNodeFig, Point> locations) {
			for (Entry<BeliefNodeFig, Point> entry : locations.entrySet()) {
				BeliefNodeFig nfig = entry.getKey();
				Point p = entry.getValue();
				nfig.setLocation(p);
				for (Object edgeObject : nfig.getFigEdges()) {
					FigEdge edge = (FigEdge) edgeObject;
					edge.computeRoute();
				}
			}
		}

		/**
		 * This is called when the Undo manager undoes an operation. It usually
		 * contains the code to store the 'Current' state and after that restore
		 * the stored state. This practise allows to use the same function for
		 * REDO and UNDO operations. Thus be careful not to hold dangling
		 * pointers.
		 */
		public void undo() {

			// The memento lock is held for the whole swap, the same bracketing doInBackground uses
			// while the layout is applied.
			UndoManager.getInstance().addMementoLock(this);
			// cache the contents
			Map<BeliefNodeFig, Point> oldLocations = storedLocations;
			// Both maps are cached before saveLocations replaces the fields; otherwise the state
			// to restore would be overwritten by the current one. Nodes are restored before edge
			// points, so the saved routes win over the recomputed ones.
			Map<FigEdge, Point[]> oldEdgePoints = storedEdgePoints;
			// store the current info
			saveLocations();
			// set back the location of the figures
			setLocation(oldLocations);
			// set back the edge routings
			setEdgePoints(oldEdgePoints);
			// update dimensions
			LayoutTreeBaseCmd.getEditor().findFrame().getGraphPane()
					.updateDrawingSizeToIncludeLayer(layer);
			// repaint the layer as the lines are in the background
			layer.damageAll();
			// Released only after the repaint request, so every change of the swap is made under
			// the lock.
			UndoManager.getInstance().removeMementoLock(this);
		}
	}
	private static final long serialVersionUID = 8978535403632789641L;;

	// Ask the subclassing commands if we should fix the location of the
	// selected node.
	protected boolean fixSelectedNodesLocation = false;
	// Each instance of a class representing a layout command may have a layout
	// engine based on a different layout algorithm. In each case the subclass
	// should set the layout engine.
	protected final Layout layoutEngine;

	/**
	 * The options dialog is built once here and reused by every prompt, and the layout engine
	 * stays fixed for the command's lifetime.
	 */
	public LayoutTreeBaseCmd(String dialogCaption, Layout layout) {
		super(dialogCaption, new LayoutOptionDialog("Layout Tree Options"));
		layoutEngine = layout;
	}

	/**
	 * Lays out the network held by the editor's graph model and returns the active layer, which
	 * done then repaints.
	 */
	@Override
	protected Layer doInBackground() {
		Editor editor = getEditor();
		BayesNetGraphModel gm = editor.getGraphModel();
		BayesNet gd = gm.getNetwork();
		Layer layer = editor.getLayerManager().getActiveLayer();

		// If we support undo, the memento will store the current state.
		Memento memento = null;
		// When memento generation is off, no snapshot is taken and no lock is added, so the lock
		// removal at the end is skipped as well.
		if (UndoManager.getInstance().isGenerateMementos()) {
			// Tell the undo manager we have another command executing.
			UndoManager.getInstance().addMementoLock(this);
			memento = new LayoutTreeMemento(layer);
		}
		// Every network node is expected to have a figure in the active layer, because its size is
		// read from that figure.
		Map<AbstractNode, Dimension> sizes = extractNodeSizes(gd, layer);

		// Get locations from the layout engine
		Map<AbstractNode, Point> locations = layoutEngine.compute(gd, sizes);

		// All nodes are moved before any edge is rerouted, so each route is computed against the
		// final node positions.
		setNodeLocations(layer, locations);

		updateEdgeRoutes(layer);
		// update dimensions. for some reason some times the lines get clipped
		// when we move the lines outside the drawing boundaries.
		editor.findFrame().getGraphPane()
				.updateDrawingSizeToIncludeLayer(layer);
		if (memento != null) {
			// startChain followed by a single addMemento registers the whole layout as one undo
			// step.
			UndoManager.getInstance().startChain();
			// we reach here only if undo manager is generating mememnts
			UndoManager.getInstance().addMemento(memento);
			UndoManager.getInstance().removeMementoLock(this);
		}

		return layer;
	}

	@Override
	protected void done(Layer layer) {
		// If you want to make some modification based on the
		// result of the laid out graph you can do it
		// here by querying the Layer/GraphModel etc.
		if (layer != null) {
			// A null layer means nothing was laid out, and no repaint is requested.
			layer.damageAll();
		}
	}

	/**
	 * A helper function to extract the sizes of the nodes of the tree. This is
	 * often needed by graph layout algorithms
	 */
	protected Map<AbstractNode, Dimension> extractNodeSizes(
			DirectedAcyclicGraph gd, Layer layer) {
		// Sizes are keyed by network node rather than by figure, because the layout engine works
		// on the graph; the map is presized to the node count.
		Map<AbstractNode, Dimension> sizes = new HashMap<AbstractNode, Dimension>(
				gd.getNumberOfNodes());
		for (AbstractNode n : gd.getNodes()) {
			Fig fig = layer.presentationFor(n);
			// need get dimension here
			Dimension dim = fig.getSize();
			sizes.put(n, dim);
		}
		return sizes;
	}

	/**
	 * A helper function to prompt the user for some options regarding layout
	 */
	protected boolean promptDialog() {
		// The dialog is filled from the engine's current settings before it is shown. Values flow
		// back only when it is confirmed, so cancelling leaves the engine and
		// fixSelectedNodesLocation unchanged and returns false.
		getDialog().create();
		updateDialog(true);
		if (getDialog().show()) {
			updateDialog(false);
		} else {
			return false;
		}
		return true;
	}

	/**
	 * Set the node locations according to the Location passed. If
	 * fixSelectedNodesLocation is set to true then the location of the selected
	 * nodes will not be overwritten. This function is handy to make any
	 * modifications before setting location.
	 */
	protected void setNodeLocations(Layer layer,
			Map<AbstractNode, Point> locations) {
		// The selection is read from the global current editor, not from the layer passed in.
		SelectionManager sm = Globals.curEditor().getSelectionManager();
		for (Entry<AbstractNode, Point> entry : locations.entrySet()) {
			Fig fig = layer.presentationFor(entry.getKey());
			// A selected figure keeps its place only when fixSelectedNodesLocation is true. Nodes
			// without an entry in locations are never touched.
			if (fixSelectedNodesLocation && sm.containsFig(fig)) {
			} else {
				fig.setLocation(entry.getValue().x, entry.getValue().y);
			}
		}
	}

	/**
	 * A helper function to update the layout dialog
	 */
	@Override
	protected void updateDialog(boolean toDialog) {
		// With true, the engine settings are copied into the dialog. With false, the dialog values
		// flow back, and the separations are written by assigning the width and height of the
		// Dimension that getSeparations returns.
		if (toDialog) {
			getDialog().setHorizontalSeparation(
					layoutEngine.getSeparations().width);
			getDialog().setVerticalSeparation(
					layoutEngine.getSeparations().height);
			getDialog().setFixSelectedNodes(fixSelectedNodesLocation);
			getDialog().setTopDown(layoutEngine.isTopDown());
			getDialog().setKeepChildrenOrdering(
					layoutEngine.getKeepChildrenOrdering());
		} else {
			layoutEngine.getSeparations().width = getDialog()
					.getHorizontalSeparation();
			layoutEngine.getSeparations().height = getDialog()
					.getVerticalSeparation();
			fixSelectedNodesLocation = getDialog().getFixSelectedNodes();
			layoutEngine.setTopDown(getDialog().isTopDown());
			layoutEngine.setKeepChildrenOrdering(getDialog()
					.getKeepChildrenOrdering());
		}
	}

	/**
	 * A helper function to update the edge route by re-computing them. It
	 * doesn't set the line end points at all
	 */
	protected void updateEdgeRoutes(Layer layer) {
		// Every edge in the layer is rerouted, including edges whose end nodes kept their place.
		for (Object figObject : layer.getContents()) {
			if (figObject instanceof FigEdge) {
				FigEdge fe = (FigEdge) figObject;
				fe.computeRoute();
			}
		}
	}

}
