/*
 * A small replacement for the GEF diagram library (which can't be had), written for this project
 * from its callers.
 */
package org.tigris.gef.base;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.io.Serializable;

import org.tigris.gef.presentation.Fig;
import org.tigris.gef.presentation.FigEdge;

/**
 * A selected fig, drawn with handles: on the points of an edge, on the corners of other figs.
 */
public class Selection implements Serializable
{
	private static final long serialVersionUID = 1L;
	private static final int HANDLE = 6;

	private final Fig content;

	Selection(Fig content)
	{
		this.content = content;
	}

	public Object getContent()
	{
		return content;
	}

	void paint(Graphics g)
	{
		g.setColor(Color.blue);
		if (content instanceof FigEdge)
		{
			for (Point p : ((FigEdge) content).getPoints())
				handle(g, p.x, p.y);
			return;
		}
		Rectangle r = content.getBounds();
		handle(g, r.x, r.y);
		handle(g, r.x + r.width, r.y);
		handle(g, r.x, r.y + r.height);
		handle(g, r.x + r.width, r.y + r.height);
	}

	private static void handle(Graphics g, int x, int y)
	{
		g.fillRect(x - HANDLE / 2, y - HANDLE / 2, HANDLE, HANDLE);
	}
}
