/*
 * Paints a dot every 16 pixels on both axes, only within the clip rectangle, then paints the
 * layer's own contents over the dots.
 */
package hk.zendeto.cse.lantern.presentation;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;

import org.tigris.gef.base.Layer;

/**
 * The background layer of a diagram: a grid of light dots.
 */
public class LayerGrid extends Layer {

	private static final long serialVersionUID = -6312475880458312009L;

	private static final int SPACING = 16;
	private static final Color COLOR = new Color(210, 210, 210);

	@Override
	public void paint(Graphics g) {
		Rectangle clip = g.getClipBounds();
		if (clip == null) {
			return;
		}
		g.setColor(COLOR);
		// Rounds the clip's start down to a grid line so the dots stay aligned wherever the clip
		// falls: clip.x 37 gives startX 32.
		int startX = clip.x - clip.x % SPACING;
		int startY = clip.y - clip.y % SPACING;
		for (int x = startX; x <= clip.x + clip.width; x += SPACING) {
			for (int y = startY; y <= clip.y + clip.height; y += SPACING) {
				g.drawLine(x, y, x, y);
			}
		}
		super.paint(g);
	}
}
