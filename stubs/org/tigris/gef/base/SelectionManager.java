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
	 * Whether a selected fig is locked against moves: figs can't be locked here, so never.
	 */
	public boolean getLocked()
	{
		return false;
	}

	public boolean containsFig(Fig fig)
	{
		for (Selection s : selections)
			if (s.getContent() == fig)
				return true;
		return false;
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
	 * Takes the selected figs off the active layer, with the edges of the selected nodes, and
	 * empties the selection; their owners are the caller's business.
	 */
	public void deleteFromModel()
	{
		Layer layer = editor.getLayerManager().getActiveLayer();
		for (Fig fig : getFigs())
		{
			if (fig instanceof FigNode)
				for (FigEdge edge : ((FigNode) fig).getFigEdges())
					layer.remove(edge);
			layer.remove(fig);
		}
		deselectAll();
	}

	public void paint(Graphics g)
	{
		for (Selection s : selections)
			s.paint(g);
	}
}
