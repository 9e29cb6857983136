package telvolin.graph;

import java.util.Arrays;
import java.util.List;

import org.junit.Assert;
import org.junit.Test;

public class DirectedAcyclicGraphTest
{
	@Test
	public void topologicalSortAndReverseEdges()
	{
		// Nodes are added children first, so insertion order is not a topological order.
		final DirectedAcyclicGraph graph = new DirectedAcyclicGraph();
		final AbstractNode c = graph.addNode("c");
		final AbstractNode b = graph.addNode("b");
		final AbstractNode a = graph.addNode("a");
		final AbstractNode r = graph.addNode("r");
		graph.addEdge(a, r);
		graph.addEdge(b, r);
		graph.addEdge(c, a);

		final List<AbstractNode> order = Arrays.asList(graph.topologicalSort());
		Assert.assertEquals(4, order.size());
		Assert.assertTrue(order.indexOf(r) < order.indexOf(a));
		Assert.assertTrue(order.indexOf(r) < order.indexOf(b));
		Assert.assertTrue(order.indexOf(a) < order.indexOf(c));
		Assert.assertTrue(TreeChecker.isTree(graph));

		final DirectedAcyclicGraph reversed = graph.reverseEdges();
		final DirectedNode reversedRoot = (DirectedNode) reversed.getNode("r");
		Assert.assertNotSame(r, reversedRoot);
		Assert.assertTrue(reversedRoot.isLeaf());
		Assert.assertEquals(2, reversedRoot.getInDegree());
		final DirectedNode reversedA = (DirectedNode) reversed.getNode("a");
		Assert.assertSame(reversed.getNode("c"), reversedA.getParent());
		Assert.assertSame(reversedRoot, reversedA.getChildren().iterator().next());
		// Two roots (b and c): still a Bayes net, no longer a tree; the original is unchanged.
		Assert.assertTrue(TreeChecker.isBayesNet(reversed));
		Assert.assertFalse(TreeChecker.isTree(reversed));
		Assert.assertTrue(((DirectedNode) r).isRoot());
		Assert.assertEquals(3, graph.getNumberOfEdges());
	}
}
