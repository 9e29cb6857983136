package hk.zendeto.cse.lantern.ui;

import java.util.EventObject;

/**
 * Tells a ScaleListener that the scale of the editor that fired it (its source) changed.
 */
public class ScaleEvent extends EventObject {

	private static final long serialVersionUID = 4619027352806283394L;

	public ScaleEvent(Object source, double scale) {
		super(source);
	}
}
