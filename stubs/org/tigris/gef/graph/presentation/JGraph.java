/*
 * A small replacement for the GEF diagram library (which can't be had), written for this project
 * from its callers.
 */
package org.tigris.gef.graph.presentation;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.util.Enumeration;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import org.tigris.gef.base.Editor;
import org.tigris.gef.presentation.Fig;

/**
 * A panel showing an editor's drawing in a scroll pane. The drawing paints through the editor and
 * sends it the mouse.
 */
public class JGraph extends JPanel
{
	private static final long serialVersionUID = 1L;
	private static final int MARGIN = 20;

	private final Canvas canvas;

	public JGraph(Editor editor)
	{
		super(new BorderLayout());
		canvas = new Canvas(editor);
		editor.setJComponent(canvas);
		add(new JScrollPane(canvas), BorderLayout.CENTER);
	}

	/**
	 * Grows the drawing, never shrinking it, until the given figs fit with a margin.
	 */
	public void updateDrawingSizeToIncludeAllFigs(Enumeration<?> figs)
	{
		while (figs.hasMoreElements())
		{
			Rectangle r = ((Fig) figs.nextElement()).getBounds();
			canvas.drawingSize.width = Math.max(canvas.drawingSize.width, r.x + r.width + MARGIN);
			canvas.drawingSize.height = Math.max(canvas.drawingSize.height, r.y + r.height + MARGIN);
		}
		canvas.revalidate();
		canvas.repaint();
	}

	/**
	 * The drawing: its size is that of the figs at the editor's scale.
	 */
	private static class Canvas extends JComponent
	{
		private static final long serialVersionUID = 1L;

		final Dimension drawingSize = new Dimension();
		private final Editor editor;

		Canvas(Editor editor)
		{
			this.editor = editor;
			setOpaque(true);
			setBackground(Color.white);
			addMouseListener(editor);
			addMouseMotionListener(editor);
		}

		@Override
		public Dimension getPreferredSize()
		{
			double scale = editor.getScale();
			return new Dimension((int) Math.ceil(drawingSize.width * scale),
					(int) Math.ceil(drawingSize.height * scale));
		}

		@Override
		protected void paintComponent(Graphics g)
		{
			g.setColor(getBackground());
			g.fillRect(0, 0, getWidth(), getHeight());
			Graphics g2 = g.create();
			try
			{
				editor.paint(g2);
			}
			finally
			{
				g2.dispose();
			}
		}
	}
}
