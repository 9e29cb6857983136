package telvolin.model;

import java.util.LinkedHashSet;
import java.util.Set;

import telvolin.graph.DirectedNode;
import telvolin.util.Variable;

/**
 * Finds groups of leaves that share a parent in a model.
 */
public class SiblingClusterHelper {
	private final Gltm model;

	public SiblingClusterHelper(Gltm model) {
		this.model = model;
	}

	/**
	 * The leaves under the parent of the variable's leaf node, that node included unless
	 * excludeSelf.
	 */
	public Set<BeliefNode> findLeafSiblings(Variable variable, boolean excludeSelf) {
		BeliefNode node = model.getNode(variable);
		Set<BeliefNode> siblings = leafChildren((BeliefNode) node.getParent());
		if (excludeSelf) {
			siblings.remove(node);
		}
		return siblings;
	}

	/**
	 * The largest group of leaves under one parent; the first one met on a tie.
	 */
	public Set<BeliefNode> findLargestSiblingCluster() {
		Set<BeliefNode> largest = new LinkedHashSet<BeliefNode>();
		for (BeliefNode node : model.getInternalNodes()) {
			Set<BeliefNode> leaves = leafChildren(node);
			if (leaves.size() > largest.size()) {
				largest = leaves;
			}
		}
		return largest;
	}

	private static Set<BeliefNode> leafChildren(BeliefNode parent) {
		Set<BeliefNode> leaves = new LinkedHashSet<BeliefNode>();
		for (DirectedNode child : parent.getChildren()) {
			if (child.isLeaf()) {
				leaves.add((BeliefNode) child);
			}
		}
		return leaves;
	}
}
