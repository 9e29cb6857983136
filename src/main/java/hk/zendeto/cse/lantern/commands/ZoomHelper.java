package hk.zendeto.cse.lantern.commands;

import hk.zendeto.cse.lantern.ui.MainFrame;

import java.awt.Rectangle;

import org.tigris.gef.base.Globals;
import org.tigris.gef.base.Layer;
import org.tigris.gef.presentation.Fig;

/**
 * Works out the scales at which the whole diagram, from the origin of the drawing to its far
 * corner, fits in the visible part of the main window's graph pane. A ratio of 0.0 means it
 * cannot be computed (no figs, or no visible area).
 */
public class ZoomHelper {

	/**
	 * Room kept right of and below the figs, as the drawing keeps it.
	 */
	private static final int MARGIN = 20;

	private final MainFrame frame;

	public ZoomHelper(MainFrame frame) {
		this.frame = frame;
	}

	public double getZoomRatioForEntirePage() {
		return Math.min(getZoomRatioForPageWidth(), getZoomRatioForPageHeight());
	}

	public double getZoomRatioForPageWidth() {
		Rectangle drawing = getDrawingBounds();
		return drawing == null ? 0.0 : (double) getViewBounds().width
				/ (drawing.x + drawing.width + MARGIN);
	}

	public double getZoomRatioForPageHeight() {
		Rectangle drawing = getDrawingBounds();
		return drawing == null ? 0.0 : (double) getViewBounds().height
				/ (drawing.y + drawing.height + MARGIN);
	}

	private Rectangle getViewBounds() {
		return frame.getGraphPane().getScrollPaneViewPortBounds();
	}

	/**
	 * The bounds of the visible figs of the active layer, or null when there are none or they lie
	 * left of or above the origin.
	 */
	private Rectangle getDrawingBounds() {
		Layer layer = Globals.curEditor().getLayerManager().getActiveLayer();
		Rectangle bounds = null;
		for (Fig fig : layer.getContents()) {
			if (!fig.isVisible()) {
				continue;
			}
			if (bounds == null) {
				bounds = fig.getBounds();
			} else {
				bounds.add(fig.getBounds());
			}
		}
		if (bounds == null || bounds.x + bounds.width <= 0
				|| bounds.y + bounds.height <= 0) {
			return null;
		}
		return bounds;
	}
}
