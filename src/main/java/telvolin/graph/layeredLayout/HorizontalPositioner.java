/*
 * Gives each node of a proper layered graph an integer x position. It builds an AuxiliaryGraph
 * from the ranks, the layer ordering and the widths, then ranks it with NetworkSimplexRanker under
 * that graph's minimum lengths and weights. The resulting rank of each proper-graph node is taken
 * as its position, so compute must run before getPosition.
 */
package telvolin.graph.layeredLayout;

import java.util.HashMap;
import java.util.Map;

import telvolin.graph.AbstractNode;

public class HorizontalPositioner
{
	private final ProperGraph				graph;
	private final Ranker					ranker;
	private final Ordering					ordering;
	private final Map<String, Integer>		widths;
	private final Map<String, Integer>		positions;

	public HorizontalPositioner(final ProperGraph graph, final Ranker ranker, final Ordering ordering, final Map<String, Integer> widths)
	{
		this.graph = graph;
		this.ranker = ranker;
		this.ordering = ordering;
		this.widths = widths;
		positions = new HashMap<String, Integer>(graph.getNumberOfNodes());
	}

	public void compute()
	{
		// Clearing first keeps a rerun from holding positions for names that are no longer
		// present.
		positions.clear();
		// Passing null weights makes every original edge weigh 1.0.
		final AuxiliaryGraph auxiliaryGraph = new AuxiliaryGraph(graph, ranker, ordering, widths, null);
		final Ranker transformedRanker = new NetworkSimplexRanker(auxiliaryGraph, auxiliaryGraph.getMinimumLengths(),
				auxiliaryGraph.getWeights());
		transformedRanker.compute();

		// Only proper-graph nodes are read back, and the auxiliary graph's edge nodes are ignored.
		for (final AbstractNode node : graph.getNodes())
		{
			final String name = node.getName();
			final int rank = transformedRanker.get(name);
			positions.put(name, rank);
		}
	}

	public int getPosition(final String name)
	{
		return positions.get(name);
	}
}
