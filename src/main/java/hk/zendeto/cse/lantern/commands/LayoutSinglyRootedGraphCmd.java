package hk.zendeto.cse.lantern.commands;

import hk.zendeto.cse.lantern.util.layout.BreadthFirstSearchLayout;

import org.tigris.gef.util.Localizer;

import telvolin.graph.BfsTreeBuilder;
import telvolin.graph.DirectedAcyclicGraph;
import telvolin.graph.TreeChecker;

/**
 * Lays out any network as the breadth-first tree that grows from its root: the other edges do
 * not change the places. An empty or unconnected network is refused before the options are
 * asked.
 */
public class LayoutSinglyRootedGraphCmd extends LayoutTreeBaseCmd {

	private static final long serialVersionUID = -2519630338718419838L;

	public LayoutSinglyRootedGraphCmd() {
		super("LayoutSinglyRootedGraph", new BreadthFirstSearchLayout());
	}

	@Override
	protected boolean getInput() {
		DirectedAcyclicGraph network = getEditor().getGraphModel().getNetwork();
		// the breadth-first tree is one tree only when the network is connected
		if (!TreeChecker.isBayesNet(network)
				|| !TreeChecker.isTree(BfsTreeBuilder.compute(network))) {
			throw new UnsupportedOperationException(Localizer.localize(
					"GefBase", "NoTreeModel"));
		}
		return super.getInput();
	}
}
