// A small replacement for the org.latlab library (which can't be had), written for this project
// from its callers.
package org.latlab.model;

import java.util.ArrayList;
import java.util.List;

import org.latlab.util.DataSet;
import org.latlab.util.ScoreCalculator;
import org.latlab.util.Variable;

import telvolin.graph.AbstractNode;
import telvolin.graph.DirectedNode;

/**
 * A latent tree model: a tree-shaped Bayesian network whose leaves are the manifest variables
 * and whose internal nodes are latent.
 */
public class LTM extends BayesNet {

	/**
	 * The node without a parent (the first one added, if there are several), or null when the
	 * model is empty.
	 */
	public BeliefNode getRoot() {
		for (AbstractNode node : getNodes()) {
			if (((BeliefNode) node).isRoot()) {
				return (BeliefNode) node;
			}
		}
		return null;
	}

	@Override
	public LTM clone() {
		return (LTM) super.clone();
	}

	@Override
	public LTM clone(BayesNet source) {
		return (LTM) super.clone(source);
	}

	/**
	 * A copy of this model in which the node of the old variable is replaced by a node of the
	 * new one, with the same parent and children. The new node's table is uniform and the
	 * children's tables no longer depend on it, until they are learned again. This model is left
	 * unchanged.
	 */
	public LTM manipulation_VariableReplacement(Variable old, Variable replacement) {
		LTM copy = clone();
		BeliefNode node = copy.getNode(old);
		List<DirectedNode> parents = new ArrayList<DirectedNode>(node.getParents());
		List<DirectedNode> children = new ArrayList<DirectedNode>(node.getChildren());
		copy.removeNode(node);
		BeliefNode newNode = copy.addNode(replacement);
		for (DirectedNode parent : parents) {
			copy.addEdge(newNode, parent);
		}
		for (DirectedNode child : children) {
			copy.addEdge(child, newNode);
		}
		return copy;
	}

	/**
	 * The log-likelihood of the data under this model (natural logarithm, weighted cases,
	 * missing values summed over).
	 */
	public double getLoglikelihood(DataSet data) {
		return ScoreCalculator.computeScore(this, data, ScoreCalculator.LOGLIKELIHOOD);
	}

	/**
	 * The BIC score: log-likelihood minus half the number of free parameters times the log of
	 * the total weight of the data.
	 */
	public double getBICScore(DataSet data) {
		return ScoreCalculator.computeScore(this, data, ScoreCalculator.BIC);
	}
}
