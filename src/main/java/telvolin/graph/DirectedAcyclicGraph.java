package telvolin.graph;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * A directed graph without cycles. Edges point from the tail (parent) to the head (child).
 */
public class DirectedAcyclicGraph extends AbstractGraph
{
	public DirectedAcyclicGraph()
	{
	}

	/**
	 * A copy with new nodes of the same names, in the same order, and the same edges.
	 */
	public DirectedAcyclicGraph(final DirectedAcyclicGraph original)
	{
		for (final AbstractNode node : original.getNodes())
		{
			addNode(node.getName());
		}
		for (final Edge edge : original.getEdges())
		{
			addEdge(getNode(edge.getHead().getName()), getNode(edge.getTail().getName()));
		}
	}

	@Override
	public AbstractNode addNode(final String name)
	{
		return addNode(new DirectedNode(name));
	}

	/**
	 * The nodes with every parent before its children. Among nodes that are ready at the same
	 * time, the one added first comes first.
	 */
	public AbstractNode[] topologicalSort()
	{
		final List<AbstractNode> order = sort();
		return order.toArray(new AbstractNode[order.size()]);
	}

	/**
	 * A new graph with the same node names and every edge reversed. This graph is left unchanged.
	 */
	public DirectedAcyclicGraph reverseEdges()
	{
		final DirectedAcyclicGraph reversed = new DirectedAcyclicGraph();
		for (final AbstractNode node : getNodes())
		{
			reversed.addNode(node.getName());
		}
		for (final Edge edge : getEdges())
		{
			reversed.addEdge(reversed.getNode(edge.getTail().getName()), reversed.getNode(edge.getHead().getName()));
		}
		return reversed;
	}

	/**
	 * Kahn's algorithm; null when some nodes lie on a cycle.
	 */
	List<AbstractNode> sort()
	{
		final LinkedList<AbstractNode> nodes = getNodes();
		final Map<AbstractNode, Integer> remainingParents = new HashMap<AbstractNode, Integer>(nodes.size());
		final LinkedList<DirectedNode> ready = new LinkedList<DirectedNode>();
		for (final AbstractNode node : nodes)
		{
			final int inDegree = ((DirectedNode) node).getInDegree();
			remainingParents.put(node, inDegree);
			if (inDegree == 0)
			{
				ready.add((DirectedNode) node);
			}
		}

		final List<AbstractNode> order = new ArrayList<AbstractNode>(nodes.size());
		while (!ready.isEmpty())
		{
			final DirectedNode node = ready.removeFirst();
			order.add(node);
			for (final Edge edge : node.getChildEdges())
			{
				final AbstractNode child = edge.getHead();
				final int left = remainingParents.get(child) - 1;
				remainingParents.put(child, left);
				if (left == 0)
				{
					ready.add((DirectedNode) child);
				}
			}
		}
		return order.size() == nodes.size() ? order : null;
	}
}
