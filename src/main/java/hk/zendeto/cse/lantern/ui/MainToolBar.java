/*
 * Fills the main window's tool bar with document commands, printing, undo and redo, and the
 * example opener. The frame's actions must exist first, since they are read from its fields.
 */
package hk.zendeto.cse.lantern.ui;

import hk.zendeto.cse.lantern.commands.DocumentNewCmd;
import hk.zendeto.cse.lantern.commands.DocumentOpenCmd;
import hk.zendeto.cse.lantern.commands.DocumentSaveAsCmd;
import hk.zendeto.cse.lantern.commands.OpenExampleCmd;
import hk.zendeto.cse.lantern.commands.SaveCmd;

import org.tigris.gef.ui.ToolBar;

/**
 * The tool bar of the main window.
 */
public class MainToolBar extends ToolBar {

	private static final long serialVersionUID = 6310271695406385167L;

	public MainToolBar(MainFrame parent) {
		putClientProperty("JToolBar.isRollover", Boolean.TRUE);
		setFloatable(false);

		// These Cmd instances are separate from the menu ones and are not in MainFrame's refreshed
		// list.
		add(new DocumentNewCmd());
		add(new DocumentOpenCmd());
		add(new SaveCmd());
		add(new DocumentSaveAsCmd());
		add(parent.printAction);
		addSeparator();
		add(parent.undoAction);
		add(parent.redoAction);
		addSeparator();
		add(new OpenExampleCmd());
	}
}
