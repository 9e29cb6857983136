/*
 * A small replacement for the GEF diagram library (which can't be had), written for this project
 * from its callers.
 */
package org.tigris.gef.base;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.swing.AbstractAction;

import org.tigris.gef.presentation.Fig;
import org.tigris.gef.undo.UndoManager;

/**
 * Spaces the selected figs of the current editor evenly, as one undo step. Requests: 0 equal gaps
 * from left to right, 1 equal steps between horizontal centers, 4 equal gaps from top to bottom,
 * 5 equal steps between vertical centers. The outermost figs stay where they are.
 */
public class DistributeAction extends AbstractAction
{
	private static final long serialVersionUID = 1L;

	private final int request;

	public DistributeAction(int request)
	{
		this.request = request;
	}

	public void actionPerformed(ActionEvent e)
	{
		if (request != 0 && request != 1 && request != 4 && request != 5)
			throw new UnsupportedOperationException("distribute request " + request);
		Editor editor = Globals.curEditor();
		if (editor == null || editor.getSelectionManager().getLocked())
			return;
		List<Fig> figs = editor.getSelectionManager().getFigs();
		if (figs.size() < 2)
			return;
		final boolean horizontal = request < 2;
		final boolean centers = request == 1 || request == 5;
		Collections.sort(figs, new Comparator<Fig>()
		{
			public int compare(Fig a, Fig b)
			{
				return Integer.compare(place(a, horizontal, centers), place(b, horizontal, centers));
			}
		});
		UndoManager.getInstance().startChain();
		int n = figs.size();
		float step;
		float at;
		if (centers)
		{
			at = place(figs.get(0), horizontal, true);
			step = (place(figs.get(n - 1), horizontal, true) - at) / (n - 1);
		}
		else
		{
			Rectangle bounds = figs.get(0).getBounds();
			int total = 0;
			for (Fig fig : figs)
			{
				bounds.add(fig.getBounds());
				total += horizontal ? fig.getWidth() : fig.getHeight();
			}
			at = horizontal ? bounds.x : bounds.y;
			step = ((horizontal ? bounds.width : bounds.height) - total) / (float) (n - 1);
		}
		for (Fig fig : figs)
		{
			if (centers)
			{
				Point c = fig.getCenter();
				if (horizontal)
					c.x = (int) at;
				else
					c.y = (int) at;
				fig.setCenter(c);
				at += step;
			}
			else
			{
				if (horizontal)
					fig.setLocation((int) at, fig.getY());
				else
					fig.setLocation(fig.getX(), (int) at);
				at += (horizontal ? fig.getWidth() : fig.getHeight()) + step;
			}
			fig.endTrans();
		}
	}

	private static int place(Fig fig, boolean horizontal, boolean center)
	{
		if (center)
			return horizontal ? fig.getCenter().x : fig.getCenter().y;
		return horizontal ? fig.getX() : fig.getY();
	}
}
