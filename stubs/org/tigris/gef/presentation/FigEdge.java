/*
 * A small replacement for the GEF diagram library (which can't be had), written for this project
 * from its callers.
 */
package org.tigris.gef.presentation;

import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Stroke;

/**
 * A fig joining two node figs. Its route is a list of points whose ends lie on the port figs; its
 * bounds enclose the points. It is drawn as a polyline through the points.
 */
public class FigEdge extends Fig
{
	private static final long serialVersionUID = 1L;

	FigNode _sourceFigNode;
	FigNode _destFigNode;
	private Fig sourcePortFig;
	private Fig destPortFig;
	private Point[] _points = new Point[0];
	private boolean betweenNearestPoints = false;

	public void setSourceFigNode(FigNode node)
	{
		_sourceFigNode = node;
	}

	public void setDestFigNode(FigNode node)
	{
		_destFigNode = node;
	}

	/**
	 * Once both ports are known the route is computed.
	 */
	public void setSourcePortFig(Fig port)
	{
		sourcePortFig = port;
		computeRoute();
	}

	public void setDestPortFig(Fig port)
	{
		destPortFig = port;
		computeRoute();
	}

	/**
	 * When true the route ends on the borders of the port figs, else at their centers.
	 */
	public void setBetweenNearestPoints(boolean between)
	{
		betweenNearestPoints = between;
		computeRoute();
	}

	public Point[] getPoints()
	{
		Point[] copy = new Point[_points.length];
		for (int i = 0; i < copy.length; i++)
			copy[i] = new Point(_points[i]);
		return copy;
	}

	public void setPoints(Point[] points)
	{
		Point[] copy = new Point[points.length];
		for (int i = 0; i < copy.length; i++)
			copy[i] = new Point(points[i]);
		_points = copy;
		calcBoundsFromPoints();
	}

	/**
	 * Makes a straight route between the present places of the two port figs.
	 */
	public void computeRoute()
	{
		if (sourcePortFig == null || destPortFig == null)
			return;
		Point from = sourcePortFig.getCenter();
		Point to = destPortFig.getCenter();
		setPoints(new Point[] { endPoint(sourcePortFig, to), endPoint(destPortFig, from) });
	}

	/**
	 * Where the route leaves the port on its way to the given point: the port's center, or the
	 * point where the line from the center meets the port's border.
	 */
	private Point endPoint(Fig port, Point toward)
	{
		Rectangle r = port.getBounds();
		Point c = port.getCenter();
		double dx = toward.x - c.x;
		double dy = toward.y - c.y;
		if (!betweenNearestPoints || (dx == 0 && dy == 0))
			return c;
		double t = 1;
		if (dx != 0)
			t = Math.min(t, r.width / 2.0 / Math.abs(dx));
		if (dy != 0)
			t = Math.min(t, r.height / 2.0 / Math.abs(dy));
		return new Point((int) Math.round(c.x + t * dx), (int) Math.round(c.y + t * dy));
	}

	/**
	 * Moving an edge moves all its points.
	 */
	@Override
	public void setBounds(int x, int y, int w, int h)
	{
		int dx = x - _x;
		int dy = y - _y;
		super.setBounds(x, y, w, h);
		for (Point p : _points)
			p.translate(dx, dy);
		calcBoundsFromPoints();
	}

	private void calcBoundsFromPoints()
	{
		if (_points.length == 0)
			return;
		Rectangle r = new Rectangle(_points[0]);
		for (Point p : _points)
			r.add(p);
		_x = r.x;
		_y = r.y;
		_w = r.width;
		_h = r.height;
	}

	@Override
	public void paint(Graphics g)
	{
		if (_points.length < 2 || _lineColor == null)
			return;
		int[] xs = new int[_points.length];
		int[] ys = new int[_points.length];
		for (int i = 0; i < _points.length; i++)
		{
			xs[i] = _points[i].x;
			ys[i] = _points[i].y;
		}
		Stroke old = setStroke(g);
		g.setColor(_lineColor);
		g.drawPolyline(xs, ys, xs.length);
		restoreStroke(g, old);
	}
}
