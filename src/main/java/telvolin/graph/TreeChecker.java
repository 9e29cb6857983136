package telvolin.graph;

import java.util.HashSet;
import java.util.LinkedList;
import java.util.Set;

/**
 * Structure checks of networks.
 */
public class TreeChecker
{
	private TreeChecker()
	{
	}

	/**
	 * Whether the graph can serve as a Bayesian network: it has at least one node and no directed
	 * cycle.
	 */
	public static boolean isBayesNet(final DirectedAcyclicGraph graph)
	{
		return graph.getNumberOfNodes() > 0 && graph.sort() != null;
	}

	/**
	 * Whether the graph is a rooted tree: connected, exactly one root, and no node with more than
	 * one parent.
	 */
	public static boolean isTree(final DirectedAcyclicGraph graph)
	{
		AbstractNode root = null;
		for (final AbstractNode node : graph.getNodes())
		{
			final int parents = ((DirectedNode) node).getInDegree();
			if (parents > 1)
			{
				return false;
			}
			if (parents == 0)
			{
				if (root != null)
				{
					return false;
				}
				root = node;
			}
		}
		if (root == null)
		{
			return false;
		}

		// With one parent per non-root node, reaching every node from the root along child edges
		// also rules out cycles.
		final Set<AbstractNode> reached = new HashSet<AbstractNode>();
		final LinkedList<DirectedNode> pending = new LinkedList<DirectedNode>();
		reached.add(root);
		pending.add((DirectedNode) root);
		while (!pending.isEmpty())
		{
			for (final DirectedNode child : pending.removeFirst().getChildren())
			{
				if (reached.add(child))
				{
					pending.add(child);
				}
			}
		}
		return reached.size() == graph.getNumberOfNodes();
	}
}
