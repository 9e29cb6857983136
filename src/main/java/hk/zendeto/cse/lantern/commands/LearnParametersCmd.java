/*
 * Opens the parameter learning dialog, where EM re-estimates the current network's tables from a
 * data file.
 */
package hk.zendeto.cse.lantern.commands;

import hk.zendeto.cse.lantern.ui.EmDialog;

import org.tigris.gef.util.Localizer;

public class LearnParametersCmd extends Cmd<Void, Void> {

	private static final long serialVersionUID = 6309260371552962418L;

	public LearnParametersCmd() {
		super(Localizer.localize("GefBase", "RunEM") + "...");
	}

	@Override
	public void doIt() {
		// the dialog is created by its constructor
		new EmDialog().show();
	}
}
