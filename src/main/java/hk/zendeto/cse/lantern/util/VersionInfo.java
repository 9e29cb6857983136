package hk.zendeto.cse.lantern.util;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.tigris.gef.util.Localizer;

/**
 * Class used to get the version information of the running software.
 * 
 */
public class VersionInfo {
	private static final String BUILD_NUMBER;
	private static final String VERSION = "5.0";

	static {
		// uninitialized build number
		String buildNumber;

		// A missing resource gives a null stream, and the reader constructor then throws. That
		// exception is caught and replaced by the localized unknown-build text.
		try {
			InputStream input = ClassLoader
					.getSystemResourceAsStream("svnversion");
			BufferedReader reader = new BufferedReader(
					new InputStreamReader(input));

			// An empty resource makes readLine return null, and that null becomes the build
			// number.
			try {
				buildNumber = reader.readLine();
			} finally {
				reader.close();
			}
		} catch (Exception e) {
			buildNumber = Localizer.localize("GefBase", "UnknownBuild");
		}

		BUILD_NUMBER = buildNumber;
	}

	public static final boolean FREE_VERSION = true;

	private static final String LICENSEE = "Lantern Group, HKUST";

	/**
	 * 
	 * @return the build number (usually the SVN revision number) of the current
	 *         running software
	 */
	public static String buildNumber() {
		return BUILD_NUMBER;
	}

	/**
	 * 
	 * @return the software version followed by any versions specifiers
	 */
	public static String version() {
		return VERSION + " "
				+ Localizer.localize("GefBase", "FreeVersion");
	}

	/**
	 * 
	 * @return the version and build number
	 */
	public static String fullVersion() {
		// Produces the localized "Version" label, then "5.0", the localized free-version text, and
		// the build number in parentheses.
		return String.format(Localizer.localize("GefBase", "Version") + "%s ("
				+ "%s)", version(), buildNumber());
	}

	/**
	 * 
	 * @return the copyright notice
	 */
	public static String copyright() {
		return Localizer.localize("GefBase", "Copyright");
	}

	/**
	 * 
	 * @return the name of the licensee
	 */
	public static String licensee() {
		return LICENSEE;
	}
}
