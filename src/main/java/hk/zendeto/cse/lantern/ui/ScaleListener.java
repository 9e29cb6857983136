/*
 * Listener notified through scaleChanged with a ScaleEvent.
 */
package hk.zendeto.cse.lantern.ui;

import java.util.EventListener;

public interface ScaleListener extends EventListener {
	public void scaleChanged(ScaleEvent event);
}
