package hk.zendeto.cse.lantern.commands;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import hk.zendeto.cse.lantern.Diagram;
import hk.zendeto.cse.lantern.util.layout.Layout;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

import telvolin.graph.AbstractNode;
import telvolin.graph.DirectedNode;

public class LayoutCmdTest {
	private final Diagram tree = new Diagram(Diagram.tree());

	/**
	 * Lays the tree out with nodes of different sizes and checks that no two nodes overlap and,
	 * for a tree, that every parent lies above its children.
	 */
	private void check(Layout layout, boolean isTree) {
		Map<AbstractNode, Dimension> sizes = new HashMap<AbstractNode, Dimension>();
		int i = 0;
		for (AbstractNode node : tree.net.getNodes()) {
			sizes.put(node, new Dimension(30 + 10 * i++, 20));
		}
		Map<AbstractNode, Point> places = layout.compute(tree.net, sizes);

		Map<AbstractNode, Rectangle> boxes = new HashMap<AbstractNode, Rectangle>();
		for (AbstractNode node : tree.net.getNodes()) {
			boxes.put(node, new Rectangle(places.get(node), sizes.get(node)));
		}
		for (AbstractNode node : tree.net.getNodes()) {
			for (DirectedNode child : ((DirectedNode) node).getChildren()) {
				Rectangle parent = boxes.get(node);
				assertTrue(!isTree || parent.y + parent.height <= boxes.get(child).y);
			}
			for (AbstractNode other : tree.net.getNodes()) {
				assertFalse(node != other && boxes.get(node).intersects(boxes.get(other)));
			}
		}
	}

	@Test
	public void eachLayoutPlacesTheTree() {
		Layout layout = new LayoutTreeCmd().layoutEngine;
		check(layout, true);
		layout.setTopDown(true);
		check(layout, true);
		layout.setKeepChildrenOrdering(true);
		check(layout, true);
		check(new LayoutSinglyRootedGraphCmd().layoutEngine, true);
	}

	@Test
	public void refusesGraphsTheyCannotLayOut() {
		// two roots, R and A, joined through b1: no tree, but one breadth-first tree
		tree.net.removeEdge(tree.net.getNode("A").getEdge(tree.net.getNode("R")));
		tree.net.addEdge(tree.net.getNode("b1"), tree.net.getNode("a1"));
		assertRefused(new LayoutTreeCmd());
		check(new LayoutSinglyRootedGraphCmd().layoutEngine, false);
		// not connected any more
		tree.net.removeEdge(tree.net.getNode("b1").getEdge(tree.net.getNode("a1")));
		assertRefused(new LayoutSinglyRootedGraphCmd());
	}

	private static void assertRefused(LayoutTreeBaseCmd cmd) {
		try {
			cmd.getInput();
			fail();
		} catch (UnsupportedOperationException e) {
			// the NoTreeModel message, shown by Cmd.doIt
		}
	}
}
