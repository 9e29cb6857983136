package hk.zendeto.cse.lantern.commands;

import hk.zendeto.cse.lantern.ui.MainFrame;

import java.awt.Rectangle;

import org.tigris.gef.base.Globals;
import org.tigris.gef.base.Layer;
import org.tigris.gef.presentation.Fig;

/**
 * Works out the scales at which the whole diagram, from the origin of the drawing to its far
 * corner, fits in the visible part of the main window's graph pane. A ratio of 0.0 means it
 * cannot be computed (no frame, no figs or no visible area).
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
		double width = getZoomRatioForPageWidth();
		double height = getZoomRatioForPageHeight();
		if (width == 0.0 || height == 0.0) {
			return 0.0;
		}
		return Math.min(width, height);
	}

	public double getZoomRatioForPageWidth() {
		Rectangle view = getViewBounds();
		Rectangle drawing = getDrawingBounds();
		if (view == null || drawing == null || view.width <= 0) {
			return 0.0;
		}
		return (double) view.width / (drawing.x + drawing.width + MARGIN);
	}

	public double getZoomRatioForPageHeight() {
		Rectangle view = getViewBounds();
		Rectangle drawing = getDrawingBounds();
		if (view == null || drawing == null || view.height <= 0) {
			return 0.0;
		}
		return (double) view.height / (drawing.y + drawing.height + MARGIN);
	}

	private Rectangle getViewBounds() {
		if (frame == null || frame.getGraphPane() == null) {
			return null;
		}
		return frame.getGraphPane().getScrollPaneViewPortBounds();
	}

	/**
	 * The bounds of the visible figs of the active layer, or null when there are none or they lie
	 * left of or above the origin.
	 */
	private Rectangle getDrawingBounds() {
		if (Globals.curEditor() == null) {
			return null;
		}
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
