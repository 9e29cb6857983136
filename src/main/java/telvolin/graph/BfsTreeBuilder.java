package telvolin.graph;

import java.util.HashSet;
import java.util.LinkedList;
import java.util.Set;

/**
 * Builds breadth-first spanning trees.
 */
public class BfsTreeBuilder
{
	private BfsTreeBuilder()
	{
	}

	/**
	 * A breadth-first spanning forest of the graph, with new nodes of the same names in the same
	 * order. Edges are followed in either direction; each tree grows from the first root (node
	 * without parents) of its component, and its edges point away from that root.
	 */
	public static DirectedAcyclicGraph compute(final DirectedAcyclicGraph graph)
	{
		final DirectedAcyclicGraph tree = new DirectedAcyclicGraph();
		final LinkedList<AbstractNode> nodes = graph.getNodes();
		for (final AbstractNode node : nodes)
		{
			tree.addNode(node.getName());
		}

		// Roots first, so every tree starts from a root when its component has one.
		final LinkedList<AbstractNode> starts = new LinkedList<AbstractNode>();
		for (final AbstractNode node : nodes)
		{
			if (((DirectedNode) node).isRoot())
			{
				starts.add(node);
			}
		}
		starts.addAll(nodes);

		final Set<AbstractNode> visited = new HashSet<AbstractNode>();
		for (final AbstractNode start : starts)
		{
			if (!visited.add(start))
			{
				continue;
			}
			final LinkedList<AbstractNode> queue = new LinkedList<AbstractNode>();
			queue.add(start);
			while (!queue.isEmpty())
			{
				final AbstractNode node = queue.removeFirst();
				for (final Edge edge : node.edges)
				{
					final AbstractNode next = edge.getOpposite(node);
					if (visited.add(next))
					{
						tree.addEdge(tree.getNode(next.getName()), tree.getNode(node.getName()));
						queue.add(next);
					}
				}
			}
		}
		return tree;
	}
}
