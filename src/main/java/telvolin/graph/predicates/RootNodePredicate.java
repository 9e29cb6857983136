/*
 * Accepts a directed node exactly when it has no parent edges, that is, when its in-degree is
 * zero.
 */
package telvolin.graph.predicates;

import telvolin.graph.DirectedNode;
import telvolin.util.Predicate;

/**
 * True for nodes without parents.
 */
public class RootNodePredicate implements Predicate<DirectedNode>
{
	@Override
	public boolean evaluate(final DirectedNode node)
	{
		return node.isRoot();
	}
}
