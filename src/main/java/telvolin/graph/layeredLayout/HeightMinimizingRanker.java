/*
 * Assigns longest-path ranks: a node without parents gets 0, and every other node gets one more
 * than its highest-ranked parent.
 */
package telvolin.graph.layeredLayout;

import telvolin.graph.AbstractNode;
import telvolin.graph.DirectedAcyclicGraph;
import telvolin.graph.DirectedNode;

public class HeightMinimizingRanker extends Ranker
{
	private static final long	serialVersionUID	= -4475753335111470550L;

	public HeightMinimizingRanker(final DirectedAcyclicGraph graph)
	{
		super(graph, null, null);
	}

	@Override
	public void compute()
	{
		// Drops ranks left from a previous run.
		clear();

		// Topological order ensures every parent is ranked before its child reads it. With edges
		// a→c, a→b and b→c this gives a 0, b 1 and c max(1,2) = 2.
		final AbstractNode[] ordering = graph.topologicalSort();
		for (final AbstractNode node : ordering)
		{
			final DirectedNode directedNode = (DirectedNode) node;
			int rank = 0;
			for (final DirectedNode parent : directedNode.getParents())
			{
				final int rankByParent = getRank(parent.getName()) + 1;
				rank = Math.max(rank, rankByParent);
			}
			putRank(node.getName(), rank);
		}
	}
}
