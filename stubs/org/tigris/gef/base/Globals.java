/*
 * A small replacement for the GEF diagram library (which can't be had), written for this project
 * from its callers.
 */
package org.tigris.gef.base;

import java.util.logging.Logger;

/**
 * Holds the editor in use, which its maker sets here.
 */
public class Globals
{
	private static volatile Editor curEditor;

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
	 * The message goes to the log, where the main window's status bar picks it up.
	 */
	public static void showStatus(String message)
	{
		Logger.getLogger(Globals.class.getName()).info(message);
	}
}
