/*
 * A small replacement for the GEF diagram library (which can't be had), written for this project
 * from its callers.
 */
package org.tigris.gef.base;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

import org.tigris.gef.util.Localizer;

/**
 * Deletes the selected figs of the current editor. The name is shown as given, or, when localize
 * is true, looked up as a key of the "GefBase" resource (a name that is no key stays as it is).
 */
public class DeleteFromModelAction extends AbstractAction
{
	private static final long serialVersionUID = 1L;

	public DeleteFromModelAction(String name, boolean localize)
	{
		super(localize ? Localizer.localize("GefBase", name) : name);
	}

	public void actionPerformed(ActionEvent e)
	{
		Editor editor = Globals.curEditor();
		if (editor == null)
			return;
		SelectionManager sm = editor.getSelectionManager();
		sm.deleteFromModel();
		sm.deselectAll();
	}
}
