package hk.zendeto.cse.lantern.commands;

import hk.zendeto.cse.lantern.Editor;
import hk.zendeto.cse.lantern.ui.icons.IconCatalog;
import hk.zendeto.cse.lantern.util.NodeSelector;

import javax.swing.ImageIcon;

import org.tigris.gef.presentation.Fig;

import telvolin.graph.AbstractNode;

/**
 * Selects figs of the current diagram: all of them, or the nodes a NodeSelector finder gives.
 * The finders that work from nodes (parents, children, ancestors, descendents) start from the
 * selected nodes; the new selection replaces the old one.
 */
public class SelectCmd extends Cmd<Void, Void> {

	/**
	 * What is selected.
	 */
	public static enum Kind {
		ALL, PARENTS, CHILDREN, ANCESTORS, DESCENDENTS, ROOTS, NON_LEAF_NODES, LEAF_NODES
	}

	private static final long serialVersionUID = -5925870271734938391L;

	private static String getName(Kind kind) {
		switch (kind) {
		case ALL:
			return "SelectAll";
		case PARENTS:
			return "SelectParents";
		case CHILDREN:
			return "SelectChildren";
		case ANCESTORS:
			return "SelectAncestors";
		case DESCENDENTS:
			return "SelectDescendents";
		case ROOTS:
			return "SelectRoots";
		case NON_LEAF_NODES:
			return "SelectNonLeafNodes";
		case LEAF_NODES:
			return "SelectLeafNodes";
		}
		return null;
	}

	private static ImageIcon getIcon(Kind kind) {
		return kind == Kind.ALL ? IconCatalog.SELECT_ALL_ICON : null;
	}

	private final Kind kind;

	public SelectCmd(Kind kind) {
		super(getName(kind), getIcon(kind));
		this.kind = kind;
	}

	/**
	 * Selects at once, on the calling thread.
	 */
	@Override
	public void doIt() {
		Editor editor = getEditor();
		if (kind == Kind.ALL) {
			editor.getSelectionManager().deselectAll();
			for (Fig fig : getActiveLayer().getContents()) {
				if (fig.isVisible()) {
					editor.getSelectionManager().addToSelection(fig);
				}
			}
			return;
		}

		NodeSelector selector = new NodeSelector();
		selector.select(createFinder(selector), true);
	}

	private NodeSelector.Finder<? extends AbstractNode> createFinder(NodeSelector selector) {
		switch (kind) {
		case PARENTS:
			return selector.new ParentFinder();
		case CHILDREN:
			return selector.new ChildFinder();
		case ANCESTORS:
			return selector.new AncestorFinder();
		case DESCENDENTS:
			return selector.new DescendantFinder();
		case ROOTS:
			return selector.new RootFinder();
		case NON_LEAF_NODES:
			return selector.new NonLeafNodeFinder();
		default:
			return selector.new LeafNodeFinder();
		}
	}
}
