package telvolin.graph.search;

import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;

import telvolin.graph.AbstractGraph;
import telvolin.graph.AbstractNode;
import telvolin.graph.DirectedNode;
import telvolin.graph.Edge;

/**
 * Depth-first search. From a node of a directed graph it follows the child edges, from any other
 * node every adjacent edge. It does not remember visited nodes: the visitor stops the search at a
 * node by returning false from discover.
 */
public class DepthFirstSearch
{
	/**
	 * The search finds its way from the nodes themselves; the graph is not kept.
	 */
	public DepthFirstSearch(final AbstractGraph graph)
	{
	}

	/**
	 * Searches from a node of the graph.
	 */
	public void perform(final AbstractNode start, final AbstractVisitor visitor)
	{
		if (!visitor.discover(start, null))
		{
			return;
		}

		// Each entry holds a node being expanded and the edges still to follow from it.
		final LinkedList<AbstractNode> nodes = new LinkedList<AbstractNode>();
		final LinkedList<Iterator<Edge>> remainingEdges = new LinkedList<Iterator<Edge>>();
		nodes.addFirst(start);
		remainingEdges.addFirst(getEdges(start, visitor).iterator());

		while (!nodes.isEmpty())
		{
			final AbstractNode node = nodes.getFirst();
			final Iterator<Edge> edges = remainingEdges.getFirst();
			if (edges.hasNext())
			{
				final Edge edge = edges.next();
				final AbstractNode next = edge.getOpposite(node);
				if (visitor.discover(next, edge))
				{
					nodes.addFirst(next);
					remainingEdges.addFirst(getEdges(next, visitor).iterator());
				}
			}
			else
			{
				nodes.removeFirst();
				remainingEdges.removeFirst();
				visitor.finish(node);
			}
		}
	}

	private static Collection<Edge> getEdges(final AbstractNode node, final AbstractVisitor visitor)
	{
		final Collection<Edge> edges = node instanceof DirectedNode ? ((DirectedNode) node).getChildEdges() : node.getAdjacentEdges();
		return visitor.edgeOrderer == null ? edges : visitor.edgeOrderer.order(node, edges);
	}
}
