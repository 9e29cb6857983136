/*
 * A small replacement for the GEF diagram library (which can't be had), written for this project
 * from its callers.
 */
package org.tigris.gef.base;

import org.tigris.gef.graph.GraphModel;

/**
 * The layer that shows a graph model: the figs of its nodes and edges are put here. A layer
 * manager makes it the active layer when it is added.
 */
public class LayerPerspective extends Layer
{
	private static final long serialVersionUID = 1L;

	public LayerPerspective(String name, GraphModel gm)
	{
	}
}
