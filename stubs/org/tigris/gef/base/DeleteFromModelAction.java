/*
 * A small replacement for the GEF diagram library (which can't be had), written for this project
 * from its callers.
 */
package org.tigris.gef.base;

import javax.swing.AbstractAction;

import org.tigris.gef.util.Localizer;

/**
 * An action that deletes the selected figs; the subclass does the deleting. The name is shown as
 * given, or, when localize is true, looked up as a key of the "GefBase" resource (a name that is
 * no key stays as it is).
 */
public abstract class DeleteFromModelAction extends AbstractAction
{
	private static final long serialVersionUID = 1L;

	public DeleteFromModelAction(String name, boolean localize)
	{
		super(localize ? Localizer.localize("GefBase", name) : name);
	}
}
