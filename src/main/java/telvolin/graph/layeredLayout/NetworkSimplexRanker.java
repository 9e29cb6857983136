/*
 * Assigns each node of a directed acyclic graph an integer rank by network simplex: longest-path
 * ranks first, then a spanning tree of tight edges, then tree edge swaps until no cut value is
 * negative, and last a shift so the smallest rank is 0. The undirected feasibleTree, the cutValues
 * map and the inherited rank map are shared state that each phase reads and rewrites. Tree and
 * graph edges and nodes are matched by name throughout.
 */
package telvolin.graph.layeredLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import telvolin.graph.AbstractGraph;
import telvolin.graph.AbstractNode;
import telvolin.graph.ConnectedComponentFinder;
import telvolin.graph.DirectedAcyclicGraph;
import telvolin.graph.DirectedNode;
import telvolin.graph.Edge;
import telvolin.graph.UndirectedGraph;
import telvolin.graph.search.AbstractVisitor;
import telvolin.graph.search.DepthFirstSearch;
import telvolin.util.Algorithm;
import telvolin.util.Converter;
import telvolin.util.Pair;

public class NetworkSimplexRanker extends Ranker {

	/**
	 * Null maps become empty ones in Ranker, so every edge then has minimum length 1 and weight 1.
	 */
	public NetworkSimplexRanker(DirectedAcyclicGraph graph) {
		this(graph, null, null);
	}

	public NetworkSimplexRanker(DirectedAcyclicGraph graph,
			Map<EdgeString, Integer> minimumLengths,
			Map<EdgeString, Double> weights) {

		super(graph, minimumLengths, weights);
		initializeFeasibleTree();
		cutValues = new HashMap<Pair<String, String>, Integer>(
				graph.getNumberOfNodes());
	}

	@Override
	public void compute() {
		clear();

		cutValues = new HashMap<Pair<String, String>, Integer>(
				graph.getNumberOfEdges());
		computeFeasibleTree();

		// Each round drops a tree edge with a negative cut value, adds the minimum-slack edge
		// across the cut this opens, re-derives ranks from the new tree and recomputes every cut
		// value; the loop ends once getLeaveEdge finds none negative.
		for (Pair<String, String> leaveEdge = getLeaveEdge();
				leaveEdge != null;
				leaveEdge = getLeaveEdge()) {
			Pair<String, String> enterEdge = getEnterEdge(leaveEdge);
			exchange(leaveEdge, enterEdge);
			updateRanks();
			computeCutValues();
		}

		normalize();
		balance();
	}

	/**
	 * Starts from the graph's first node and adds one node and one edge per round until the tree
	 * holds as many nodes as the graph.
	 */
	void computeFeasibleTree() {
		computeInitialRank();
		NonTreeEdgeWithMinimumSlackFinder slackFinder =
				new NonTreeEdgeWithMinimumSlackFinder();

		feasibleTree.addNode(graph.getNodes().getFirst().getName());
		while (feasibleTree.getNumberOfNodes() < graph.getNumberOfNodes()) {
			slackFinder.find();
			// Shifting every tree node by the same delta leaves tree edge slacks unchanged and
			// makes the chosen edge tight. Example: tree tail at rank 2, outside head at 6,
			// minimum length 1, slack 3, so the tree moves up by 3 and the tail reaches 5.
			int delta = slackFinder.getDelta();
			for (AbstractNode treeNode : feasibleTree.getNodes()) {
				putRank(treeNode.getName(), getRank(treeNode.getName()) + delta);
			}

			feasibleTree.addNode(slackFinder.getNonTreeNodeName());
			AbstractNode tail = feasibleTree.getNode(slackFinder.getTailName());
			AbstractNode head = feasibleTree.getNode(slackFinder.getHeadName());
			feasibleTree.addEdge(head, tail);
		}

		computeCutValues();
	}

	/**
	 * Longest-path ranking in topological order: each node sits below the parent whose rank plus
	 * minimum length is highest, and sources get rank 0. Example: parents at 2 with length 5 and
	 * at 5 with length 1 give rank 7.
	 */
	void computeInitialRank() {
		for (AbstractNode node : graph.getNodes()) {
			putRank(node.getName(), -1);
		}

		AbstractNode sortedNodes[] = graph.topologicalSort();
		for (AbstractNode node : sortedNodes) {
			int rank = -1;
			Edge criticalEdge = null;
			for (Edge parentEdge : ((DirectedNode) node).getParentEdges()) {
				int parentRank = getRank(parentEdge.getTail().getName());
				if (criticalEdge == null || parentRank + getMinimumLength(parentEdge)
						> rank + getMinimumLength(criticalEdge)) {
					rank = parentRank;
					criticalEdge = parentEdge;
				}
			}
			// Parents are ranked before their children in topological order, so rank stays -1 only
			// for a node with no parent edge.
			if (rank == -1) {
				putRank(node.getName(), 0);
			} else {
				int criticalEdgeMinimumLength = getMinimumLength(criticalEdge);
				putRank(node.getName(), rank + criticalEdgeMinimumLength);
			}
		}
	}

	void computeCutValues() {
		cutValues.clear();
		for (Edge treeEdge : new ArrayList<Edge>(feasibleTree.getEdges())) {
			cutValues.put(new EdgeString(treeEdge), getCutValue(treeEdge));
		}
	}

	/**
	 * Adds the weight of every graph edge from a tail-side node to a head-side node and subtracts
	 * the weight of every edge running back. Example: two forward edges of weight 1 and one
	 * backward edge of weight 3 give -1, which marks the tree edge for leaving.
	 */
	int getCutValue(Edge treeEdge) {
		Set<DirectedNode> tailNodes = getComponent(treeEdge, true);
		Set<DirectedNode> headNodes = getComponent(treeEdge, false);

		int cutValue = 0;
		for (DirectedNode tailNode : tailNodes) {
			for (Edge childEdge : tailNode.getChildEdges()) {
				if (headNodes.contains(childEdge.getHead())) {
					cutValue += getWeight(childEdge);
				}
			}
			for (Edge parentEdge : tailNode.getParentEdges()) {
				if (headNodes.contains(parentEdge.getTail())) {
					cutValue -= getWeight(parentEdge);
				}
			}
		}

		return cutValue;
	}

	/**
	 * Starts at the tail or head end of treeEdge, asks the component finder for the tree nodes it
	 * gives with that edge, and maps each to the graph node of the same name.
	 */
	Set<DirectedNode> getComponent(Edge treeEdge, boolean getTailComponent) {
		AbstractNode treeStartNode =
				getTailComponent ? treeEdge.getTail() : treeEdge.getHead();
		Set<AbstractNode> treeNodes =
				connectedComponentFinder.find(treeStartNode, treeEdge);
		return Algorithm.convertAdd(
				treeNodes,
				new HashSet<DirectedNode>(treeNodes.size()),
				treeToGraphNodeConverter);
	}

	/**
	 * Returns the first tree edge with a negative cut value in the map's iteration order, or null
	 * when none is negative.
	 */
	Pair<String, String> getLeaveEdge() {
		for (Entry<Pair<String, String>, Integer> e : cutValues.entrySet()) {
			if (e.getValue() < 0) {
				return e.getKey();
			}
		}
		return null;
	}

	/**
	 * Scans graph edges that leave a head-side node and enter a tail-side node, opposite to the
	 * leaving edge, and keeps the one with the smallest slack, the first found on ties; null if no
	 * such edge exists.
	 */
	Pair<String, String> getEnterEdge(Pair<String, String> leaveEdge) {
		Edge treeLeaveEdge = getTreeEdge(leaveEdge);
		Set<DirectedNode> tailNodes = getComponent(treeLeaveEdge, true);
		Set<DirectedNode> headNodes = getComponent(treeLeaveEdge, false);

		int minimumSlack = Integer.MAX_VALUE;
		Pair<String, String> minimumSlackGraphEdge = null;
		for (DirectedNode headNode : headNodes) {
			for (Edge childEdge : headNode.getChildEdges()) {
				if (tailNodes.contains(childEdge.getHead())) {
					int slack = getSlack(childEdge);
					if (slack < minimumSlack) {
						minimumSlack = slack;
						minimumSlackGraphEdge = new EdgeString(childEdge);
					}
				}
			}
		}

		return minimumSlackGraphEdge;
	}

	void exchange(Pair<String, String> leaveEdge, Pair<String, String> enterEdge) {
		Edge treeLeaveEdge = getTreeEdge(leaveEdge);
		feasibleTree.removeEdge(treeLeaveEdge);
		AbstractNode enterEdgeTailNode = feasibleTree.getNode(enterEdge.first);
		AbstractNode enterEdgeHeadNode = feasibleTree.getNode(enterEdge.second);
		feasibleTree.addEdge(enterEdgeHeadNode, enterEdgeTailNode);
	}

	/**
	 * Example: ranks -2, 0 and 3 become 0, 2 and 5.
	 */
	void normalize() {
		int minimumRank = Collections.min(values());
		int delta = -minimumRank;
		for (AbstractNode node : graph.getNodes()) {
			int rank = getRank(node.getName());
			putRank(node.getName(), rank + delta);
		}
	}

	void balance() {
	}

	/**
	 * Re-derives every rank from the tree alone: the search root gets 0 and each node reached sits
	 * exactly its edge's minimum length from its neighbour, so tree edges are tight and ranks may
	 * be negative until normalize.
	 */
	void updateRanks() {
		DepthFirstSearch dfs = new DepthFirstSearch(feasibleTree);
		dfs.perform(feasibleTree.getNodes().getFirst(), new RankUpdater());
	}

	private Edge getEdge(AbstractGraph graph, Pair<String, String> edge) {
		AbstractNode node = graph.getNode(edge.first);
		for (Edge adjacentEdge : node.getAdjacentEdges()) {
			if (adjacentEdge.getOpposite(node).getName() == edge.second) {
				return adjacentEdge;
			}
		}
		return null;
	}

	Edge getGraphEdge(Pair<String, String> edge) {
		return getEdge(graph, edge);
	}

	Edge getTreeEdge(Pair<String, String> edge) {
		return getEdge(feasibleTree, edge);
	}

	void initializeFeasibleTree() {
		feasibleTree = new UndirectedGraph();
		connectedComponentFinder = new ConnectedComponentFinder(feasibleTree);
	}

	/**
	 * Undirected spanning tree over the graph's node names.
	 */
	UndirectedGraph feasibleTree;
	private ConnectedComponentFinder connectedComponentFinder;
	Map<Pair<String, String>, Integer> cutValues;

	/**
	 * Finds a graph edge with exactly one end in the tree and the smallest slack, keeping the
	 * first on ties; incidentToEdge is true when the tree end is the head.
	 */
	private class NonTreeEdgeWithMinimumSlackFinder {
		public void find() {
			minimumSlack = Integer.MAX_VALUE;
			tailName = null;
			headName = null;
			incidentToEdge = false;

			for (AbstractNode treeNode : feasibleTree.getNodes()) {
				DirectedNode graphNode = (DirectedNode) graph.getNode(treeNode.getName());

				for (DirectedNode child : graphNode.getChildren()) {
					if (feasibleTree.containsNode(child.getName())) continue;
					int slack = getSlack(graphNode.getName(), child.getName());
					if (slack < minimumSlack) {
						minimumSlack = slack;
						tailName = graphNode.getName();
						headName = child.getName();
						incidentToEdge = false;
					}
				}

				for (DirectedNode parent : graphNode.getParents()) {
					if (feasibleTree.containsNode(parent.getName())) continue;
					int slack = getSlack(parent.getName(), graphNode.getName());
					if (slack < minimumSlack) {
						minimumSlack = slack;
						tailName = parent.getName();
						headName = graphNode.getName();
						incidentToEdge = true;
					}
				}

			}
		}

		public String getIncidentNodeName() {
			return incidentToEdge ? headName : tailName;
		}

		public String getNonTreeNodeName() {
			return incidentToEdge ? tailName : headName;
		}

		public String getHeadName() {
			return headName;
		}

		public String getTailName() {
			return tailName;
		}

		/**
		 * A tree tail must move up by the slack and a tree head down by it, either way making the
		 * edge tight.
		 */
		public int getDelta() {
			return incidentToEdge ? -minimumSlack : minimumSlack;
		}

		private int minimumSlack;
		private String tailName;
		private String headName;
		private boolean incidentToEdge;
	}

	private Converter<AbstractNode, DirectedNode> treeToGraphNodeConverter =
	new Converter<AbstractNode, DirectedNode>() {
		@Override
		public DirectedNode convert(AbstractNode treeNode) {
			return (DirectedNode) graph.getNode(treeNode.getName());
		}
	};

	/**
	 * The root, reached with no edge, gets rank 0; a node seen before keeps its rank and reports
	 * false.
	 */
	private class RankUpdater extends AbstractVisitor {
		@Override
		public boolean discover(AbstractNode nextNode, Edge usingEdge) {
			if (discoveredNodes.contains(nextNode)) {
				return false;
			}
			discoveredNodes.add(nextNode);

			if (usingEdge == null) {
				putRank(nextNode.getName(), 0);
			} else {
				int minimumLength = getMinimumLength(usingEdge);
				// Reached as the tail, the node goes below the head by the minimum length; reached
				// as the head, above the tail. Example: head at 3 and length 2 put the tail at 1.
				if (usingEdge.getTail() == nextNode) {
					int otherRank = getRank(usingEdge.getHead().getName());
					int newRank = otherRank - minimumLength;
					putRank(nextNode.getName(), newRank);
				} else {
					int otherRank = getRank(usingEdge.getTail().getName());
					int newRank = otherRank + minimumLength;
					putRank(nextNode.getName(), newRank);
				}
			}

			return true;
		}

		@Override
		public void finish(AbstractNode startNode) {
			// Do nothing.
		}

		Set<AbstractNode> discoveredNodes = new HashSet<AbstractNode>();
	}

	private static final long serialVersionUID = -9111391568608831422L;
}
