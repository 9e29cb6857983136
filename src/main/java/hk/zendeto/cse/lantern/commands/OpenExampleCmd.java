/*
 * Lets the user pick one of the example networks in NetworkCatalog and loads it through the
 * inherited read method. getInput offers the catalog names in a choice dialog, preselecting the
 * previous pick, and stores the answer in selectedName. done then reads that resource and clears
 * the undo history.
 */
package hk.zendeto.cse.lantern.commands;

import hk.zendeto.cse.lantern.examples.NetworkCatalog;
import hk.zendeto.cse.lantern.ui.icons.IconCatalog;

import javax.swing.Action;
import javax.swing.JOptionPane;

import org.tigris.gef.undo.UndoManager;
import org.tigris.gef.util.Localizer;

/**
 * Allows the user to open an example file.
 * 
 */
public class OpenExampleCmd extends DocumentOpenCmd {
	private static final long serialVersionUID = 7806284924127498064L;

	/**
	 * Starts at the first catalog name and keeps the last pick, so the next dialog preselects it.
	 */
	private String selectedName = NetworkCatalog.NAMES[0];

	public OpenExampleCmd() {
		// A named command for GUI display purposes
		this.putValue(Action.NAME, Localizer.localize("GefBase", "OpenExample")
				+ "...");
		this.putValue(Action.SMALL_ICON, IconCatalog.OPEN_EXAMPLE_ICON);
	}

	/*
	 * This is called on the EDT after doInBackground has finished executing.
	 * It reads the selected example network.
	 */
	@Override
	protected void done(Void param) {
		try {
			// add a memento lock so that we would just capture the chanegs on
			// the undo manager.
			UndoManager.getInstance().addMementoLock(this);
			try {
				read(NetworkCatalog.getResource(selectedName));
			} finally {
				UndoManager.getInstance().removeMementoLock(this);
			}
			// don't want to allow the user to undo a load operation.
			UndoManager.getInstance().empty();
		} catch (Exception ex) {
			// On failure the error is shown and the undo history is not emptied, because empty is
			// reached only after a successful read.
			showException("Error Opening File", ex);
		}
	}

	@Override
	protected boolean getInput() {
		// ask the user which file they want to open
		String fileToLoad = (String) JOptionPane.showInputDialog(
				getParentFrame(), Localizer.localize("GefBase",
						"PleaseChooseAnExampleFile")
						+ ": ", Localizer.localize("GefBase", "OpenExample"),
				JOptionPane.QUESTION_MESSAGE, null, NetworkCatalog.NAMES,
				selectedName);

		// if the user has not selected a file no need to do anything.
		if ((fileToLoad != null) && (fileToLoad.length() >= 0)) {
			// A null result means the dialog was cancelled; returning false leaves selectedName
			// unchanged.
			selectedName = fileToLoad;
		} else {
			return false;
		}
		// the input is sucecssfully fetched,
		return true;
	}

}
