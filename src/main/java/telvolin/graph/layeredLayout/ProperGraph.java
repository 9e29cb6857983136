package telvolin.graph.layeredLayout;

import java.util.ArrayList;

import telvolin.graph.AbstractNode;
import telvolin.graph.DirectedAcyclicGraph;
import telvolin.graph.Edge;

/**
 * Copy of a DAG where every edge spans exactly one rank, because dummy nodes are inserted along
 * longer edges.
 */
public class ProperGraph extends DirectedAcyclicGraph {

	public boolean isDummy(AbstractNode node) {
		return node.getName().startsWith(DUMMY_PREFIX);
	}

	private static final String DUMMY_PREFIX = "__dummy___";

	/**
	 * The ranker is updated with ranks for the new dummy nodes, so it must be the one that ranked
	 * originalGraph.
	 */
	public ProperGraph(DirectedAcyclicGraph originalGraph, Ranker ranker) {
		super(originalGraph);

		int currentDummyNumber = 0;
		ArrayList<Edge> properGraphEdges = new ArrayList<Edge>(getEdges());
		for (Edge edge : new ArrayList<Edge>(properGraphEdges)) {
			// The slack as if the length were 1, so a tight edge of length 2 also gets a dummy.
			int slack = ranker.getSlack(edge) + ranker.getMinimumLength(edge) - 1;
			// Slack s gives s dummy nodes and s+1 edges of length 1. Example: tail rank 1, head
			// rank 4 gives dummies at ranks 2 and 3.
			if (slack > 0) {
				removeEdge(edge);

				AbstractNode lastAddedNode = edge.getTail();
				int lastAddedRank = ranker.getRank(lastAddedNode.getName());
				for (int i = 0; i < slack; ++i) {
					AbstractNode newNode =
							addNode(DUMMY_PREFIX + (currentDummyNumber++));
					addEdge(newNode, lastAddedNode);
					ranker.putRank(newNode.getName(), ++lastAddedRank);
					lastAddedNode = newNode;
				}
				addEdge(edge.getHead(), lastAddedNode);
			}
		}
	}
}
