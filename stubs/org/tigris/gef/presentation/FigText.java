/*
 * A small replacement for the GEF diagram library (which can't be had), written for this project
 * from its callers.
 */
package org.tigris.gef.presentation;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.font.FontRenderContext;
import java.awt.font.LineMetrics;
import java.awt.geom.Rectangle2D;

/**
 * A fig showing lines of text in a font. calcBounds sizes it to the text; paint centers each line
 * horizontally on the bounds and stacks the lines from their top. The text takes the line colour;
 * the fig has no border and no fill unless they are set.
 */
public class FigText extends Fig
{
	private static final long serialVersionUID = 1L;
	private static final int MARGIN = 2;
	private static final FontRenderContext FRC = new FontRenderContext(null, true, true);

	private String text = "";
	private Font font = new Font(Font.DIALOG, Font.PLAIN, 12);

	public FigText(int x, int y, int w, int h)
	{
		_x = x;
		_y = y;
		_w = w;
		_h = h;
		_fillColor = null;
		setLineWidth(0);
	}

	public String getText()
	{
		return text;
	}

	public void setText(String text)
	{
		this.text = text == null ? "" : text;
		calcBounds();
	}

	public Font getFont()
	{
		return font;
	}

	public void setFont(Font font)
	{
		this.font = font;
		calcBounds();
	}

	/**
	 * Sets the width and height to what the text needs; the top-left corner stays.
	 */
	public void calcBounds()
	{
		Dimension d = textSize();
		_w = d.width;
		_h = d.height;
	}

	/**
	 * The size of the text laid out horizontally, margins included.
	 */
	public Dimension getMinimumSize()
	{
		return textSize();
	}

	private Dimension textSize()
	{
		String[] lines = text.split("\n", -1);
		double width = 0;
		for (String line : lines)
			width = Math.max(width, font.getStringBounds(line, FRC).getWidth());
		double lineHeight = font.getLineMetrics("Xg", FRC).getHeight();
		return new Dimension((int) Math.ceil(width) + 2 * MARGIN,
				(int) Math.ceil(lineHeight * lines.length) + 2 * MARGIN);
	}

	@Override
	public void paint(Graphics g)
	{
		if (!isVisible())
			return;
		// The box is the bounds, unless the text is wider: then it is the text's own box, as it is
		// laid out (centered on the bounds, from their top).
		Dimension size = textSize();
		paintBox(g, size.width <= _w ? getBounds()
				: new Rectangle(_x + (_w - size.width) / 2, _y, size.width, size.height));
		if (_lineColor == null)
			return;
		g.setFont(font);
		g.setColor(_lineColor);
		FontRenderContext frc = g instanceof Graphics2D ? ((Graphics2D) g).getFontRenderContext() : FRC;
		LineMetrics metrics = font.getLineMetrics("Xg", frc);
		float y = _y + MARGIN + metrics.getAscent();
		for (String line : text.split("\n", -1))
		{
			Rectangle2D b = font.getStringBounds(line, frc);
			float x = (float) (_x + (_w - b.getWidth()) / 2);
			if (g instanceof Graphics2D)
				((Graphics2D) g).drawString(line, x, y);
			else
				g.drawString(line, Math.round(x), Math.round(y));
			y += metrics.getHeight();
		}
	}
}
