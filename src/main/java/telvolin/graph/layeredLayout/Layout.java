/*
 * Computes a point for each node of a DAG in a fixed pipeline where each stage feeds the next.
 * Network-simplex ranks set the layers, and ProperGraph adds dummy nodes. CrossMinimizerByMedian
 * orders each layer, and HorizontalPositioner turns that order and the node widths into x values.
 * y values come from the accumulated layer heights.
 */
package telvolin.graph.layeredLayout;

import java.awt.Dimension;
import java.awt.Point;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import telvolin.graph.AbstractNode;
import telvolin.graph.DirectedAcyclicGraph;

public class Layout
{
	private final DirectedAcyclicGraph		graph;
	private final Map<String, Dimension>	originalSizes;
	private final Dimension					separations;
	private final Map<String, Point>		locations;

	public Layout(final DirectedAcyclicGraph graph, final Map<String, Dimension> sizes, final Dimension separations)
	{
		this.graph = graph;
		originalSizes = sizes;
		this.separations = separations;
		locations = new HashMap<String, Point>(graph.getNumberOfNodes());
	}

	public void compute()
	{
		final Ranker ranker = new NetworkSimplexRanker(graph);
		ranker.compute();

		final ProperGraph properGraph = new ProperGraph(graph, ranker);

		final CrossMinimizerByMedian ordering = new CrossMinimizerByMedian(properGraph, ranker);
		ordering.compute();

		final Map<String, Integer> widths = getProperGraphWidths(properGraph);
		final HorizontalPositioner positioner = new HorizontalPositioner(properGraph, ranker, ordering, widths);
		positioner.compute();

		final ArrayList<Integer> ys = getYs(ranker);

		// Only the original graph's nodes get locations, so dummy nodes of the proper graph are
		// dropped.
		for (final AbstractNode node : graph.getNodes())
		{
			final String name = node.getName();

			final int rank = ranker.get(name);
			final int x = positioner.getPosition(name);
			final int y = ys.get(rank);

			locations.put(name, new Point(x, y));
		}
	}

	private ArrayList<Integer> getYs(final Ranker ranker)
	{
		final NodeLayers layers = new NodeLayers(graph, ranker);
		final ArrayList<Integer> ys = new ArrayList<Integer>(layers.size());

		// A layer's y is the sum of the earlier layers' tallest heights plus one vertical
		// separation per earlier layer. Heights 20 and 30 with separation 10 give y values 0 and
		// 30.
		int y = 0;
		for (final ArrayList<String> layer : layers)
		{
			ys.add(y);

			int maxHeight = 0;
			for (final String name : layer)
			{
				// Every node of the original graph needs an entry in originalSizes, or this
				// dereferences null.
				maxHeight = Math.max(maxHeight, originalSizes.get(name).height);
			}
			y += maxHeight + separations.height;
		}

		return ys;
	}

	public Point getLocation(final String name)
	{
		// Returns null for an unknown name or before compute has run.
		return locations.get(name);
	}

	private Map<String, Integer> getProperGraphWidths(final ProperGraph properGraph)
	{
		final Map<String, Integer> widths = new HashMap<String, Integer>(properGraph.getNumberOfNodes());
		for (final AbstractNode node : properGraph.getNodes())
		{
			// Dummy nodes occupy only the horizontal separation, while a real node of width 50
			// with separation 10 gets 60.
			int width = separations.width;
			if (!properGraph.isDummy(node))
			{
				width += originalSizes.get(node.getName()).width;
			}
			widths.put(node.getName(), width);
		}

		return widths;
	}
}
