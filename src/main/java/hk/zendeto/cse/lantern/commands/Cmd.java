/*
 * Base of the program's commands. doIt runs getInput on the calling thread; when it answers true,
 * doInBackground runs on a SwingWorker and done then gets its result on the event thread. A
 * failure in any step is shown in an error dialog. The name given to a constructor may be a
 * resource key or a text already localized: a key with no entry comes back unchanged.
 */
package hk.zendeto.cse.lantern.commands;

import hk.zendeto.cse.lantern.Editor;
import hk.zendeto.cse.lantern.ui.ErrorDialog;
import hk.zendeto.cse.lantern.ui.MainFrame;

import java.awt.event.ActionEvent;
import java.util.concurrent.ExecutionException;

import javax.swing.AbstractAction;
import javax.swing.ImageIcon;
import javax.swing.SwingWorker;

import org.tigris.gef.base.Globals;
import org.tigris.gef.base.Layer;
import org.tigris.gef.util.Localizer;

/**
 * @param <T>
 *            the result of doInBackground handed to done
 * @param <V>
 *            the progress type of the worker
 */
public abstract class Cmd<T, V> extends AbstractAction {

	private static final long serialVersionUID = -1437364409722312170L;

	/**
	 * Set by the main frame at the start of its constructor, so commands built while the frame is
	 * still being built can already use it.
	 */
	private static MainFrame parentFrame = null;

	public static void setParentFrame(MainFrame frame) {
		parentFrame = frame;
	}

	protected static Editor getEditor() {
		return (Editor) Globals.curEditor();
	}

	public Cmd(String name) {
		this(name, null);
	}

	public Cmd(String name, ImageIcon icon) {
		super(Localizer.localize("GefBase", name), icon);
	}

	public void actionPerformed(ActionEvent e) {
		doIt();
	}

	public void doIt() {
		try {
			if (!getInput()) {
				return;
			}
		} catch (Exception e) {
			showException(Localizer.localize("GefBase", "Error"), e);
			return;
		}

		new SwingWorker<T, V>() {
			@Override
			protected T doInBackground() throws Exception {
				return Cmd.this.doInBackground();
			}

			@Override
			protected void done() {
				T result;
				try {
					result = get();
				} catch (ExecutionException e) {
					showException(Localizer.localize("GefBase", "Error"), e.getCause());
					return;
				} catch (InterruptedException e) {
					showException(Localizer.localize("GefBase", "Error"), e);
					return;
				}

				try {
					Cmd.this.done(result);
				} catch (Exception e) {
					showException(Localizer.localize("GefBase", "Error"), e);
				}
			}
		}.execute();
	}

	/**
	 * Asks the user for what the command needs; false stops the command.
	 */
	protected boolean getInput() {
		return true;
	}

	protected T doInBackground() throws Exception {
		return null;
	}

	protected void done(T result) {
	}

	protected void showException(String title, Throwable throwable) {
		ErrorDialog.showException(getParentFrame(), title, throwable);
	}

	protected MainFrame getParentFrame() {
		return parentFrame;
	}

	protected Layer getActiveLayer() {
		return getEditor().getLayerManager().getActiveLayer();
	}

	/**
	 * Brings the action's state (such as a toggle's selection) in line with the current document.
	 */
	public void refreshStatus() {
	}
}
