package telvolin.graph;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedList;

/**
 * A named node. Nodes compare by identity. The adjacent edges are kept in the order they were
 * added.
 */
public abstract class AbstractNode
{
	private String name;

	/**
	 * The graph that holds this node, or null before it is added or after it is removed.
	 */
	AbstractGraph graph;

	final LinkedList<Edge> edges = new LinkedList<Edge>();

	protected AbstractNode(final String name)
	{
		this.name = name;
	}

	/**
	 * The very String instance that was given to the constructor or to setName.
	 */
	public String getName()
	{
		return name;
	}

	/**
	 * Renames the node, to a name no other node of its graph has. The owning graph finds it under
	 * the new name afterwards.
	 */
	public void setName(final String name)
	{
		if (graph != null)
		{
			graph.rename(this, name);
		}
		this.name = name;
	}

	public Collection<Edge> getAdjacentEdges()
	{
		return new ArrayList<Edge>(edges);
	}

	/**
	 * The nodes at the other end of the adjacent edges.
	 */
	public Collection<AbstractNode> getNeighbors()
	{
		final ArrayList<AbstractNode> neighbors = new ArrayList<AbstractNode>(edges.size());
		for (final Edge edge : edges)
		{
			neighbors.add(edge.getOpposite(this));
		}
		return neighbors;
	}

	/**
	 * The number of adjacent edges.
	 */
	public int getDegree()
	{
		return edges.size();
	}

	/**
	 * The edge joining this node and the other one, whatever its direction, or null.
	 */
	public Edge getEdge(final AbstractNode other)
	{
		for (final Edge edge : edges)
		{
			if (edge.getOpposite(this) == other)
			{
				return edge;
			}
		}
		return null;
	}
}
