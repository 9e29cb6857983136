/*
 * Extends or replaces the current editor's selection with nodes computed from that selection.
 * select first refreshes the graph, active layer and selection manager from the current editor,
 * turns the selected figures into their network nodes, hands those nodes to a Finder, and selects
 * the figures the layer shows for the nodes it returns. The inner finders read the shared graph
 * field, so they give meaningful results only when called through select, after that refresh. The
 * ancestor, child, descendant and parent finders work from the input nodes, while the leaf,
 * non-leaf, root and name finders ignore it and scan the whole graph.
 */
package hk.zendeto.cse.lantern.util;

import hk.zendeto.cse.lantern.model.BayesNetGraphModel;
import hk.zendeto.cse.lantern.presentation.BeliefNodeFig;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import telvolin.graph.AbstractNode;
import telvolin.graph.DirectedAcyclicGraph;
import telvolin.graph.DirectedNode;
import telvolin.graph.predicates.LeafNodePredicate;
import telvolin.graph.predicates.NodeNamePredicate;
import telvolin.graph.predicates.RootNodePredicate;
import telvolin.util.Algorithm;
import telvolin.util.Caster;
import telvolin.util.NotPredicate;
import org.tigris.gef.base.Editor;
import org.tigris.gef.base.Globals;
import org.tigris.gef.base.Layer;
import org.tigris.gef.base.SelectionManager;
import org.tigris.gef.presentation.Fig;

/**
 * A helper class for selecting nodes.
 * 
 */
public class NodeSelector {
	/**
	 * These three are set from the current editor on each select call and are null until the first
	 * one.
	 */
	private DirectedAcyclicGraph graph;
	private Layer layer;
	private SelectionManager selectionManager;

	public class AncestorFinder implements Finder<AbstractNode> {
		public Collection<AbstractNode> find(Collection<DirectedNode> nodes) {
			// Descendants in the edge-reversed graph are the ancestors in the original graph.
			// Nodes are looked up and mapped back by name, so the result holds nodes of graph,
			// which the layer can find figures for.
			DirectedAcyclicGraph reversedGraph = graph.reverseEdges();
			// A set, so an ancestor shared by several selected nodes appears only once.
			Set<AbstractNode> result = new HashSet<AbstractNode>();

			for (DirectedNode node : nodes) {
				DirectedNode reversedNode = (DirectedNode) reversedGraph
						.getNode(node.getName());

				for (AbstractNode descendant : reversedNode.getDescendants()) {
					result.add(graph.getNode(descendant.getName()));
				}
			}

			return result;
		}
	}

	public class ChildFinder implements Finder<AbstractNode> {
		@Override
		public Collection<AbstractNode> find(Collection<DirectedNode> nodes) {
			// A list, so a child of two selected nodes is returned twice.
			ArrayList<AbstractNode> result = new ArrayList<AbstractNode>();

			for (DirectedNode node : nodes) {
				result.addAll(node.getChildren());
			}

			return result;
		}
	}

	public class DescendantFinder implements Finder<AbstractNode> {
		public Collection<AbstractNode> find(Collection<DirectedNode> nodes) {
			Set<AbstractNode> result = new HashSet<AbstractNode>();

			for (DirectedNode node : nodes) {
				result.addAll(node.getDescendants());
			}

			return result;
		}
	}

	public interface Finder<T extends AbstractNode> {
		Collection<T> find(Collection<DirectedNode> nodes);
	}

	public class LeafNodeFinder implements Finder<DirectedNode> {
		@Override
		public Collection<DirectedNode> find(Collection<DirectedNode> nodes) {
			// Ignores the selected nodes and returns every leaf of the whole graph.
			return Algorithm.filter(graph.getNodes(), new Caster(),
					new LeafNodePredicate());
		}
	}

	public class NodeByNameFinder implements Finder<AbstractNode> {
		private final String regex;

		public NodeByNameFinder(String regex) {
			this.regex = regex;
		}

		@Override
		public Collection<AbstractNode> find(Collection<DirectedNode> nodes) {
			// Matches node names against the regex over the whole graph, not just the selection.
			return Algorithm.filter(graph.getNodes(),
					new NodeNamePredicate(regex));
		}
	}

	public class NonLeafNodeFinder implements Finder<DirectedNode> {
		@Override
		public Collection<DirectedNode> find(Collection<DirectedNode> nodes) {
			return Algorithm.filter(graph.getNodes(), new Caster(),
					new NotPredicate(new LeafNodePredicate()));
		}
	}

	public class ParentFinder implements Finder<AbstractNode> {

		@Override
		public Collection<AbstractNode> find(Collection<DirectedNode> nodes) {
			ArrayList<AbstractNode> result = new ArrayList<AbstractNode>();

			for (DirectedNode node : nodes) {
				result.addAll(node.getParents());
			}

			return result;
		}
	}

	public class RootFinder implements Finder<DirectedNode> {
		@Override
		public Collection<DirectedNode> find(Collection<DirectedNode> nodes) {
			return Algorithm.filter(graph.getNodes(), new Caster(),
					new RootNodePredicate());
		}
	}

	/**
	 * Only BeliefNodeFig figures carry network nodes, so any other selected figure is skipped. An
	 * empty selection, or one with no such figures, gives an empty list.
	 */
	private Collection<DirectedNode> convertToNodes(Collection<Fig> figs) {
		ArrayList<DirectedNode> result = new ArrayList<DirectedNode>(
				figs.size());

		for (Fig fig : figs) {
			if (fig instanceof BeliefNodeFig) {
				result.add((DirectedNode) fig.getOwner());
			}
		}

		return result;
	}

	public void select(Finder<? extends AbstractNode> finder,
			boolean deselectPrevious) {
		updateStates();

		// Read before any deselection so the finder still gets the previous selection as its
		// input.
		Collection<Fig> selectedFigs = selectionManager.getFigs();

		if (deselectPrevious) {
			selectionManager.deselectAll();
		}

		selectNodes(finder.find(convertToNodes(selectedFigs)));
	}

	/**
	 * Selects the corresponding Figs of the specified nodes.
	 */
	private void selectNodes(Collection<? extends AbstractNode> nodes) {
		for (Object node : nodes) {
			// Each node is mapped to the figure the active layer presents for it.
			selectionManager.addToSelection(layer.presentationFor(node));
		}
	}

	private void updateStates() {
		Editor editor = Globals.curEditor();
		graph = ((BayesNetGraphModel) editor.getGraphModel()).getNetwork();
		layer = editor.getLayerManager().getActiveLayer();
		selectionManager = editor.getSelectionManager();
	}
}
