/*
 * A small replacement for the GEF diagram library (which can't be had), written for this project
 * from its callers.
 */
package org.tigris.gef.base;

import java.awt.Graphics;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.Serializable;

import javax.swing.JComponent;

import org.tigris.gef.graph.GraphModel;

/**
 * Edits the figs of a graph model: holds its layers, selection, zoom and mouse handling, and
 * repaints the drawing component it is given. The subclass sets the layer manager and supplies
 * the selection and the painting.
 */
public abstract class Editor extends MouseAdapter implements Serializable
{
	private static final long serialVersionUID = 1L;

	protected LayerManager _layerManager;
	protected boolean _canSelectElements = true;
	protected ModeManager _modeManager;
	private final GraphModel graphModel;
	private volatile double scale = 1.0;
	private transient JComponent jComponent;

	public Editor(GraphModel gm)
	{
		graphModel = gm;
		_modeManager = new ModeManager(this);
	}

	/**
	 * The selection of this editor, which the subclass makes.
	 */
	public abstract SelectionManager getSelectionManager();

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
	 * False until the subclass has set the layer manager.
	 */
	public boolean shouldPaint()
	{
		return _layerManager != null;
	}

	/**
	 * Paints the drawing at the editor's scale: the layers, then the selection handles and the
	 * mouse feedback.
	 */
	public abstract void paint(Graphics g);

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
}
