/*
 * Reorders the nodes of each layer of a proper layered graph to reduce edge crossings, then
 * records each node's index within its layer. compute runs five rounds, and each round sorts
 * layers by the weighted median position of their neighbours in the adjacent layer, alternating
 * top-down and bottom-up sweeps. Each round then swaps adjacent nodes while a swap strictly lowers
 * the crossings those two take part in. The layer lists held by layers are rewritten in place as
 * the shared working state, and orders is filled only at the end of compute, so getOrder must
 * follow compute.
 */
package telvolin.graph.layeredLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import telvolin.graph.DirectedNode;

/**
 * Takes a layered graph and attempts to find the ordering of each layer which minimizes the number of edge crossings.
 * The graph must be proper beforehand.
 */
public class CrossMinimizerByMedian implements Ordering
{
	/** graph */
	private final ProperGraph graph;

	/** current ordering */
	private final NodeLayers layers;

	/** orderings of nodes */
	private final Map<String, Integer> orders;

	/** iterate over layers 5 times */
	private static final int MAX_ITERATIONS = 5;

	/**
	 * Sort key within one layer is ascending median, then odd in-degree before even at equal
	 * median, then name, so ties always resolve the same way. A node with no neighbours has median
	 * -1 and sorts first.
	 */
	private class NodeWithMedian implements Comparable<NodeWithMedian>
	{
		public final DirectedNode node;
		private double median;

		public NodeWithMedian(final DirectedNode node, final double medianValue)
		{
			this.node = node;
			median = medianValue;
		}

		@Override
		public int compareTo(final NodeWithMedian o)
		{
			if (median != o.median)
			{
				return Double.compare(median, o.median);
			}
			if (node.getInDegree() % 2 < o.node.getInDegree() % 2)
			{
				return 1;
			}
			if (node.getInDegree() % 2 > o.node.getInDegree() % 2)
			{
				return -1;
			}
			return node.getName().compareTo(o.node.getName());
		}
	}

	public CrossMinimizerByMedian(final ProperGraph properGraph, final Ranker ranker)
	{
		graph = properGraph;
		orders = new HashMap<String, Integer>(graph.getNumberOfNodes());
		layers = new NodeLayers(properGraph, ranker, true);
	}

	@Override
	public int getOrder(final String name)
	{
		// An unknown name, or a call before compute, unboxes null and throws NullPointerException.
		return orders.get(name);
	}

	@Override
	public void compute()
	{
		/* iterate a fixed number of times;
		during even iterations, perform top-down sweep; odd iterations perform bottom-up sweep */
		for (int i = 0; i < MAX_ITERATIONS; i++)
		{
			orderByMedian(i);
			orderByGreedyHueristic();
		}

		for (final ArrayList<String> layer : layers)
		{
			for (int i = 0; i < layer.size(); i++)
			{
				// The index within the final layer list becomes the order, so the third node of a
				// layer gets 2.
				orders.put(layer.get(i), i);
			}
		}
	}

	private boolean orderByMedian(final int currentIteration)
	{
		boolean changed = false;
		// top down
		if (currentIteration % 2 == 0)
		{
			// Layer 0 stays fixed, and each later layer is sorted against the layer just above it
			// using parents.
			for (int index = 1; index < layers.size(); index++)
			{
				changed |= orderLayerByMedian(index, false);
			}
			return changed;
		}
		// bottom up
		else
		{
			// The last layer stays fixed, and each earlier layer is sorted against the layer just
			// below it using children.
			for (int index = layers.size() - 2; index >= 0; index--)
			{
				changed |= orderLayerByMedian(index, true);
			}
			return changed;
		}
	}

	private boolean orderLayerByMedian(final int currentLayerIndex, final boolean downward)
	{
		final int fixedLayerIndex = downward ? currentLayerIndex + 1 : currentLayerIndex - 1;

		final ArrayList<String> currentLayer = layers.get(currentLayerIndex);
		final ArrayList<NodeWithMedian> nodes = new ArrayList<NodeWithMedian>(currentLayer.size());
		for (final String current : currentLayer)
		{
			final DirectedNode node = (DirectedNode) graph.getNode(current);
			final ArrayList<Integer> neighborIndices = getNeighborIndices(fixedLayerIndex, node, downward);
			final double median = computeWeightedMedian(neighborIndices);
			nodes.add(new NodeWithMedian(node, median));
		}

		Collections.sort(nodes);

		boolean changed = false;
		for (int i = 0; i < nodes.size(); i++)
		{
			// The layer is rewritten only when the sorted order differs somewhere, so the return
			// value tells whether anything moved.
			if (!nodes.get(i).node.getName().equals(currentLayer.get(i)))
			{
				changed = true;
				break;
			}
		}

		if (changed)
		{
			currentLayer.clear();
			for (final NodeWithMedian node : nodes)
			{
				currentLayer.add(node.node.getName());
			}
		}

		return changed;
	}

	private ArrayList<Integer> getNeighborIndices(final int neighborLayerIndex, final DirectedNode node, final boolean downward)
	{
		final Set<DirectedNode> neighbors = downward ? node.getChildren() : node.getParents();
		return layers.getNodeIndices(neighborLayerIndex, neighbors);
	}

	/**
	 * @param numbers
	 *            an array of real numbers
	 * @return median (or -1 if array is empty)
	 */
	private static double computeWeightedMedian(final ArrayList<Integer> numbers)
	{
		// This sorts the caller's list in place. For even counts above two, each middle value is
		// weighted by the spread on the opposite side, which pulls the result toward the denser
		// side: [0,1,2,9] gives left 1, right 7 and (1·7 + 2·1)/8 = 1.125, while [0,1,5,6] gives
		// 3.
		Collections.sort(numbers);
		final int m = numbers.size() / 2;

		if (numbers.size() == 0)
		{
			return -1;
		}
		else if (numbers.size() % 2 == 1)
		{
			return numbers.get(m);
		}
		else if (numbers.size() == 2)
		{
			// With two neighbours this is a plain average, so [1,4] gives 2.5.
			return (numbers.get(0) + numbers.get(1)) / 2.0;
		}
		else
		{
			final double left = numbers.get(m - 1) - numbers.get(0);
			final double right = numbers.get(numbers.size() - 1) - numbers.get(m);
			return (numbers.get(m - 1) * right + numbers.get(m) * left) / (left + right);
		}
	}

	/**
	 * Continually iterate over until no improvements
	 */
	private void orderByGreedyHueristic()
	{
		// Full passes repeat until one pass makes no swap. Requiring a strict reduction keeps
		// equal pairs from being swapped back and forth.
		boolean improved = true;
		while (improved)
		{
			improved = false;
			for (int i = 0; i < layers.size() - 1; i++)
			{
				improved |= orderLayerByGreedyHueristic(i);
			}
		}
	}

	/**
	 * @param currentLayerIndex
	 * @return true if layers modified
	 */
	private boolean orderLayerByGreedyHueristic(final int currentLayerIndex)
	{
		boolean improved = false;
		for (int layerIndex = 0; layerIndex < layers.size() - 1; layerIndex++)
		{
			final ArrayList<String> layer = layers.get(layerIndex);
			for (int i = 0; i < layer.size() - 1; i++)
			{
				// only swap if strictly better
				if (getCrossing(layerIndex, layer.get(i), layer.get(i + 1)) > getCrossing(layerIndex, layer.get(i + 1), layer.get(i)))
				{
					improved = true;
					Collections.swap(layer, i, i + 1);
				}
			}
		}

		return improved;
	}

	private int getCrossing(final int layerIndex, final String left, final String right)
	{
		// Counts only the crossings between these two nodes' edges, for left placed before right,
		// against both the layer below and the layer above.
		return getCrossing(layerIndex, left, right, true) + getCrossing(layerIndex, left, right, false);
	}

	private int getCrossing(final int layerIndex, final String left, final String right, final boolean downward)
	{
		final int neighborLayerIndex = downward ? layerIndex + 1 : layerIndex - 1;
		if (neighborLayerIndex < 0 || neighborLayerIndex > layers.size())
		{
			return 0;
		}

		final ArrayList<Integer> leftNeighbors = getNeighborIndices(neighborLayerIndex, (DirectedNode) graph.getNode(left), downward);
		final ArrayList<Integer> rightNeighbors = getNeighborIndices(neighborLayerIndex, (DirectedNode) graph.getNode(right), downward);

		// Each pair in which left's neighbour lies right of right's neighbour is one crossing.
		// Left neighbours [2] with right neighbours [0,1] give 2, and the reversed placement gives
		// 0, so such a pair is swapped.
		int count = 0;
		for (final int leftNeighbor : leftNeighbors)
		{
			for (final int rightNeighbor : rightNeighbors)
			{
				if (leftNeighbor > rightNeighbor)
				{
					++count;
				}
			}
		}
		return count;
	}
}
