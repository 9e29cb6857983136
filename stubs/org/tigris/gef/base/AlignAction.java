/*
 * A small replacement for the GEF diagram library (which can't be had), written for this project
 * from its callers.
 */
package org.tigris.gef.base;

import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractAction;

import org.tigris.gef.presentation.Fig;
import org.tigris.gef.presentation.FigEdge;
import org.tigris.gef.undo.UndoManager;

/**
 * Aligns the selected figs of the current editor, edges left out, against the bounds of them all,
 * in one direction, as one undo step.
 */
public class AlignAction extends AbstractAction
{
	private static final long serialVersionUID = 1L;

	public static final int ALIGN_TOPS = 0;
	public static final int ALIGN_BOTTOMS = 1;
	public static final int ALIGN_LEFTS = 2;
	public static final int ALIGN_RIGHTS = 3;
	public static final int ALIGN_H_CENTERS = 4;
	public static final int ALIGN_V_CENTERS = 5;
	public static final int ALIGN_CENTERS = 6;
	public static final int ALIGN_TO_GRID = 7;

	private final int direction;

	public AlignAction(int direction)
	{
		this.direction = direction;
	}

	public void actionPerformed(ActionEvent e)
	{
		Editor editor = Globals.curEditor();
		if (editor == null || editor.getSelectionManager().getLocked())
			return;
		List<Fig> figs = new ArrayList<Fig>();
		for (Fig fig : editor.getSelectionManager().getFigs())
			if (!(fig instanceof FigEdge))
				figs.add(fig);
		if (figs.isEmpty())
			return;
		Rectangle bounds = figs.get(0).getBounds();
		for (Fig fig : figs)
			bounds.add(fig.getBounds());
		UndoManager.getInstance().startChain();
		for (Fig fig : figs)
		{
			fig.align(bounds, direction, editor);
			fig.endTrans();
		}
	}
}
