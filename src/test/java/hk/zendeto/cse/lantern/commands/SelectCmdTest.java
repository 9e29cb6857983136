/*
 * Checks each SelectCmd kind on Diagram.tree(), where R is over A and B, A is over a1 and a2, and
 * B is over b1. It also checks selection by name through NodeSelector, as plain text and as a
 * regular expression.
 */
package hk.zendeto.cse.lantern.commands;

import static org.junit.Assert.assertEquals;
import hk.zendeto.cse.lantern.Diagram;
import hk.zendeto.cse.lantern.util.NodeSelector;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.TreeSet;

import org.junit.Test;
import org.tigris.gef.base.SelectionManager;
import org.tigris.gef.presentation.Fig;

import telvolin.graph.AbstractNode;

public class SelectCmdTest {
	private final Diagram tree = new Diagram(Diagram.tree());

	/**
	 * Selects the named figures, runs the command, and returns the names then selected, with every
	 * edge figure folded into one "edge" entry.
	 */
	private Set<String> select(SelectCmd.Kind kind, String... from) {
		SelectionManager sm = tree.editor.getSelectionManager();
		sm.deselectAll();
		for (String name : from) {
			sm.addToSelection(tree.fig(name));
		}
		new SelectCmd(kind).doIt();
		Set<String> names = new TreeSet<String>();
		for (Fig fig : sm.getFigs()) {
			Object owner = fig.getOwner();
			names.add(owner instanceof AbstractNode ? ((AbstractNode) owner).getName() : "edge");
		}
		return names;
	}

	private static Set<String> set(String... names) {
		return new HashSet<String>(Arrays.asList(names));
	}

	@Test
	public void eachFinderSelectsItsNodes() {
		assertEquals(set("R"), select(SelectCmd.Kind.PARENTS, "A", "B"));
		assertEquals(set("a1", "a2", "b1"), select(SelectCmd.Kind.CHILDREN, "A", "B"));
		assertEquals(set("A", "R"), select(SelectCmd.Kind.ANCESTORS, "a2"));
		assertEquals(set("A", "B", "a1", "a2", "b1"), select(SelectCmd.Kind.DESCENDENTS, "R"));
		assertEquals(set("R"), select(SelectCmd.Kind.ROOTS));
		// a1 was selected, yet the three inner nodes come back, so this kind does not start from
		// the selection.
		assertEquals(set("R", "A", "B"), select(SelectCmd.Kind.NON_LEAF_NODES, "a1"));
		assertEquals(set("a1", "a2", "b1"), select(SelectCmd.Kind.LEAF_NODES));
		assertEquals(set("R", "A", "B", "a1", "a2", "b1", "edge"), select(SelectCmd.Kind.ALL));
		// Six nodes and five edges.
		assertEquals(11, tree.editor.getSelectionManager().size());
	}

	@Test
	public void selectsByNameAsTextOrExpression() {
		NodeSelector selector = new NodeSelector();
		// The plain text "a" picks a1 and a2 only.
		selector.select(selector.new NodeByNameFinder(SelectNodesByNameCmd.toExpression("a", false)), true);
		assertEquals(2, tree.editor.getSelectionManager().size());
		// The expression picks A, B and b1; a count of 3, not 5, shows the earlier two are no
		// longer selected.
		selector.select(selector.new NodeByNameFinder(SelectNodesByNameCmd.toExpression("[AB]|b.", true)), true);
		assertEquals(3, tree.editor.getSelectionManager().size());
	}
}
