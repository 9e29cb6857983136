/*
 * A small replacement for the GEF diagram library (which can't be had), written for this project
 * from its callers.
 */
package org.tigris.gef.ui;

import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JToolBar;

/**
 * A tool bar whose action buttons show the icon alone, or the name when the action has no icon.
 */
public class ToolBar extends JToolBar
{
	private static final long serialVersionUID = 1L;

	public ToolBar()
	{
	}

	@Override
	protected JButton createActionComponent(Action a)
	{
		JButton button = super.createActionComponent(a);
		button.setHideActionText(a != null && a.getValue(Action.SMALL_ICON) != null);
		return button;
	}
}
