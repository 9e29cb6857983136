/*
 * Builds a directed acyclic graph whose ranking is used as horizontal coordinates for a layered,
 * proper graph. It holds one node per original node and one node per original edge. For each of
 * its own edges it records a weight and a minimum length, both keyed by tail and head names. Each
 * edge node gets an edge from each end of its original edge, carrying that edge's weight and
 * minimum length 0. Consecutive nodes in each layer get a zero-weight edge whose minimum length is
 * the left node's width, and HorizontalPositioner hands both maps to a ranker through the getters.
 */
package telvolin.graph.layeredLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import telvolin.graph.AbstractNode;
import telvolin.graph.DirectedAcyclicGraph;
import telvolin.graph.Edge;

public class AuxiliaryGraph extends DirectedAcyclicGraph
{
	private final Map<EdgeString, Double>	weights;
	private final Map<EdgeString, Integer>	minimumLengths;

	/**
	 * @param original
	 * @param ranker
	 * @param ordering
	 * @param widths
	 * @param originalWeights
	 *            weights of original edges, or null if all are 1
	 */
	public AuxiliaryGraph(final ProperGraph original, final Ranker ranker, final Ordering ordering, final Map<String, Integer> widths,
			final Map<EdgeString, Double> originalWeights)
	{
		weights = new HashMap<EdgeString, Double>();
		minimumLengths = new HashMap<EdgeString, Integer>();

		for (final AbstractNode node : original.getNodes())
		{
			addNode(node.getName());
		}

		// All edge nodes are added before any auxiliary edge is created, because the next loop
		// looks up both ends and the edge node by name.
		for (final Edge edge : original.getEdges())
		{
			addNode(convertToNodeName(edge));
		}

		for (final Edge edge : original.getEdges())
		{
			final AbstractNode tailNode = getNode(edge.getTail().getName());
			final AbstractNode headNode = getNode(edge.getHead().getName());
			final AbstractNode edgeNode = getNode(convertToNodeName(edge));

			final Edge[] auxiliaryEdges = new Edge[] { addEdge(tailNode, edgeNode), addEdge(headNode, edgeNode) };

			for (final Edge auxiliaryEdge : auxiliaryEdges)
			{
				// The two auxiliary edges of one original edge share that edge's weight, and with
				// no weight map every weight is 1.0.
				final double weight = originalWeights == null ? 1.0 : originalWeights.get(new EdgeString(edge));
				weights.put(new EdgeString(auxiliaryEdge), weight);
				minimumLengths.put(new EdgeString(auxiliaryEdge), 0);
			}
		}

		final NodeLayers layers = new NodeLayers(original, ranker, ordering);
		for (final ArrayList<String> layer : layers)
		{
			// Starting at 1 pairs each node with its left neighbour, so a one-node layer adds
			// nothing, and a layer [a, b, c] adds the edges b→a and c→b.
			for (int right = 1; right < layer.size(); ++right)
			{
				final AbstractNode leftNode = getNode(layer.get(right - 1));
				final AbstractNode rightNode = getNode(layer.get(right));

				// edge from right to left
				final Edge auxiliaryEdge = addEdge(rightNode, leftNode);
				weights.put(new EdgeString(auxiliaryEdge), 0.0);
				// The minimum length is the left node's width, so for a of width 40 the edge b→a
				// gets length 40.
				minimumLengths.put(new EdgeString(auxiliaryEdge), widths.get(leftNode.getName()));
			}
		}
	}

	public Map<EdgeString, Double> getWeights()
	{
		return weights;
	}

	public Map<EdgeString, Integer> getMinimumLengths()
	{
		return minimumLengths;
	}

	private String convertToNodeName(final Edge edge)
	{
		// A tail "a" and head "b" give the node name "a_to_b".
		return new StringBuilder(String.valueOf(edge.getTail().getName())).append("_to_").append(edge.getHead().getName()).toString();
	}
}
