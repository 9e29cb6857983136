/*
 * A small replacement for the GEF diagram library (which can't be had), written for this project
 * from its callers.
 */
package org.tigris.gef.ui;

import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JToolBar;

/**
 * The tool bar the project's tool bars extend; Swing's own shows an action with an icon by its
 * icon alone, so each button it makes shows its action's name as its tool tip.
 */
public class ToolBar extends JToolBar
{
	private static final long serialVersionUID = 1L;

	@Override
	public JButton add(Action action)
	{
		JButton button = super.add(action);
		button.setToolTipText((String) action.getValue(Action.NAME));
		return button;
	}
}
