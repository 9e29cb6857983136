/*
 * Ranks a DAG bottom-up by running HeightMinimizingRanker on graph.reverseEdges() and flipping
 * each rank to the maximum minus the reverse rank. Nodes without children therefore share the
 * largest rank, and each node sits as low as its descendants allow.
 */
package telvolin.graph.layeredLayout;

import telvolin.graph.AbstractNode;
import telvolin.graph.DirectedAcyclicGraph;

public class HeightMinimizingBottomUpRanker extends Ranker
{
	private final HeightMinimizingRanker reverseRanker;

	private static final long serialVersionUID	= 6591760052516835227L;

	public HeightMinimizingBottomUpRanker(final DirectedAcyclicGraph graph)
	{
		super(graph, null, null);
		reverseRanker = new HeightMinimizingRanker(graph.reverseEdges());
	}

	@Override
	public void compute()
	{
		reverseRanker.compute();
		final int max = reverseRanker.getMaximumRank();

		for (final AbstractNode node : graph.getNodes())
		{
			final int reverseRank = reverseRanker.getRank(node.getName());
			// For the chain a→b→c the reverse ranks are c 0, b 1, a 2 with maximum 2, so a gets 0,
			// b gets 1 and c gets 2.
			putRank(node.getName(), max - reverseRank);
		}
	}
}
