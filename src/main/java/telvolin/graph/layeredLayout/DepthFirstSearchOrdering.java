/*
 * Numbers the nodes of each rank in the order a depth-first search first reaches them, so a node's
 * order is its index within its rank. compute starts one search from each node held at rank 0
 * (selected with filterKeys and an equality predicate on 0). All searches share one visitor, and
 * getOrder reads the resulting map, so it needs compute to have run.
 */
package telvolin.graph.layeredLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import telvolin.graph.AbstractGraph;
import telvolin.graph.AbstractNode;
import telvolin.graph.Edge;
import telvolin.graph.search.AbstractVisitor;
import telvolin.graph.search.DepthFirstSearch;
import telvolin.graph.search.EdgeOrderer;
import telvolin.util.Algorithm;
import telvolin.util.EqualPredicate;

public class DepthFirstSearchOrdering implements Ordering
{
	private Map<String, Integer> orders;
	private final AbstractGraph graph;
	private final DepthFirstSearch search;
	private final Ranker ranker;
	private final EdgeOrderer edgeOrderer;

	public DepthFirstSearchOrdering(final AbstractGraph graph, final Ranker ranker)
	{
		this(graph, ranker, null);
	}

	public DepthFirstSearchOrdering(final AbstractGraph graph, final Ranker ranker, final EdgeOrderer edgeOrderer)
	{
		this.graph = graph;
		search = new DepthFirstSearch(graph);
		this.ranker = ranker;
		this.edgeOrderer = edgeOrderer;
	}

	@Override
	public void compute()
	{
		// A fresh map and visitor on each compute make the counters and the discovered set start
		// empty.
		orders = new HashMap<String, Integer>();
		final OrderVisitor visitor = new OrderVisitor();
		final List<String> roots = Algorithm.filterKeys(ranker, new EqualPredicate<Integer>(0));
		for (final String node : roots)
		{
			search.perform(graph.getNode(node), visitor);
		}
	}

	@Override
	public int getOrder(final String name)
	{
		return orders.get(name);
	}

	private class OrderVisitor extends AbstractVisitor
	{
		public OrderVisitor()
		{
			super(edgeOrderer);
			// Holds one counter per rank from 0 to the maximum rank, each starting at 0.
			currentOrders = new ArrayList<Integer>(Collections.nCopies(ranker.getMaximumRank() + 1, 0));
		}

		@Override
		public boolean discover(final AbstractNode node, final Edge edge)
		{
			// A node reached again, possibly from a later root, keeps its first number and does
			// not advance its rank's counter.
			if (discovered.contains(node))
			{
				return false;
			}
			discovered.add(node);

			final int rank = ranker.getRank(node.getName());
			// The second node discovered at rank 2 takes counter value 1 as its order.
			orders.put(node.getName(), currentOrders.get(rank));
			currentOrders.set(rank, currentOrders.get(rank) + 1);
			return true;
		}

		@Override
		public void finish(final AbstractNode node)
		{

		}

		private final Set<AbstractNode> discovered = new HashSet<AbstractNode>();
		private final ArrayList<Integer> currentOrders;
	}
}
