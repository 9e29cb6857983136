/*
 * Identifies an edge by its tail and head node names, which lets it serve as a key in the weight
 * and minimum-length maps. getEdge recovers the edge from a graph by scanning the tail's child
 * edges for that head name, and returns null when none matches.
 */
package telvolin.graph.layeredLayout;

import telvolin.graph.DirectedAcyclicGraph;
import telvolin.graph.DirectedNode;
import telvolin.graph.Edge;
import telvolin.util.Pair;

public class EdgeString extends Pair<String, String>
{
	public EdgeString(final Edge edge)
	{
		super(edge.getTail().getName(), edge.getHead().getName());
	}

	public Edge getEdge(final DirectedAcyclicGraph graph)
	{
		final DirectedNode tail = (DirectedNode) graph.getNode(first);
		for (final Edge edge : tail.getChildEdges())
		{
			if (edge.getHead().getName().equals(second))
			{
				return edge;
			}
		}

		return null;
	}
}
