/*
 * Runs a task on a background thread while the main frame is locked: a wait cursor shows on the
 * visible glass pane, every key event is swallowed, the glass pane catches mouse events, and the
 * close button does nothing. When the task ends, whether normally or by an exception, each change
 * is undone on the event thread using the values saved before the lock.
 */
package hk.zendeto.cse.lantern.util;

import hk.zendeto.cse.lantern.ui.MainFrame;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.KeyEventDispatcher;
import java.awt.KeyboardFocusManager;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

public class ThreadedOperation {
	/**
	 * Returning true stops dispatch of every key event while registered. One shared instance lets
	 * start add it and later remove the same object.
	 */
	private static final KeyEventDispatcher KEY_DISPATCHER = new KeyEventDispatcher() {
		@Override
		public boolean dispatchKeyEvent(KeyEvent e) {
			// filter out all key events
			return true;
		}
	};

	/**
	 * Does nothing itself. Registering it makes the glass pane take the mouse events the frame
	 * would otherwise get.
	 */
	private static final MouseAdapter MOUSE_ADAPTER = new MouseAdapter() {
	};
	private final Runnable doRun;
	private final MainFrame parent;

	public ThreadedOperation(MainFrame parent, Runnable doRun) {
		this.parent = parent;
		this.doRun = doRun;
	}

	public void start() {
		final Component glassPane = parent.getGlassPane();
		final Cursor cursor = parent.getCursor();

		glassPane.setCursor(new Cursor(Cursor.WAIT_CURSOR));
		KeyboardFocusManager.getCurrentKeyboardFocusManager()
				.addKeyEventDispatcher(KEY_DISPATCHER);
		glassPane.addMouseListener(MOUSE_ADAPTER);

		// Saved so the original close behaviour can be put back once the task finishes.
		final int close = parent.getDefaultCloseOperation();
		parent.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);

		final boolean visible = glassPane.isVisible();
		glassPane.setVisible(true);

		new Thread() {
			public void run() {
				try {
					doRun.run();
				} finally {
					// The frame is given back on the event thread.
					SwingUtilities.invokeLater(new Runnable() {
						public void run() {
							glassPane.setCursor(cursor);
							KeyboardFocusManager.getCurrentKeyboardFocusManager()
									.removeKeyEventDispatcher(KEY_DISPATCHER);
							glassPane.removeMouseListener(MOUSE_ADAPTER);

							parent.setDefaultCloseOperation(close);

							glassPane.setVisible(visible);
						}
					});
				}
			}
		}.start();
	}
}
