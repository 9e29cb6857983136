/*
 * A command whose input comes from an options dialog: the dialog is filled from the command's
 * settings, shown, and on OK its values are copied back.
 */
package hk.zendeto.cse.lantern.commands;

import hk.zendeto.cse.lantern.ui.InputOptionDialog;

public abstract class CmdWithDialog<D extends InputOptionDialog, T, V> extends
		Cmd<T, V> {

	private static final long serialVersionUID = 2871830515652213766L;

	private final D dialog;

	public CmdWithDialog(String name, D dialog) {
		super(name);
		this.dialog = dialog;
	}

	protected D getDialog() {
		return dialog;
	}

	/**
	 * Copies the settings into the dialog when toDialog is true, and back out of it otherwise.
	 */
	protected abstract void updateDialog(boolean toDialog);

	protected boolean promptDialog() {
		dialog.create();
		updateDialog(true);
		if (!dialog.show()) {
			return false;
		}
		updateDialog(false);
		return true;
	}

	@Override
	protected boolean getInput() {
		return promptDialog();
	}
}
