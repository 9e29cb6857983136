/*
 * A small replacement for the GEF diagram library (which can't be had), written for this project
 * from its callers.
 */
package org.tigris.gef.base;

import java.awt.Graphics;
import java.io.Serializable;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.tigris.gef.presentation.Fig;

/**
 * A sheet of figs, painted in the order of its contents (the first fig lies at the back). The
 * contents may be read while another thread changes them.
 */
public class Layer implements Serializable
{
	private static final long serialVersionUID = 1L;

	private final List<Fig> contents = new CopyOnWriteArrayList<Fig>();
	LayerManager layerManager;

	/**
	 * The figs in paint order; they are changed through add, remove and sendToBack.
	 */
	public List<Fig> getContents()
	{
		return contents;
	}

	/**
	 * Puts the fig on top of the others and makes this its layer.
	 */
	public void add(Fig fig)
	{
		contents.add(fig);
		fig.setLayer(this);
	}

	public void remove(Fig fig)
	{
		if (contents.remove(fig))
			fig.setLayer(null);
	}

	/**
	 * The fig whose owner is the given object, or null.
	 */
	public Fig presentationFor(Object owner)
	{
		for (Fig fig : contents)
			if (fig.getOwner() == owner)
				return fig;
		return null;
	}

	/**
	 * Moves the fig to the front of the contents, so it is painted first.
	 */
	public void sendToBack(Fig fig)
	{
		if (contents.remove(fig))
			contents.add(0, fig);
	}

	/**
	 * Asks the editor showing this layer to repaint it.
	 */
	public void damageAll()
	{
		LayerManager manager = layerManager;
		if (manager != null)
			manager.getEditor().damageAll();
	}

	public void paint(Graphics g)
	{
		for (Fig fig : contents)
			fig.paint(g);
	}
}
