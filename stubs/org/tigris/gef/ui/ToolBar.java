/*
 * A small replacement for the GEF diagram library (which can't be had), written for this project
 * from its callers.
 */
package org.tigris.gef.ui;

import javax.swing.JToolBar;

/**
 * The tool bar the project's tool bars extend; Swing's own shows an action with an icon by its
 * icon alone.
 */
public class ToolBar extends JToolBar
{
	private static final long serialVersionUID = 1L;
}
