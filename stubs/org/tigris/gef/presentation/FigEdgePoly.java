/*
 * A small replacement for the GEF diagram library (which can't be had), written for this project
 * from its callers.
 */
package org.tigris.gef.presentation;

/**
 * The edge the project's edge figs extend: a polyline through the points of its route, as
 * FigEdge draws it.
 */
public class FigEdgePoly extends FigEdge
{
	private static final long serialVersionUID = 1L;
}
