/*
 * A small replacement for the GEF diagram library (which can't be had), written for this project
 * from its callers.
 */
package org.tigris.gef.presentation;

import java.awt.Graphics;
import java.awt.Stroke;

/**
 * An edge drawn as a polyline through all the points of its route.
 */
public class FigEdgePoly extends FigEdge
{
	private static final long serialVersionUID = 1L;

	public FigEdgePoly()
	{
	}

	@Override
	public void paint(Graphics g)
	{
		if (!isVisible() || _points.length < 2 || _lineColor == null)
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
