/*
 * A small replacement for the GEF diagram library (which can't be had), written for this project
 * from its callers.
 */
package org.tigris.gef.base;

import javax.swing.AbstractAction;

/**
 * An action that spaces the selected figs evenly, as the request code says; the subclass does the
 * spacing.
 */
public abstract class DistributeAction extends AbstractAction
{
	private static final long serialVersionUID = 1L;

	public DistributeAction(int request)
	{
	}
}
