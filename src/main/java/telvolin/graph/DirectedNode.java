package telvolin.graph;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.Set;

/**
 * A node of a directed graph. Its child edges have it as tail, its parent edges as head. All
 * collections are fresh copies, in the order the edges were added.
 */
public class DirectedNode extends AbstractNode
{
	public DirectedNode(final String name)
	{
		super(name);
	}

	public Set<DirectedNode> getChildren()
	{
		final Set<DirectedNode> children = new LinkedHashSet<DirectedNode>();
		for (final Edge edge : getChildEdges())
		{
			children.add((DirectedNode) edge.getHead());
		}
		return children;
	}

	public Set<DirectedNode> getParents()
	{
		final Set<DirectedNode> parents = new LinkedHashSet<DirectedNode>();
		for (final Edge edge : getParentEdges())
		{
			parents.add((DirectedNode) edge.getTail());
		}
		return parents;
	}

	/**
	 * The parent of a node in a tree: the first parent, or null for a root.
	 */
	public DirectedNode getParent()
	{
		final Collection<Edge> parentEdges = getParentEdges();
		return parentEdges.isEmpty() ? null : (DirectedNode) parentEdges.iterator().next().getTail();
	}

	public Collection<Edge> getChildEdges()
	{
		return edges(true);
	}

	public Collection<Edge> getParentEdges()
	{
		return edges(false);
	}

	/**
	 * The adjacent edges that have this node as tail (child edges) or as head (parent edges).
	 */
	private Collection<Edge> edges(final boolean asTail)
	{
		final Collection<Edge> selected = new ArrayList<Edge>();
		for (final Edge edge : edges)
		{
			if ((edge.getTail() == this) == asTail)
			{
				selected.add(edge);
			}
		}
		return selected;
	}

	public int getInDegree()
	{
		return getParentEdges().size();
	}

	public int getOutDegree()
	{
		return getChildEdges().size();
	}

	/**
	 * Every node reachable along child edges, the node itself excluded.
	 */
	public Set<? extends AbstractNode> getDescendants()
	{
		final Set<DirectedNode> descendants = new LinkedHashSet<DirectedNode>();
		final LinkedList<DirectedNode> pending = new LinkedList<DirectedNode>(getChildren());
		while (!pending.isEmpty())
		{
			final DirectedNode node = pending.removeFirst();
			if (descendants.add(node))
			{
				pending.addAll(node.getChildren());
			}
		}
		return descendants;
	}

	public boolean isLeaf()
	{
		return getOutDegree() == 0;
	}

	public boolean isRoot()
	{
		return getInDegree() == 0;
	}
}
