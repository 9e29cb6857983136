package telvolin.graph;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.Map;

/**
 * Nodes with unique names joined by edges. Nodes and edges are listed in the order they were
 * added.
 */
public abstract class AbstractGraph
{
	private final LinkedList<AbstractNode> nodes = new LinkedList<AbstractNode>();
	private final Map<String, AbstractNode> nodesByName = new HashMap<String, AbstractNode>();
	private final LinkedHashSet<Edge> edges = new LinkedHashSet<Edge>();

	/**
	 * Creates a node of the kind this graph holds, with the given name, which must be new.
	 */
	public abstract AbstractNode addNode(String name);

	/**
	 * Adds a node object made by a subclass, with a name new to this graph.
	 */
	protected <N extends AbstractNode> N addNode(final N node)
	{
		nodes.add(node);
		nodesByName.put(node.getName(), node);
		node.graph = this;
		return node;
	}

	/**
	 * Joins two nodes of this graph. The head comes first: in a directed graph it is the child and
	 * the tail is the parent.
	 */
	public Edge addEdge(final AbstractNode head, final AbstractNode tail)
	{
		final Edge edge = new Edge(head, tail);
		head.edges.add(edge);
		tail.edges.add(edge);
		edges.add(edge);
		return edge;
	}

	public void removeEdge(final Edge edge)
	{
		if (edges.remove(edge))
		{
			edge.getHead().edges.remove(edge);
			edge.getTail().edges.remove(edge);
		}
	}

	/**
	 * Removes the node's edges one by one through removeEdge, then the node.
	 */
	public void removeNode(final AbstractNode node)
	{
		for (final Edge edge : new ArrayList<Edge>(node.edges))
		{
			removeEdge(edge);
		}
		nodes.remove(node);
		nodesByName.remove(node.getName());
		node.graph = null;
	}

	/**
	 * The node of that name, or null.
	 */
	public AbstractNode getNode(final String name)
	{
		return nodesByName.get(name);
	}

	public boolean containsNode(final String name)
	{
		return nodesByName.containsKey(name);
	}

	/**
	 * A copy of the node list, in the order the nodes were added.
	 */
	public LinkedList<AbstractNode> getNodes()
	{
		return new LinkedList<AbstractNode>(nodes);
	}

	/**
	 * A copy of the edge list, in the order the edges were added.
	 */
	public Collection<Edge> getEdges()
	{
		return new ArrayList<Edge>(edges);
	}

	public int getNumberOfNodes()
	{
		return nodes.size();
	}

	public int getNumberOfEdges()
	{
		return edges.size();
	}

	/**
	 * Keeps the name index right when a node of this graph is renamed.
	 */
	void rename(final AbstractNode node, final String name)
	{
		nodesByName.remove(node.getName());
		nodesByName.put(name, node);
	}
}
