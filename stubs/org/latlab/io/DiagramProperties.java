// A small replacement for the org.latlab library (which can't be had), written for this project
// from its callers.
package org.latlab.io;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The diagram properties of the nodes and edges of a network: what a parser read from a model
 * file, or what a writer is to store with the network.
 */
public class DiagramProperties {

	private final Map<String, BeliefNodeProperty> nodes =
			new LinkedHashMap<String, BeliefNodeProperty>();

	private final Map<String, DependencyEdgeProperty> edges =
			new LinkedHashMap<String, DependencyEdgeProperty>();

	/**
	 * The node properties, one for each node that has any, in file order.
	 */
	public Collection<BeliefNodeProperty> getBeliefNodeProperties() {
		return nodes.values();
	}

	/**
	 * The edge properties, one for each edge that has any, in file order.
	 */
	public Collection<DependencyEdgeProperty> getDependencyEdgeProperties() {
		return edges.values();
	}

	/**
	 * Adds the property, replacing any held for a node of the same name.
	 */
	public void addBeliefNodeProperty(BeliefNodeProperty property) {
		nodes.put(property.getName(), property);
	}

	/**
	 * Adds the property, replacing any held for the same edge.
	 */
	public void addDependencyEdgeProperty(DependencyEdgeProperty property) {
		edges.put(edgeKey(property.getHead(), property.getTail()), property);
	}

	/**
	 * The property of the node of the given name, or null.
	 */
	public BeliefNodeProperty getBeliefNodeProperty(String name) {
		return nodes.get(name);
	}

	/**
	 * The property of the edge from the parent to the child of the given names, or null.
	 */
	public DependencyEdgeProperty getDependencyEdgeProperty(String head, String tail) {
		return edges.get(edgeKey(head, tail));
	}

	private static String edgeKey(String head, String tail) {
		return head + '\u0000' + tail;
	}
}
