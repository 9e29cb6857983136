// A small replacement for the org.latlab library (which can't be had), written for this project
// from its callers.
package org.latlab.model;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import org.latlab.util.Variable;

import telvolin.graph.AbstractNode;
import telvolin.graph.DirectedAcyclicGraph;
import telvolin.graph.Edge;

/**
 * A discrete Bayesian network: a directed acyclic graph of belief nodes. Adding or removing an
 * edge keeps the child's table over its family: a new parent is added to it (the table does not
 * depend on it), a removed parent is averaged out.
 */
public class BayesNet extends DirectedAcyclicGraph {

	/**
	 * Adds a node for the variable (the object is held, not copied), named after it, with a
	 * uniform table.
	 */
	public BeliefNode addNode(Variable variable) {
		return addNode(new BeliefNode(variable));
	}

	/**
	 * Adds an edge from the parent (tail) to the child (head), and adds the parent to the
	 * child's table.
	 */
	@Override
	public Edge addEdge(AbstractNode head, AbstractNode tail) {
		Edge edge = super.addEdge(head, tail);
		((BeliefNode) head).addParentVariable(((BeliefNode) tail).getVariable());
		return edge;
	}

	/**
	 * Removes the edge and averages the former parent out of the child's table.
	 */
	@Override
	public void removeEdge(Edge edge) {
		if (edge.getHead().getAdjacentEdges().contains(edge)) {
			super.removeEdge(edge);
			((BeliefNode) edge.getHead()).removeParentVariable(((BeliefNode) edge.getTail())
					.getVariable());
		}
	}

	/**
	 * The node of that name, or null.
	 */
	public BeliefNode getNodeByName(String name) {
		return (BeliefNode) getNode(name);
	}

	/**
	 * The node of the variable (the same object, or one with the same name and states), or null.
	 */
	public BeliefNode getNode(Variable variable) {
		BeliefNode node = getNodeByName(variable.getName());
		return node != null && node.getVariable().equals(variable) ? node : null;
	}

	/**
	 * The variables of the nodes, in the order the nodes were added.
	 */
	public Collection<Variable> getVariables() {
		Collection<Variable> variables = new ArrayList<Variable>(getNumberOfNodes());
		for (AbstractNode node : getNodes()) {
			variables.add(((BeliefNode) node).getVariable());
		}
		return variables;
	}

	/**
	 * The variables of the nodes without children (the manifest variables).
	 */
	public Set<Variable> getLeafVars() {
		return getVariables(true);
	}

	/**
	 * The variables of the nodes with children (the latent variables).
	 */
	public Set<Variable> getInternalVars() {
		return getVariables(false);
	}

	private Set<Variable> getVariables(boolean leaves) {
		Set<Variable> variables = new LinkedHashSet<Variable>();
		for (AbstractNode node : getNodes()) {
			BeliefNode beliefNode = (BeliefNode) node;
			if (beliefNode.isLeaf() == leaves) {
				variables.add(beliefNode.getVariable());
			}
		}
		return variables;
	}

	/**
	 * A copy of this network, of the same class.
	 */
	@Override
	public BayesNet clone() {
		return clone(this);
	}

	/**
	 * A copy of the given network, of the class of this one: new nodes and edges, the same
	 * Variable objects, copies of the tables. This network is left unchanged.
	 */
	public BayesNet clone(BayesNet source) {
		return clone(source, Collections.<Variable, Variable> emptyMap());
	}

	/**
	 * As {@link #clone(BayesNet)}, but the nodes of the mapped variables hold their replacements
	 * (their tables, still over the former variables, are for the caller to set).
	 */
	public BayesNet clone(BayesNet source, Map<Variable, Variable> replacements) {
		BayesNet copy;
		try {
			copy = getClass().newInstance();
		} catch (InstantiationException e) {
			throw new IllegalStateException(e);
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
		for (AbstractNode node : source.getNodes()) {
			Variable variable = ((BeliefNode) node).getVariable();
			copy.addNode(replacements.containsKey(variable) ? replacements.get(variable) : variable);
		}
		for (Edge edge : source.getEdges()) {
			copy.addEdge(copy.getNode(edge.getHead().getName()), copy.getNode(edge.getTail()
					.getName()));
		}
		for (AbstractNode node : source.getNodes()) {
			copy.getNodeByName(node.getName()).setCpt(((BeliefNode) node).getCpt().clone());
		}
		return copy;
	}
}
