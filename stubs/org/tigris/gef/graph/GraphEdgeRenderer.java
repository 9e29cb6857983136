/*
 * A small replacement for the GEF diagram library (which can't be had), written for this project
 * from its callers.
 */
package org.tigris.gef.graph;

import java.util.Map;

import org.tigris.gef.base.Layer;
import org.tigris.gef.presentation.FigEdge;

/**
 * Makes the fig of a model edge, joined to the figs of its end nodes in the layer.
 */
@SuppressWarnings("rawtypes")
public interface GraphEdgeRenderer
{
	FigEdge getFigEdgeFor(GraphModel gm, Layer lay, Object edge, Map attributes);

	FigEdge getFigEdgeFor(Object edge, Map attributes);
}
