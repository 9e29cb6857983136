package hk.zendeto.cse.lantern.ui;

import java.util.EventObject;

/**
 * Tells a ScaleListener the new scale of the editor that fired it.
 */
public class ScaleEvent extends EventObject {

	private static final long serialVersionUID = 4619027352806283394L;

	private final double scale;

	public ScaleEvent(Object source, double scale) {
		super(source);
		this.scale = scale;
	}

	public double getScale() {
		return scale;
	}
}
