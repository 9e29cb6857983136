/*
 * Shows the About dialog each time the command runs; the dialog is built once, when the command is
 * created.
 */
package hk.zendeto.cse.lantern.commands;

import hk.zendeto.cse.lantern.ui.AboutDialog;

@SuppressWarnings("serial")
public class AboutCmd extends Cmd<Void, Void> {
	
	private AboutDialog dialog;
	
	public AboutCmd() {
		super("About");
		dialog = new AboutDialog();
	}
	
	@Override
	public void doIt() {
		dialog.show();
	}
}
