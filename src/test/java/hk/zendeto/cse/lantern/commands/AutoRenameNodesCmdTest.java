/*
 * Checks AutoRenameNodesCmd.rename on the nodes of Diagram.tree(), listed in network order as R A
 * B a1 a2 b1. It covers renaming by prefix and start number, keeping or renaming leaves, and
 * refusing a name clash.
 */
package hk.zendeto.cse.lantern.commands;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import hk.zendeto.cse.lantern.Diagram;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.latlab.model.BeliefNode;

import telvolin.graph.AbstractNode;

public class AutoRenameNodesCmdTest {
	private final Diagram tree = new Diagram(Diagram.tree());

	private List<BeliefNode> nodes() {
		List<BeliefNode> nodes = new ArrayList<BeliefNode>();
		for (AbstractNode node : tree.net.getNodes()) {
			nodes.add((BeliefNode) node);
		}
		return nodes;
	}

	private String names() {
		StringBuilder names = new StringBuilder();
		for (BeliefNode node : nodes()) {
			names.append(node.getName()).append(' ');
		}
		return names.toString().trim();
	}

	@Test
	public void renamesByPrefix() {
		// With true the leaves keep their names, so R, A and B become Y1 to Y3.
		AutoRenameNodesCmd.rename(nodes(), "Y", 1, true);
		assertEquals("Y1 Y2 Y3 a1 a2 b1", names());
		assertEquals("Y2", tree.net.getNodeByName("Y2").getVariable().getName());

		// the new names Y1.. are also old ones: they are swapped in safely
		List<BeliefNode> order = nodes();
		// Moves the third node (Y3) to the front, so numbering from 0 gives it Y0 while a1 takes
		// its old name Y3.
		order.add(0, order.remove(2));
		AutoRenameNodesCmd.rename(order, "Y", 0, false);
		assertEquals("Y1 Y2 Y0 Y3 Y4 Y5", names());
	}

	@Test
	public void refusesANameOfAKeptLeaf() {
		// A kept leaf now holds Z2, the name A would get.
		tree.net.getNode("b1").setName("Z2");
		try {
			AutoRenameNodesCmd.rename(nodes(), "Z", 1, true);
			fail();
		} catch (IllegalArgumentException e) {
			// The refusal leaves every name as it was, not half renamed.
			assertEquals("R A B a1 a2 Z2", names());
		}
	}
}
