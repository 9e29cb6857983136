/*
 * A small replacement for the GEF diagram library (which can't be had), written for this project
 * from its callers.
 */
package org.tigris.gef.base;

import java.awt.Graphics;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.geom.Line2D;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Action;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;

import org.tigris.gef.presentation.Fig;
import org.tigris.gef.presentation.FigEdge;
import org.tigris.gef.undo.UndoManager;

/**
 * Turns the mouse on an editor's drawing into selection and moves. A left press on a fig selects
 * it (with shift, adds it) and a drag moves the selected figs other than edges; the press starts
 * an undo chain, so the moves of the drag are undone as one step. A left press on empty space
 * clears the selection (unless shift is down). A right press shows the fig's popup actions.
 * Positions are taken back through the editor's scale.
 */
public class ModeManager implements Serializable
{
	private static final long serialVersionUID = 1L;
	private static final double EDGE_REACH = 4;

	private final Editor editor;
	private List<Fig> dragged;
	private Point last;

	ModeManager(Editor editor)
	{
		this.editor = editor;
	}

	void mousePressed(MouseEvent me)
	{
		Point p = toModel(me);
		SelectionManager sm = editor.getSelectionManager();
		Fig fig = figAt(p);
		UndoManager.getInstance().startChain();
		if (SwingUtilities.isRightMouseButton(me))
		{
			if (fig != null)
			{
				if (!sm.containsFig(fig))
				{
					sm.deselectAll();
					sm.addToSelection(fig);
				}
				showPopup(fig, me);
			}
			return;
		}
		if (!SwingUtilities.isLeftMouseButton(me))
			return;
		if (fig == null)
		{
			if (!me.isShiftDown())
				sm.deselectAll();
			return;
		}
		if (me.isShiftDown())
			sm.addToSelection(fig);
		else if (!sm.containsFig(fig))
		{
			sm.deselectAll();
			sm.addToSelection(fig);
		}
		dragged = new ArrayList<Fig>();
		for (Fig f : sm.getFigs())
			if (!(f instanceof FigEdge))
				dragged.add(f);
		last = p;
	}

	void mouseDragged(MouseEvent me)
	{
		Point p = toModel(me);
		if (dragged != null)
		{
			int dx = p.x - last.x;
			int dy = p.y - last.y;
			if (dx == 0 && dy == 0)
				return;
			for (Fig f : dragged)
				f.setLocation(f.getX() + dx, f.getY() + dy);
			last = p;
			editor.damageAll();
		}
	}

	void mouseReleased(MouseEvent me)
	{
		dragged = null;
	}

	/**
	 * There is no mode feedback to draw.
	 */
	public void paint(Graphics g)
	{
	}

	private Point toModel(MouseEvent me)
	{
		double scale = editor.getScale();
		return new Point((int) Math.floor(me.getX() / scale), (int) Math.floor(me.getY() / scale));
	}

	/**
	 * The topmost fig of the active layer under the point; an edge counts when the point is
	 * near its route.
	 */
	private Fig figAt(Point p)
	{
		List<Fig> figs = editor.getLayerManager().getActiveLayer().getContents();
		for (int i = figs.size() - 1; i >= 0; i--)
		{
			Fig f = figs.get(i);
			if (f instanceof FigEdge)
			{
				Point[] ps = ((FigEdge) f).getPoints();
				for (int j = 1; j < ps.length; j++)
					if (Line2D.ptSegDist(ps[j - 1].x, ps[j - 1].y, ps[j].x, ps[j].y, p.x, p.y) <= EDGE_REACH)
						return f;
			}
			else if (f.getBounds().contains(p))
				return f;
		}
		return null;
	}

	private void showPopup(Fig fig, MouseEvent me)
	{
		JPopupMenu menu = new JPopupMenu();
		for (Object o : fig.getPopUpActions(me))
			menu.add((Action) o);
		if (menu.getComponentCount() > 0)
			menu.show(me.getComponent(), me.getX(), me.getY());
	}
}
