/*
 * Maps node names to integer ranks that subclasses fill in compute, and holds per-edge minimum
 * lengths and weights that default to 1 and 1.0 when an edge has no entry. Slack is head rank
 * minus tail rank minus minimum length, so 0 marks a tight edge.
 */
package telvolin.graph.layeredLayout;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import telvolin.graph.DirectedAcyclicGraph;
import telvolin.graph.Edge;
import telvolin.util.Pair;

public abstract class Ranker extends HashMap<String, Integer> {

	public abstract void compute();
	
	/**
	 * Null for a name with no rank yet; getSlack unboxes this and then throws
	 * NullPointerException.
	 */
	public Integer getRank(String nodeName) {
		return get(nodeName);
	}

	public int getMaximumRank() {
		return Collections.max(values());
	}
	
	protected void putRank(String nodeName, int rank) {
		put(nodeName, rank);
	}

	public int getSlack(Edge edge) {
		return getSlack(edge.getTail().getName(), edge.getHead().getName());
	}

	/**
	 * Example: tail at 1, head at 4 and length 1 give slack 2.
	 */
	public int getSlack(String tailName, String headName) {
		return
				getRank(headName)
				- getRank(tailName)
				- getMinimumLength(new Pair<String, String>(tailName, headName));
	}

	protected int getMinimumLength(Edge edge) {
		return getMinimumLength(new EdgeString(edge));
	}

	protected int getMinimumLength(Pair<String, String> edge) {
		Integer minimumLength = minimumLengths.get(edge);
		return minimumLength == null ? 1 : minimumLength.intValue();
	}

	public double getWeight(Edge edge) {
		Double weight = weights.get(new EdgeString(edge));
		return weight == null ? 1.0 : weight.doubleValue();
	}

	private <T> Map<EdgeString, T> constructMap(Map<EdgeString, T> source) {
		if (source == null) {
			return new HashMap<EdgeString, T>();
		}
		return new HashMap<EdgeString, T>(source);
	}

	protected final DirectedAcyclicGraph graph;
	protected final Map<EdgeString, Integer> minimumLengths;
	protected final Map<EdgeString, Double> weights;

	private static final long serialVersionUID = 6634977871491829666L;

	/**
	 * Copies both maps into new HashMaps, turning null into an empty map, so later changes to the
	 * caller's maps do not reach the ranker.
	 */
	public Ranker(DirectedAcyclicGraph graph,
			Map<EdgeString, Integer> minimumLengths,
			Map<EdgeString, Double> weights) {
		super(graph.getNumberOfNodes());
		this.graph = graph;
		this.minimumLengths = constructMap(minimumLengths);
		this.weights = constructMap(weights);
	}
}
