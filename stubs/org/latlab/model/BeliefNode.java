// A small replacement for the org.latlab library (which can't be had), written for this project
// from its callers.
package org.latlab.model;

import java.util.Arrays;
import java.util.Collections;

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
