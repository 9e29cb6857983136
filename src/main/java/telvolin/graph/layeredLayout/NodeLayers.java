/*
 * Groups node names into one list per rank, the list index being the rank, and can then rearrange
 * each list so every name sits at the index its Ordering gives, with null in unused slots. The
 * constructors differ only in where that ordering comes from.
 */
package telvolin.graph.layeredLayout;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

import telvolin.graph.AbstractNode;
import telvolin.graph.DirectedAcyclicGraph;
import telvolin.graph.DirectedNode;

public class NodeLayers extends ArrayList<ArrayList<String>> {

	public NodeLayers(DirectedAcyclicGraph graph, Ranker ranker) {
		buildLayers(graph.getNodes(), ranker, null);
	}

	/**
	 * Computes a depth-first ordering here, while the third constructor uses its ordering without
	 * calling compute.
	 */
	public NodeLayers(DirectedAcyclicGraph graph, Ranker ranker,
			boolean shouldOrderLayersUsingDepthFirstSearch) {
		Ordering ordering = null;
		if (shouldOrderLayersUsingDepthFirstSearch) {
			ordering = new DepthFirstSearchOrdering(graph, ranker);
			ordering.compute();
		}

		buildLayers(graph.getNodes(), ranker, ordering);
	}

	public NodeLayers(DirectedAcyclicGraph graph, Ranker ranker,
			Ordering ordering) {
		buildLayers(graph.getNodes(), ranker, ordering);
	}


	/**
	 * Each result is the node's position in that layer, or -1 when its name is not there.
	 */
	public ArrayList<Integer> getNodeIndices(int layerIndex,
			Collection<DirectedNode> nodes) {
		ArrayList<Integer> nodeIndices = new ArrayList<Integer>(nodes.size());
		ArrayList<String> layer = get(layerIndex);

		for (DirectedNode node : nodes) {
			nodeIndices.add(Integer.valueOf(layer.indexOf(node.getName())));
		}

		return nodeIndices;
	}

	private void buildLayers(Collection<AbstractNode> nodes, Ranker ranker,
			Ordering ordering) {
		constructLayers(nodes, ranker);

		if (ordering != null) {
			orderLayers(ordering);
		}
	}

	/**
	 * Creates maxRank+1 empty layers, then appends each name to the layer at its rank. Example:
	 * ranks 0 and 2 give three layers, the middle one empty.
	 */
	private void constructLayers(Collection<AbstractNode> nodes, Ranker ranker) {
		int maxRank = Collections.max(ranker.values());

		ensureCapacity(maxRank + 1);
		for (int i = 0; i < maxRank + 1; ++i) {
			add(new ArrayList<String>());
		}

		for (AbstractNode node : nodes) {
			int layerIndex = ranker.getRank(node.getName());
			get(layerIndex).add(node.getName());
		}
	}

	private void orderLayers(Ordering ordering) {
		for (ArrayList<String> layer : this) {
			// Copied because the layer is cleared below.
			ArrayList<String> nodeNames = new ArrayList<String>(layer);

			// A rank from 0 to maxRank that holds no node leaves its layer empty.
			if (layer.isEmpty()) {
				continue;
			}
			// The layer is sized to the largest order plus one, and a repeated order replaces the
			// name placed before it. Example: orders 0 and 3 give a, null, null, b.
			int maximumOrder =
					Collections.max(ordersOfLayer(layer, ordering));

			layer.clear();
			layer.addAll(Collections.nCopies(maximumOrder + 1, (String) null));
			for (String nodeName : nodeNames) {
				int order = ordering.getOrder(nodeName);
				layer.set(order, nodeName);
			}
		}
	}

	private ArrayList<Integer> ordersOfLayer(ArrayList<String> layer,
			Ordering ordering) {
		ArrayList<Integer> orders = new ArrayList<Integer>(layer.size());
		for (String name : layer) {
			orders.add(Integer.valueOf(ordering.getOrder(name)));
		}
		return orders;
	}

	private static final long serialVersionUID = -7301755344816892653L;
}
