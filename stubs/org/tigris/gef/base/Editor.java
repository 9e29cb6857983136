/*
 * A small replacement for the GEF diagram library (which can't be had), written for this project
 * from its callers.
 */
package org.tigris.gef.base;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.io.Serializable;

import javax.swing.JComponent;

import org.tigris.gef.graph.GraphModel;

/**
 * Edits the figs of a graph model: holds its layers, selection, zoom and mouse handling, and
 * paints into the drawing component it is given. A new editor becomes the current one. Its own
 * code reaches the selection only through getSelectionManager, so a subclass may replace it.
 */
public class Editor implements Serializable, MouseListener, MouseMotionListener
{
	private static final long serialVersionUID = 1L;

	protected LayerManager _layerManager;
	protected boolean _canSelectElements = true;
	protected ModeManager _modeManager;
	private final SelectionManager selectionManager;
	private final GraphModel graphModel;
	private volatile double scale = 1.0;
	private transient JComponent jComponent;

	public Editor(GraphModel gm)
	{
		graphModel = gm;
		_layerManager = new LayerManager(this);
		selectionManager = new SelectionManager(this);
		_modeManager = new ModeManager(this);
		Globals.curEditor(this);
	}

	public SelectionManager getSelectionManager()
	{
		return selectionManager;
	}

	public GraphModel getGraphModel()
	{
		return graphModel;
	}

	public LayerManager getLayerManager()
	{
		return _layerManager;
	}

	/**
	 * The component the editor paints into and repaints on damage.
	 */
	public void setJComponent(JComponent component)
	{
		jComponent = component;
	}

	/**
	 * Repaints the whole drawing, and lets its component take a new size.
	 */
	public void damageAll()
	{
		JComponent c = jComponent;
		if (c != null)
		{
			c.revalidate();
			c.repaint();
		}
	}

	public double getScale()
	{
		return scale;
	}

	public void setScale(double scale)
	{
		this.scale = scale;
		damageAll();
	}

	/**
	 * False while there are no layers to paint.
	 */
	public boolean shouldPaint()
	{
		return _layerManager != null;
	}

	/**
	 * Paints the layers at the editor's scale, then the selection handles and the mouse feedback.
	 */
	public void paint(Graphics g)
	{
		if (!shouldPaint())
			return;
		if (g instanceof Graphics2D)
			((Graphics2D) g).scale(scale, scale);
		getLayerManager().paint(g);
		if (_canSelectElements)
		{
			getSelectionManager().paint(g);
			_modeManager.paint(g);
		}
	}

	/**
	 * Prints the layers alone, on a g that is already scaled.
	 */
	public void print(Graphics g)
	{
		if (shouldPaint())
			getLayerManager().paint(g);
	}

	/**
	 * Selects, starts a move or shows a popup menu, unless elements can't be selected.
	 */
	public void mousePressed(MouseEvent me)
	{
		if (_canSelectElements)
			_modeManager.mousePressed(me);
	}

	public void mouseReleased(MouseEvent me)
	{
		_modeManager.mouseReleased(me);
	}

	public void mouseDragged(MouseEvent me)
	{
		_modeManager.mouseDragged(me);
	}

	public void mouseClicked(MouseEvent me)
	{
	}

	public void mouseEntered(MouseEvent me)
	{
	}

	public void mouseExited(MouseEvent me)
	{
	}

	public void mouseMoved(MouseEvent me)
	{
	}
}
