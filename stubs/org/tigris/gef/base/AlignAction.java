/*
 * A small replacement for the GEF diagram library (which can't be had), written for this project
 * from its callers.
 */
package org.tigris.gef.base;

import javax.swing.AbstractAction;

/**
 * An action that aligns the selected figs in one of the directions below (see Fig.align); the
 * subclass does the aligning.
 */
public abstract class AlignAction extends AbstractAction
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

	public AlignAction(int direction)
	{
	}
}
