/*
 * A small replacement for the GEF diagram library (which can't be had), written for this project
 * from its callers.
 */
package org.tigris.gef.presentation;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Stroke;
import java.awt.event.MouseEvent;
import java.io.Serializable;
import java.util.Vector;

import org.tigris.gef.base.AlignAction;
import org.tigris.gef.base.Editor;
import org.tigris.gef.base.Layer;
import org.tigris.gef.undo.Memento;
import org.tigris.gef.undo.UndoManager;

/**
 * A shape on the diagram: a rectangle with a position, a size, line and fill colours and a line
 * width, standing for its owner, an object of the model. Every move goes through setBounds, which
 * records an undo memento while the fig is in a layer and mementos are being generated. Getters
 * return copies.
 */
public class Fig implements Serializable
{
	private static final long serialVersionUID = 1L;

	int _x;
	int _y;
	protected int _w;
	protected int _h;
	Layer _layer;
	Color _lineColor = Color.black;
	Color _fillColor = Color.white;
	private Object owner;
	private int lineWidth = 1;
	private boolean dashed = false;

	public Object getOwner()
	{
		return owner;
	}

	public void setOwner(Object owner)
	{
		this.owner = owner;
	}

	public void setLayer(Layer layer)
	{
		_layer = layer;
	}

	public Rectangle getBounds()
	{
		return new Rectangle(_x, _y, _w, _h);
	}

	public int getX()
	{
		return _x;
	}

	public int getY()
	{
		return _y;
	}

	public int getWidth()
	{
		return _w;
	}

	public int getHeight()
	{
		return _h;
	}

	public Point getLocation()
	{
		return new Point(_x, _y);
	}

	public Dimension getSize()
	{
		return new Dimension(_w, _h);
	}

	public Point getCenter()
	{
		return new Point(_x + _w / 2, _y + _h / 2);
	}

	/**
	 * Every change of position or size ends here; subclasses that keep parts in step override it
	 * and call super first.
	 */
	public void setBounds(int x, int y, int w, int h)
	{
		if (x == _x && y == _y && w == _w && h == _h)
			return;
		UndoManager undo = UndoManager.getInstance();
		if (_layer != null && undo.isGenerateMementos())
			undo.addMemento(new BoundsMemento(this));
		_x = x;
		_y = y;
		_w = w;
		_h = h;
	}

	public void setLocation(int x, int y)
	{
		setBounds(x, y, _w, _h);
	}

	public void setLocation(Point p)
	{
		setBounds(p.x, p.y, _w, _h);
	}

	public void setCenter(Point p)
	{
		setBounds(p.x - _w / 2, p.y - _h / 2, _w, _h);
	}

	public void setSize(int w, int h)
	{
		setBounds(_x, _y, w, h);
	}

	public void setY(int y)
	{
		setBounds(_x, y, _w, _h);
	}

	/**
	 * Moves this fig against the given bounds, in one of the AlignAction directions; the others
	 * (the grid among them) leave it in place.
	 */
	public void align(Rectangle r, int direction, Editor ed)
	{
		int x = _x;
		int y = _y;
		switch (direction)
		{
		case AlignAction.ALIGN_TOPS:
			y = r.y;
			break;
		case AlignAction.ALIGN_BOTTOMS:
			y = r.y + r.height - _h;
			break;
		case AlignAction.ALIGN_LEFTS:
			x = r.x;
			break;
		case AlignAction.ALIGN_RIGHTS:
			x = r.x + r.width - _w;
			break;
		case AlignAction.ALIGN_H_CENTERS:
			x = r.x + (r.width - _w) / 2;
			break;
		case AlignAction.ALIGN_V_CENTERS:
			y = r.y + (r.height - _h) / 2;
			break;
		case AlignAction.ALIGN_CENTERS:
			x = r.x + (r.width - _w) / 2;
			y = r.y + (r.height - _h) / 2;
			break;
		default:
			return;
		}
		setLocation(x, y);
	}

	/**
	 * Ends a change: the moves are already recorded, so what is left is to show them.
	 */
	public void endTrans()
	{
		damage();
	}

	public void damage()
	{
		if (_layer != null)
			_layer.damageAll();
	}

	public void setLineColor(Color color)
	{
		_lineColor = color;
	}

	/**
	 * A null colour leaves the inside unpainted.
	 */
	public void setFillColor(Color color)
	{
		_fillColor = color;
	}

	public void setDashed(boolean dashed)
	{
		this.dashed = dashed;
	}

	public int getLineWidth()
	{
		return lineWidth;
	}

	public void setLineWidth(int width)
	{
		lineWidth = width;
	}

	/**
	 * Figs can't be hidden here, so always true.
	 */
	public boolean isVisible()
	{
		return true;
	}

	/**
	 * The actions offered on a right-click; a plain fig offers none. The vector is new, so callers
	 * may change it.
	 */
	public Vector<Object> getPopUpActions(MouseEvent me)
	{
		return new Vector<Object>();
	}

	public void paint(Graphics g)
	{
		Rectangle r = getBounds();
		if (_fillColor != null)
		{
			g.setColor(_fillColor);
			g.fillRect(r.x, r.y, r.width, r.height);
		}
		if (lineWidth > 0 && _lineColor != null)
		{
			Stroke old = setStroke(g);
			g.setColor(_lineColor);
			g.drawRect(r.x, r.y, r.width, r.height);
			restoreStroke(g, old);
		}
	}

	/**
	 * Puts this fig's line width and dash on g and returns the stroke it replaced.
	 */
	Stroke setStroke(Graphics g)
	{
		Graphics2D g2 = (Graphics2D) g;
		Stroke old = g2.getStroke();
		float width = Math.max(lineWidth, 1);
		if (dashed)
			g2.setStroke(new BasicStroke(width, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 10f,
					new float[] { 5f * width, 5f * width }, 0f));
		else
			g2.setStroke(new BasicStroke(width));
		return old;
	}

	static void restoreStroke(Graphics g, Stroke old)
	{
		((Graphics2D) g).setStroke(old);
	}

	/**
	 * Holds bounds of a fig; undo and redo both swap them with the fig's present bounds.
	 */
	private static class BoundsMemento extends Memento
	{
		private final Fig fig;
		private Rectangle bounds;

		BoundsMemento(Fig fig)
		{
			this.fig = fig;
			this.bounds = fig.getBounds();
		}

		public void undo()
		{
			Rectangle current = fig.getBounds();
			fig.setBounds(bounds.x, bounds.y, bounds.width, bounds.height);
			bounds = current;
			fig.damage();
		}

		public void redo()
		{
			undo();
		}
	}
}
