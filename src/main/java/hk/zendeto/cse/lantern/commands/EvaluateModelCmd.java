/*
 * Opens the model evaluation dialog, which scores the current network on a data file.
 */
package hk.zendeto.cse.lantern.commands;

import hk.zendeto.cse.lantern.ui.EvaluateModelDialog;

import org.tigris.gef.util.Localizer;

public class EvaluateModelCmd extends Cmd<Void, Void> {

	private static final long serialVersionUID = -5207393129541962617L;

	public EvaluateModelCmd() {
		super(Localizer.localize("GefBase", "EvaluateModel") + "...");
	}

	@Override
	public void doIt() {
		// the dialog is created by its constructor
		new EvaluateModelDialog().show();
	}
}
