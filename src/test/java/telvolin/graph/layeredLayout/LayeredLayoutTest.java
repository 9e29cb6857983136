package telvolin.graph.layeredLayout;

import java.awt.Dimension;
import java.awt.Point;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Assert;
import org.junit.Test;

import telvolin.graph.AbstractNode;
import telvolin.graph.DirectedAcyclicGraph;
import telvolin.graph.Edge;
import telvolin.graph.search.EdgeOrderer;

public class LayeredLayoutTest
{
	/**
	 * Builds a graph from "child<parent" pairs.
	 */
	private static DirectedAcyclicGraph graph(final String... edges)
	{
		final DirectedAcyclicGraph graph = new DirectedAcyclicGraph();
		for (final String edge : edges)
		{
			final String[] ends = edge.split("<");
			for (final String name : ends)
			{
				if (!graph.containsNode(name))
				{
					graph.addNode(name);
				}
			}
			graph.addEdge(graph.getNode(ends[0]), graph.getNode(ends[1]));
		}
		return graph;
	}

	@Test
	public void rankings()
	{
		// b has no child: top-down it sits right below r, bottom-up it sinks to the last rank.
		final DirectedAcyclicGraph graph = graph("a<r", "b<r", "c<a", "c<r");

		final Ranker topDown = new HeightMinimizingRanker(graph);
		topDown.compute();
		Assert.assertEquals(Arrays.asList(0, 1, 1, 2),
				Arrays.asList(topDown.getRank("r"), topDown.getRank("a"), topDown.getRank("b"), topDown.getRank("c")));

		final Ranker bottomUp = new HeightMinimizingBottomUpRanker(graph);
		bottomUp.compute();
		Assert.assertEquals(Arrays.asList(0, 1, 2, 2),
				Arrays.asList(bottomUp.getRank("r"), bottomUp.getRank("a"), bottomUp.getRank("b"), bottomUp.getRank("c")));
	}

	@Test
	public void depthFirstOrderingFollowsEdgeOrderer()
	{
		final DirectedAcyclicGraph graph = graph("a<r", "b<r", "c<a", "d<b");
		final Ranker ranker = new HeightMinimizingRanker(graph);
		ranker.compute();

		// Without an orderer the search follows edges as they were added.
		final Ordering plain = new DepthFirstSearchOrdering(graph, ranker, null);
		plain.compute();
		Assert.assertEquals(Arrays.asList(Arrays.asList("r"), Arrays.asList("a", "b"), Arrays.asList("c", "d")),
				new NodeLayers(graph, ranker, plain));

		final EdgeOrderer reverse = new EdgeOrderer()
		{
			@Override
			public Collection<Edge> order(final AbstractNode current, final Collection<Edge> edges)
			{
				final List<Edge> reversed = new ArrayList<Edge>(edges);
				Collections.reverse(reversed);
				return reversed;
			}
		};
		final Ordering reversedOrdering = new DepthFirstSearchOrdering(graph, ranker, reverse);
		reversedOrdering.compute();
		Assert.assertEquals(Arrays.asList(Arrays.asList("r"), Arrays.asList("b", "a"), Arrays.asList("d", "c")),
				new NodeLayers(graph, ranker, reversedOrdering));
	}

	@Test
	public void layoutPlacesTreeInLayers()
	{
		final DirectedAcyclicGraph graph = graph("a<r", "b<r", "c<a", "d<a");
		final Map<String, Dimension> sizes = new HashMap<String, Dimension>();
		for (final AbstractNode node : graph.getNodes())
		{
			sizes.put(node.getName(), new Dimension(40, 20));
		}

		final Layout layout = new Layout(graph, sizes, new Dimension(10, 30));
		layout.compute();
		final Point r = layout.getLocation("r");
		final Point a = layout.getLocation("a");
		final Point b = layout.getLocation("b");
		final Point c = layout.getLocation("c");
		final Point d = layout.getLocation("d");

		// One layer per depth, each a node height (20) plus the separation (30) below the last.
		Assert.assertEquals(Arrays.asList(0, 50, 50, 100, 100), Arrays.asList(r.y, a.y, b.y, c.y, d.y));
		// Nodes of a layer keep at least their width plus the separation apart.
		Assert.assertTrue(Math.abs(a.x - b.x) >= 50);
		Assert.assertTrue(Math.abs(c.x - d.x) >= 50);
		// Each parent stands within the span of its children.
		Assert.assertTrue(Math.min(a.x, b.x) <= r.x && r.x <= Math.max(a.x, b.x));
		Assert.assertTrue(Math.min(c.x, d.x) <= a.x && a.x <= Math.max(c.x, d.x));
	}

	@Test
	public void networkSimplexKeepsEveryMinimumLength()
	{
		// c's first parent b asks for length 0, its later parent a for the default length 1.
		final DirectedAcyclicGraph graph = graph("d<a", "c<b", "c<a", "d<c");
		final Map<EdgeString, Integer> lengths = new HashMap<EdgeString, Integer>();
		for (final Edge edge : graph.getEdges())
		{
			if (edge.getTail().getName().equals("b"))
			{
				lengths.put(new EdgeString(edge), 0);
			}
		}
		final Ranker ranker = new NetworkSimplexRanker(graph, lengths, null);
		ranker.compute();
		for (final Edge edge : graph.getEdges())
		{
			Assert.assertTrue(ranker.getSlack(edge) >= 0);
		}
	}

	/**
	 * Ranks "b<a" with minimum length 2, so a is at rank 0 and b at rank 2, with rank 1 empty.
	 */
	private static Ranker rankWithLengthTwo(final DirectedAcyclicGraph graph)
	{
		final Ranker ranker = new NetworkSimplexRanker(graph,
				Collections.singletonMap(new EdgeString(graph.getEdges().iterator().next()), 2), null);
		ranker.compute();
		return ranker;
	}

	@Test
	public void properGraphPutsDummyOnEveryRankAnEdgeSpans()
	{
		final DirectedAcyclicGraph graph = graph("b<a");
		Assert.assertEquals(3, new ProperGraph(graph, rankWithLengthTwo(graph)).getNumberOfNodes());
	}

	@Test
	public void orderedLayersKeepAnEmptyRank()
	{
		final DirectedAcyclicGraph graph = graph("b<a");
		final Ranker ranker = rankWithLengthTwo(graph);
		final Ordering ordering = new DepthFirstSearchOrdering(graph, ranker);
		ordering.compute();
		Assert.assertEquals(Arrays.asList(Arrays.asList("a"), Arrays.asList(), Arrays.asList("b")),
				new NodeLayers(graph, ranker, ordering));
	}
}
