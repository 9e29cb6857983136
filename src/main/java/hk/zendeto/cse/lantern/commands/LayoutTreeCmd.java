package hk.zendeto.cse.lantern.commands;

import hk.zendeto.cse.lantern.ui.icons.IconCatalog;
import hk.zendeto.cse.lantern.util.layout.CompactTreeLayout;
import hk.zendeto.cse.lantern.util.layout.FlatTreeLayout;
import hk.zendeto.cse.lantern.util.layout.Layout;

import java.awt.Dimension;
import java.awt.Point;
import java.util.Map;

import org.tigris.gef.util.Localizer;

import telvolin.graph.AbstractNode;
import telvolin.graph.DirectedAcyclicGraph;
import telvolin.graph.TreeChecker;

/**
 * Lays out a network that is a tree. When its levels are formed from the top down and the
 * children need not keep their order, each level is packed to the left (CompactTreeLayout);
 * otherwise the layout is layered, bottom-up by default (FlatTreeLayout). A network that is not
 * a tree with one root is refused before the options are asked.
 */
public class LayoutTreeCmd extends LayoutTreeBaseCmd {

	private static final long serialVersionUID = 4372468216590213452L;

	/**
	 * Hands the computation to the layout that its settings choose, with those settings.
	 */
	static class TreeLayout extends Layout {
		@Override
		public Map<AbstractNode, Point> compute(DirectedAcyclicGraph graph,
				Map<AbstractNode, Dimension> sizes) {
			Layout engine = topDown && !keepChildrenOrdering ? new CompactTreeLayout()
					: new FlatTreeLayout();
			engine.setSeparation(new Dimension(separations));
			engine.setTopDown(topDown);
			engine.setKeepChildrenOrdering(keepChildrenOrdering);
			return engine.compute(graph, sizes);
		}

		@Override
		protected void compute() {
			// not reached: compute(graph, sizes) gives the work to another layout
		}
	}

	public LayoutTreeCmd() {
		super("LayoutTree", new TreeLayout());
		putValue(SMALL_ICON, IconCatalog.LAYOUT_TREE_ICON);
	}

	@Override
	protected boolean getInput() {
		if (!TreeChecker.isTree(getEditor().getGraphModel().getNetwork())) {
			throw new UnsupportedOperationException(Localizer.localize(
					"GefBase", "NoTreeModel"));
		}
		return super.getInput();
	}
}
