/*
 * A small replacement for the GEF diagram library (which can't be had), written for this project
 * from its callers.
 */
package org.tigris.gef.presentation;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.font.FontRenderContext;
import java.awt.font.LineMetrics;
import java.awt.geom.Rectangle2D;

/**
 * A fig showing lines of text in a font. calcBounds sizes it to the text; paint centers each line
 * horizontally on the bounds and stacks the lines from their top, in the line colour, with no box
 * around them.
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
	}

	public void setText(String text)
	{
		this.text = text;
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
		if (_lineColor == null)
			return;
		g.setFont(font);
		g.setColor(_lineColor);
		Graphics2D g2 = (Graphics2D) g;
		FontRenderContext frc = g2.getFontRenderContext();
		LineMetrics metrics = font.getLineMetrics("Xg", frc);
		float y = _y + MARGIN + metrics.getAscent();
		for (String line : text.split("\n", -1))
		{
			Rectangle2D b = font.getStringBounds(line, frc);
			g2.drawString(line, (float) (_x + (_w - b.getWidth()) / 2), y);
			y += metrics.getHeight();
		}
	}
}
