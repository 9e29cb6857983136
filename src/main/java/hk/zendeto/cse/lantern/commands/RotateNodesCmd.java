package hk.zendeto.cse.lantern.commands;

import hk.zendeto.cse.lantern.presentation.BeliefNodeFig;
import hk.zendeto.cse.lantern.ui.RotateNodesOptionDialog;
import hk.zendeto.cse.lantern.ui.icons.IconCatalog;

import org.tigris.gef.base.Layer;
import org.tigris.gef.presentation.Fig;
import org.tigris.gef.undo.UndoManager;
import org.tigris.gef.util.Localizer;

/**
 * Displays chosen belief nodes vertically and all others horizontally. A node is chosen when it
 * is a leaf and leaf nodes are ticked, or when its label is longer (as laid out horizontally)
 * than the threshold length, when one is given. The change is not recorded for undo.
 */
public class RotateNodesCmd extends
		CmdWithDialog<RotateNodesOptionDialog, Layer, Void> {

	private static final long serialVersionUID = 2395126498451305731L;

	/**
	 * -1 when no length makes a node vertical.
	 */
	private int thresholdLength = -1;
	private boolean rotateLeafNodes = true;

	public RotateNodesCmd() {
		super("RotateNodes", new RotateNodesOptionDialog(Localizer.localize(
				"GefBase", "RotateNodes")));
		putValue(SMALL_ICON, IconCatalog.ROTATE_NODES_ICON);
	}

	@Override
	protected void updateDialog(boolean toDialog) {
		if (toDialog) {
			getDialog().setThresholdLength(thresholdLength);
			getDialog().setRotateLeafNodes(rotateLeafNodes);
		} else {
			thresholdLength = getDialog().getThresholdLength();
			rotateLeafNodes = getDialog().getRotateLeafNodes();
		}
	}

	@Override
	protected Layer doInBackground() {
		Layer layer = getActiveLayer();
		UndoManager.getInstance().addMementoLock(this);
		try {
			rotate(layer, thresholdLength, rotateLeafNodes);
		} finally {
			UndoManager.getInstance().removeMementoLock(this);
		}
		return layer;
	}

	@Override
	protected void done(Layer layer) {
		layer.damageAll();
	}

	/**
	 * Turns every belief node fig of the layer: 90 degrees when it is chosen, 0 otherwise.
	 */
	static void rotate(Layer layer, int thresholdLength, boolean rotateLeafNodes) {
		for (Fig fig : layer.getContents()) {
			if (fig instanceof BeliefNodeFig) {
				BeliefNodeFig node = (BeliefNodeFig) fig;
				int length = node.getRotation() == 0 ? node.getWidth() : node
						.getHeight();
				boolean vertical = (rotateLeafNodes && node.getOwner().isLeaf())
						|| (thresholdLength >= 0 && length > thresholdLength);
				node.setRotation(vertical ? 90 : 0);
			}
		}
	}
}
