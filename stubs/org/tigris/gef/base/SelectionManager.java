/*
 * A small replacement for the GEF diagram library (which can't be had), written for this project
 * from its callers.
 */
package org.tigris.gef.base;

import java.awt.Graphics;
import java.io.Serializable;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.CopyOnWriteArrayList;

import org.tigris.gef.presentation.Fig;
import org.tigris.gef.presentation.FigEdge;
import org.tigris.gef.presentation.FigNode;

/**
 * The selected figs of one editor, in the order they were selected. Changes repaint the editor.
 */
public class SelectionManager implements Serializable
{
	private static final long serialVersionUID = 1L;

	private final Editor editor;
	private final List<Selection> selections = new CopyOnWriteArrayList<Selection>();

	public SelectionManager(Editor editor)
	{
		this.editor = editor;
	}

	protected List<Selection> selections()
	{
		return selections;
	}

	/**
	 * The closest class that every selected fig is an instance of, or null when nothing is
	 * selected.
	 */
	protected Class<?> findCommonSuperClass()
	{
		Class<?> common = null;
		for (Selection s : selections)
		{
			Class<?> c = s.getContent().getClass();
			if (common == null)
				common = c;
			while (!common.isAssignableFrom(c))
				common = common.getSuperclass();
		}
		return common;
	}

	/**
	 * A new vector of the selected figs, which the caller may keep and change.
	 */
	public Vector<Fig> getFigs()
	{
		Vector<Fig> figs = new Vector<Fig>();
		for (Selection s : selections)
			figs.add((Fig) s.getContent());
		return figs;
	}

	public int size()
	{
		return selections.size();
	}

	/**
	 * True if a selected fig is locked.
	 */
	public boolean getLocked()
	{
		for (Selection s : selections)
			if (((Fig) s.getContent()).getLocked())
				return true;
		return false;
	}

	public boolean containsFig(Fig fig)
	{
		return find(fig) != null;
	}

	/**
	 * Adds the fig to the selection; null or a fig already selected changes nothing.
	 */
	public void addToSelection(Fig fig)
	{
		if (fig == null || containsFig(fig))
			return;
		selections.add(new Selection(fig));
		editor.damageAll();
	}

	public void deselectAll()
	{
		selections.clear();
		editor.damageAll();
	}

	/**
	 * Takes the selected figs off the active layer, with the edges of the selected nodes; their
	 * owners are the caller's business. The removed figs leave the selection.
	 */
	public void deleteFromModel()
	{
		Layer layer = editor.getLayerManager().getActiveLayer();
		for (Fig fig : getFigs())
		{
			if (layer != null)
			{
				if (fig instanceof FigNode)
					for (FigEdge edge : ((FigNode) fig).getFigEdges())
						layer.remove(edge);
				layer.remove(fig);
			}
			selections.remove(find(fig));
		}
		editor.damageAll();
	}

	public void paint(Graphics g)
	{
		for (Selection s : selections)
			s.paint(g);
	}

	private Selection find(Fig fig)
	{
		for (Selection s : selections)
			if (s.getContent() == fig)
				return s;
		return null;
	}
}
