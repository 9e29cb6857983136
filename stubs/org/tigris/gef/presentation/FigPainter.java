/*
 * A small replacement for the GEF diagram library (which can't be had), written for this project
 * from its callers.
 */
package org.tigris.gef.presentation;

/**
 * Would paint figs in place of their own paint method; the project names it only as a parameter
 * of LayerManager.paint and never gives one, so it declares nothing.
 */
public interface FigPainter
{
}
