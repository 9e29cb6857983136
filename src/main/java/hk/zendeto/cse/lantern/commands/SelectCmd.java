package hk.zendeto.cse.lantern.commands;

import hk.zendeto.cse.lantern.Editor;
import hk.zendeto.cse.lantern.ui.icons.IconCatalog;
import hk.zendeto.cse.lantern.util.NodeSelector;

import org.tigris.gef.presentation.Fig;

import telvolin.graph.AbstractNode;

/**
 * Selects figs of the current diagram: all of them, or the nodes a NodeSelector finder gives.
 * The finders that work from nodes (parents, children, ancestors, descendents) start from the
 * selected nodes; the new selection replaces the old one.
 */
public class SelectCmd extends Cmd<Void, Void> {

	/**
	 * What is selected, with the resource key of the command's name.
	 */
	public static enum Kind {
		ALL("SelectAll"), PARENTS("SelectParents"), CHILDREN("SelectChildren"),
		ANCESTORS("SelectAncestors"), DESCENDENTS("SelectDescendents"), ROOTS("SelectRoots"),
		NON_LEAF_NODES("SelectNonLeafNodes"), LEAF_NODES("SelectLeafNodes");

		private final String key;

		private Kind(String key) {
			this.key = key;
		}
	}

	private static final long serialVersionUID = -5925870271734938391L;

	private final Kind kind;

	public SelectCmd(Kind kind) {
		super(kind.key, kind == Kind.ALL ? IconCatalog.SELECT_ALL_ICON : null);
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
