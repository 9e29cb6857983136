/*
 * A small replacement for the GEF diagram library (which can't be had), written for this project
 * from its callers.
 */
package org.tigris.gef.graph;

import java.util.Map;

import org.tigris.gef.base.Layer;
import org.tigris.gef.presentation.FigNode;

/**
 * Makes the fig of a model node.
 */
@SuppressWarnings("rawtypes")
public interface GraphNodeRenderer
{
	FigNode getFigNodeFor(GraphModel gm, Layer lay, Object node, Map attributes);

	FigNode getFigNodeFor(Object node, int x, int y, Map attributes);
}
