package hk.zendeto.cse.lantern.examples;

import java.io.InputStream;

/**
 * The example networks shipped with the program, as model files next to this class.
 */
public class NetworkCatalog {

	/**
	 * The file names of the examples, in the order they are offered.
	 */
	public static final String[] NAMES = { "LatentClass.bif",
			"TwoLatents.bif", "Garden.bif" };

	/**
	 * Opens the example of the given name, or returns null if there is none.
	 */
	public static InputStream getResource(String name) {
		return NetworkCatalog.class.getResourceAsStream(name);
	}
}
