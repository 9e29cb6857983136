package telvolin.graph;

import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.Set;

/**
 * Finds connected components of an undirected graph. It follows the nodes' edges at each call, so
 * it sees later changes to the graph.
 */
public class ConnectedComponentFinder
{
	public ConnectedComponentFinder(final UndirectedGraph graph)
	{
	}

	/**
	 * The nodes reachable from the start node without crossing the ignored edge (which may be
	 * null), the start node included.
	 */
	public Set<AbstractNode> find(final AbstractNode start, final Edge ignored)
	{
		final Set<AbstractNode> component = new LinkedHashSet<AbstractNode>();
		final LinkedList<AbstractNode> pending = new LinkedList<AbstractNode>();
		component.add(start);
		pending.add(start);
		while (!pending.isEmpty())
		{
			final AbstractNode node = pending.removeFirst();
			for (final Edge edge : node.edges)
			{
				if (edge == ignored)
				{
					continue;
				}
				final AbstractNode next = edge.getOpposite(node);
				if (component.add(next))
				{
					pending.add(next);
				}
			}
		}
		return component;
	}
}
