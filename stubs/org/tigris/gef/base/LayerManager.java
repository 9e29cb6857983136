/*
 * A small replacement for the GEF diagram library (which can't be had), written for this project
 * from its callers.
 */
package org.tigris.gef.base;

import java.awt.Graphics;
import java.io.Serializable;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.tigris.gef.presentation.FigPainter;

/**
 * The layers of one editor, painted from the first added to the last. The active layer is the
 * last LayerPerspective added.
 */
public class LayerManager implements Serializable
{
	private static final long serialVersionUID = 1L;

	private final Editor editor;
	private final List<Layer> layers = new CopyOnWriteArrayList<Layer>();
	private volatile Layer activeLayer;

	public LayerManager(Editor editor)
	{
		this.editor = editor;
	}

	Editor getEditor()
	{
		return editor;
	}

	public void addLayer(Layer layer)
	{
		layers.add(layer);
		layer.layerManager = this;
		if (layer instanceof LayerPerspective)
			activeLayer = layer;
	}

	public Layer getActiveLayer()
	{
		return activeLayer;
	}

	/**
	 * Paints through paint(Graphics, FigPainter), so an override of that one covers both.
	 */
	public void paint(Graphics g)
	{
		paint(g, null);
	}

	/**
	 * Paints every layer in order. The project gives no painter, so the figs paint themselves.
	 */
	public void paint(Graphics g, FigPainter painter)
	{
		for (Layer layer : layers)
			layer.paint(g);
	}
}
