package telvolin.graph.search;

import telvolin.graph.AbstractNode;
import telvolin.graph.Edge;

/**
 * Receives the events of a search. The visitor keeps whatever it needs to know about visited
 * nodes; it may carry an edge orderer that the search applies.
 */
public abstract class AbstractVisitor
{
	final EdgeOrderer edgeOrderer;

	public AbstractVisitor()
	{
		this(null);
	}

	/**
	 * @param edgeOrderer
	 *            the order of edges to follow from each node, or null for the graph's own order
	 */
	public AbstractVisitor(final EdgeOrderer edgeOrderer)
	{
		this.edgeOrderer = edgeOrderer;
	}

	/**
	 * Called when the search reaches a node.
	 *
	 * @param edge
	 *            the edge it came along, null for the start node
	 * @return whether the search should go on from this node
	 */
	public abstract boolean discover(AbstractNode node, Edge edge);

	/**
	 * Called when the search has gone through every edge of a node it went on from.
	 */
	public abstract void finish(AbstractNode node);
}
