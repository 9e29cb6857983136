/*
 * A small replacement for the GEF diagram library (which can't be had), written for this project
 * from its callers.
 */
package org.tigris.gef.base;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Holds the editor in use, which its maker sets here.
 */
public class Globals
{
	private static volatile Editor curEditor;
	// held here so that its level stays set
	private static final Logger LOG = Logger.getLogger(Globals.class.getName());

	static
	{
		LOG.setLevel(Level.ALL);
	}

	private Globals()
	{
	}

	public static Editor curEditor()
	{
		return curEditor;
	}

	public static void curEditor(Editor editor)
	{
		curEditor = editor;
	}

	/**
	 * The message goes to the log, where the main window's status bar picks it up; at level FINE
	 * it stays below the console handler's INFO, so it is not also printed.
	 */
	public static void showStatus(String message)
	{
		LOG.fine(message);
	}
}
