package telvolin.model;

import telvolin.graph.DirectedNode;

/**
 * Copies models into one another.
 */
public class ModelManipulator {
	private ModelManipulator() {
	}

	/**
	 * Adds the nodes (same variables), edges and parameters of the source to the target, which
	 * must not hold any of the source variables yet.
	 *
	 * @return the target node of the source root
	 */
	public static BeliefNode addToTarget(Gltm source, Gltm target) {
		for (BeliefNode node : source.getBeliefNodes()) {
			target.addNode(node.getVariable());
		}
		for (BeliefNode node : source.getBeliefNodes()) {
			BeliefNode parent = target.getNode(node.getVariable());
			for (DirectedNode child : node.getChildren()) {
				target.addEdge(target.getNode(((BeliefNode) child).getVariable()), parent);
			}
		}
		for (BeliefNode node : source.getBeliefNodes()) {
			target.getNode(node.getVariable()).copyParameters(node);
		}
		BeliefNode root = source.getRoot();
		return root == null ? null : target.getNode(root.getVariable());
	}
}
