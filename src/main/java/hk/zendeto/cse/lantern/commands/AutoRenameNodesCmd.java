package hk.zendeto.cse.lantern.commands;

import hk.zendeto.cse.lantern.presentation.BeliefNodeFig;
import hk.zendeto.cse.lantern.ui.AutoRenameNodesDialog;
import hk.zendeto.cse.lantern.ui.icons.IconCatalog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.latlab.model.BeliefNode;
import org.tigris.gef.base.Layer;
import org.tigris.gef.presentation.Fig;
import org.tigris.gef.util.Localizer;

import telvolin.graph.AbstractNode;
import telvolin.graph.DirectedNode;

/**
 * Renames the latent nodes, and the leaf nodes too unless they are excluded, to the prefix
 * followed by a number: counting from the chosen start, breadth first from the roots, the nodes
 * found together being taken from left to right as they are shown. A new name held by a node that
 * is not renamed is refused before anything changes.
 */
public class AutoRenameNodesCmd extends
		CmdWithDialog<AutoRenameNodesDialog, Layer, Void> {

	private static final long serialVersionUID = -3412187760193212040L;

	private String prefix = "Z";
	private int startFrom = 1;
	private boolean excludeLeaves = true;

	public AutoRenameNodesCmd() {
		super("AutoRenameNodes", new AutoRenameNodesDialog());
		putValue(SMALL_ICON, IconCatalog.AUTO_RENAME_NODES_ICON);
	}

	@Override
	protected void updateDialog(boolean toDialog) {
		if (toDialog) {
			getDialog().setPrefix(prefix);
			getDialog().setStartFrom(startFrom);
			getDialog().setExcludeLeaves(excludeLeaves);
		} else {
			prefix = getDialog().getPrefix().trim();
			startFrom = getDialog().getStartFrom();
			excludeLeaves = getDialog().getExcludeLeaves();
		}
	}

	@Override
	protected Layer doInBackground() {
		final Layer layer = getActiveLayer();
		Comparator<AbstractNode> byX = new Comparator<AbstractNode>() {
			public int compare(AbstractNode a, AbstractNode b) {
				int ax = layer.presentationFor(a).getCenter().x;
				int bx = layer.presentationFor(b).getCenter().x;
				return ax < bx ? -1 : (ax == bx ? 0 : 1);
			}
		};

		// breadth first from the roots, each set of new nodes from left to right
		List<DirectedNode> queue = new ArrayList<DirectedNode>();
		for (AbstractNode node : getEditor().getGraphModel().getNetwork()
				.getNodes()) {
			if (((DirectedNode) node).isRoot()) {
				queue.add((DirectedNode) node);
			}
		}
		Collections.sort(queue, byX);
		Set<DirectedNode> reached = new HashSet<DirectedNode>(queue);
		List<BeliefNode> nodes = new ArrayList<BeliefNode>();
		for (int i = 0; i < queue.size(); i++) {
			nodes.add((BeliefNode) queue.get(i));
			List<DirectedNode> children = new ArrayList<DirectedNode>(queue
					.get(i).getChildren());
			Collections.sort(children, byX);
			for (DirectedNode child : children) {
				if (reached.add(child)) {
					queue.add(child);
				}
			}
		}
		rename(nodes, prefix, startFrom, excludeLeaves);

		for (Fig fig : layer.getContents()) {
			if (fig instanceof BeliefNodeFig) {
				((BeliefNodeFig) fig).updateLabel();
			}
		}
		return layer;
	}

	@Override
	protected void done(Layer layer) {
		layer.damageAll();
	}

	/**
	 * Renames the nodes, taken in the given order, that are latent or, unless excluded, leaves.
	 */
	static void rename(List<BeliefNode> nodes, String prefix, int start,
			boolean excludeLeaves) {
		List<BeliefNode> renamed = new ArrayList<BeliefNode>();
		List<String> names = new ArrayList<String>();
		Set<String> kept = new HashSet<String>();
		for (BeliefNode node : nodes) {
			if (excludeLeaves && node.isLeaf()) {
				kept.add(node.getName());
			} else {
				renamed.add(node);
				names.add(prefix + (start + names.size()));
			}
		}
		for (String name : names) {
			if (kept.contains(name)) {
				throw new IllegalArgumentException(Localizer.localize("GefBase",
						"NameAlreadyExists") + " (" + name + ")");
			}
		}

		// Temporary names first, so that no new name meets an old one still in use.
		for (int i = 0; i < renamed.size(); i++) {
			renamed.get(i).setName("\u0000" + i);
		}
		for (int i = 0; i < renamed.size(); i++) {
			renamed.get(i).setName(names.get(i));
		}
	}
}
