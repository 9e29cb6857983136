/*
 * Draws a network edge as a line whose ends sit on the frames of its two belief node figs and,
 * when direction is on, fills a triangular arrowhead at the child end. computeRoute lets the
 * superclass route the line, then moves its first and last points, so the arrowhead drawn in paint
 * touches the child's frame.
 */
package hk.zendeto.cse.lantern.presentation;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.util.Vector;

import org.tigris.gef.base.Layer;
import org.tigris.gef.presentation.Fig;

import telvolin.graph.Edge;

/**
 * Shows an edge of the network, from the parent to the child, with an arrowhead at the child
 * when directions are shown.
 */
public class DependencyEdgeFig extends PolyEdgeFigWithLineWidth {

	private static final long serialVersionUID = -1895718362815560231L;

	private static final int ARROW_LENGTH = 10;
	private static final int ARROW_HALF_WIDTH = 5;

	private boolean showingDirection = false;
	private Color lineColor = Color.black;
	/**
	 * Kept so that routing can look up the figs of the edge's two nodes.
	 */
	private Layer layer = null;

	public DependencyEdgeFig(Edge edge, Layer layer) {
		setBetweenNearestPoints(true);
		setLayer(layer);
		setOwner(edge);
		this.layer = layer;
	}

	/**
	 * Ends the route on the frames of the two node figs, which may be ovals.
	 */
	@Override
	public void computeRoute() {
		super.computeRoute();
		Edge edge = (Edge) getOwner();
		Point[] points = getPoints();
		// Without an owner, a layer or a route of two points, the superclass route stands
		// unchanged.
		if (edge == null || layer == null || points.length < 2) {
			return;
		}
		Fig tail = layer.presentationFor(edge.getTail());
		Fig head = layer.presentationFor(edge.getHead());
		if (!(tail instanceof BeliefNodeFig) || !(head instanceof BeliefNodeFig)) {
			return;
		}
		// Each end aims at the other node's center, so both ends lie on the line joining the
		// centers.
		points[0] = ((BeliefNodeFig) tail).getBoundaryPoint(head.getCenter());
		points[points.length - 1] = ((BeliefNodeFig) head)
				.getBoundaryPoint(tail.getCenter());
		setPoints(points);
	}

	/**
	 * A selection of figs of different kinds gets the popup of CommonFig.
	 */
	@Override
	public Vector<Object> getPopUpActions(MouseEvent me) {
		Vector<Object> actions = CommonFig.getSelectionPopUpActions(me);
		return actions != null ? actions : super.getPopUpActions(me);
	}

	public void setShowingDirection(boolean showing) {
		showingDirection = showing;
	}

	public Color getLineColor() {
		return lineColor;
	}

	@Override
	public void setLineColor(Color color) {
		lineColor = color;
		super.setLineColor(color);
	}

	@Override
	public void paint(Graphics g) {
		super.paint(g);

		Point[] points = getPoints();
		if (!showingDirection || !isVisible() || lineColor == null
				|| points.length < 2) {
			return;
		}

		Point tip = points[points.length - 1];
		Point from = points[points.length - 2];
		double dx = tip.x - from.x;
		double dy = tip.y - from.y;
		double length = Math.sqrt(dx * dx + dy * dy);
		// A zero-length last segment has no direction, and dividing by it would fail.
		if (length == 0) {
			return;
		}
		dx /= length;
		dy /= length;

		// The arrowhead grows with the line width: width 1 gives scale 1 (10 long, 10 wide), and
		// width 3 gives scale 2 (20 long, 20 wide).
		double scale = 1 + (getLineWidth() - 1) / 2.0;
		double baseX = tip.x - dx * ARROW_LENGTH * scale;
		double baseY = tip.y - dy * ARROW_LENGTH * scale;
		double half = ARROW_HALF_WIDTH * scale;
		// The base corners lie half a width either side of the base point, along (-dy, dx), which
		// is perpendicular to the unit direction.
		int[] xs = { tip.x, (int) Math.round(baseX - dy * half),
				(int) Math.round(baseX + dy * half) };
		int[] ys = { tip.y, (int) Math.round(baseY + dx * half),
				(int) Math.round(baseY - dx * half) };

		g.setColor(lineColor);
		g.fillPolygon(xs, ys, 3);
	}
}
