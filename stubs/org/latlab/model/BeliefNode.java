// A small replacement for the org.latlab library (which can't be had), written for this project
// from its callers.
package org.latlab.model;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.latlab.util.Function;
import org.latlab.util.Variable;

import telvolin.graph.AbstractNode;
import telvolin.graph.DirectedNode;

/**
 * A node of a Bayesian network: a discrete variable (whose name is the node's) and its
 * conditional probability table given its parents.
 */
public class BeliefNode extends DirectedNode {

	private final Variable variable;

	/**
	 * The table over the node's variable and its parents' variables (in any order).
	 */
	private Function cpt;

	/**
	 * A node with a uniform table over the variable alone (it has no parents yet).
	 */
	BeliefNode(Variable variable) {
		super(variable.getName());
		this.variable = variable;
		cpt = Function.createFunction(Collections.singletonList(variable));
		cpt.normalize();
	}

	public Variable getVariable() {
		return variable;
	}

	public Function getCpt() {
		return cpt;
	}

	/**
	 * Sets the table, which must be over the node's variable and its parents' variables.
	 */
	public void setCpt(Function cpt) {
		Set<Variable> expected = new HashSet<Variable>(familyVariables());
		if (cpt.getVariables().size() != expected.size()
				|| !expected.containsAll(cpt.getVariables())) {
			throw new IllegalArgumentException("The table of " + getName()
					+ " must be over the node and its parents.");
		}
		this.cpt = cpt;
	}

	/**
	 * Renames the node and its variable.
	 */
	@Override
	public void setName(String name) {
		super.setName(name);
		variable.setName(name);
	}

	/**
	 * The largest cardinality this node may have in a regular hierarchical latent class model:
	 * the product of its neighbours' cardinalities divided by the largest of them.
	 */
	public int computeMaxPossibleCardInHLCM() {
		double product = 1;
		int largest = 1;
		for (AbstractNode neighbor : getNeighbors()) {
			int cardinality = ((BeliefNode) neighbor).getVariable().getCardinality();
			product *= cardinality;
			largest = Math.max(largest, cardinality);
		}
		return (int) Math.min(Integer.MAX_VALUE, product / largest);
	}

	/**
	 * The node's variable followed by its parents' variables.
	 */
	List<Variable> familyVariables() {
		List<Variable> family = new ArrayList<Variable>();
		family.add(variable);
		for (DirectedNode parent : getParents()) {
			family.add(((BeliefNode) parent).getVariable());
		}
		return family;
	}

	/**
	 * Extends the table over a new parent, on which it does not depend.
	 */
	void addParentVariable(Variable parent) {
		Function ones = Function.createFunction(Collections.singletonList(parent));
		Arrays.fill(ones.getCells(), 1.0);
		cpt = cpt.times(ones);
	}

	/**
	 * Drops a former parent from the table, averaging over its states.
	 */
	void removeParentVariable(Variable parent) {
		cpt = cpt.sumOut(parent).times(1.0 / parent.getCardinality());
	}
}
