package hk.zendeto.cse.lantern.ui;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.KeyEventDispatcher;
import java.awt.KeyboardFocusManager;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;

import javax.swing.WindowConstants;

/**
 * Blocks all input to a MainFrame by way of its glass pane. unblock restores the cursor, the close
 * operation and the visibility saved by block.
 */
public class UIBlocker {
	/**
	 * Returning true marks every key event as handled. Because the dispatcher is registered with
	 * the current focus manager, this blocks key events for every window, not just the parent.
	 */
	private static final KeyEventDispatcher KEY_DISPATCHER = new KeyEventDispatcher() {
		public boolean dispatchKeyEvent(KeyEvent e) {
			return true;
		}
	};

	/**
	 * An empty adapter is enough. A glass pane with a mouse listener takes the mouse events, so
	 * the components beneath get none.
	 */
	private static final MouseAdapter MOUSE_ADAPTER = new MouseAdapter() {
	};

	private final MainFrame parent;

	private Cursor previousCursor = null;
	private int previousCloseOperation = 0;
	private boolean previousVisibility = false;
	private boolean blocked = false;

	public UIBlocker(MainFrame parent) {
		this.parent = parent;
	}

	public void block() {
		// Calling block twice is a no-op. Without this check, the saved state would be overwritten
		// with the blocked state.
		if (blocked) {
			return;
		}

		// Uses the glass pane to block all events to the window
		Component glassPane = parent.getGlassPane();

		// Stores the previous cursor and sets a new one
		previousCursor = parent.getCursor();
		glassPane.setCursor(new Cursor(Cursor.WAIT_CURSOR));

		// Blocks all key events to the window
		KeyboardFocusManager.getCurrentKeyboardFocusManager().addKeyEventDispatcher(KEY_DISPATCHER);

		// Blocks all mouse events
		glassPane.addMouseListener(MOUSE_ADAPTER);

		// Disables closing the window until unblocked
		previousCloseOperation = parent.getDefaultCloseOperation();
		parent.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);

		// Makes the glass pane visible
		previousVisibility = glassPane.isVisible();
		glassPane.setVisible(true);

		blocked = true;
	}

	public void unblock() {
		if (!blocked) {
			return;
		}

		// Restores the glass pane
		Component glassPane = parent.getGlassPane();

		// Restores the previous cursor
		glassPane.setCursor(previousCursor);

		// Restores the original behavior of the window
		KeyboardFocusManager.getCurrentKeyboardFocusManager().removeKeyEventDispatcher(KEY_DISPATCHER);
		glassPane.removeMouseListener(MOUSE_ADAPTER);
		parent.setDefaultCloseOperation(previousCloseOperation);
		glassPane.setVisible(previousVisibility);

		blocked = false;
	}
}
