/*
 * A line between two belief nodes that is drawn on the diagram but is not part of the network,
 * such as the mutual information shown between a selected node and the others.
 */
package hk.zendeto.cse.lantern.model;

import org.latlab.model.BeliefNode;

public class RelationshipEdge {

	private final BeliefNode node1;
	private final BeliefNode node2;

	public RelationshipEdge(BeliefNode node1, BeliefNode node2) {
		this.node1 = node1;
		this.node2 = node2;
	}

	public BeliefNode node1() {
		return node1;
	}

	public BeliefNode node2() {
		return node2;
	}
}
