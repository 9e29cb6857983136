package telvolin.graph.search;

import java.util.Collection;

import telvolin.graph.AbstractNode;
import telvolin.graph.Edge;

/**
 * Decides in which order a search follows the edges leaving a node.
 */
public interface EdgeOrderer
{
	/**
	 * @param current
	 *            the node being expanded
	 * @param edges
	 *            the edges the search may follow from it
	 * @return the same edges in the order to follow them
	 */
	Collection<Edge> order(AbstractNode current, Collection<Edge> edges);
}
