/*
 * A small replacement for the GEF diagram library (which can't be had), written for this project
 * from its callers.
 */
package org.tigris.gef.presentation;

import java.awt.Graphics;

/**
 * Paints figs in place of their own paint method, when a layer manager is given one.
 */
public interface FigPainter
{
	void paint(Graphics g, Fig fig);
}
