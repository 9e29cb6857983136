/*
 * Checks the export of an analysed latent. The first test analyses Y in the network from
 * Diagram.yab and sets private fields of the command by reflection. It then calls the private
 * export methods and checks the files written. The second test points the text export at a folder
 * that does not exist. It checks that the failure is handed to showException.
 */
package hk.zendeto.cse.lantern.commands;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import hk.zendeto.cse.lantern.Diagram;

import java.io.File;
import java.io.FileNotFoundException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.tigris.gef.util.Localizer;

/**
 * The export of an analysed latent, run with the settings its dialog would give (the dialog
 * itself needs a screen).
 */
public class AnalysisExportCmdTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void writesTextPdfAndPngFiles() throws Exception {
		Diagram diagram = new Diagram(Diagram.yab());
		diagram.model.getAnalysisEngine().analyze(
				Arrays.asList(diagram.net.getNodeByName("Y").getVariable()));

		String root = folder.getRoot() + File.separator;
		String infoCurve = root + Localizer.localize("GefBase", "InfoCurve") + File.separator;
		String ccpd = root + Localizer.localize("GefBase", "Ccpd") + File.separator;
		AnalysisExportCmd cmd = new AnalysisExportCmd(null);
		set(cmd, "path", root);
		set(cmd, "infoCurvePath", infoCurve);
		set(cmd, "ccpdPath", ccpd);
		set(cmd, "width", 300);
		set(cmd, "height", 200);
		// Made before exporting, because writing into a folder that does not exist fails with
		// FileNotFoundException, as the second test shows.
		new File(infoCurve).mkdir();
		new File(ccpd).mkdir();
		// The export methods are private, so each is made accessible and invoked directly, in this
		// order.
		for (String export : new String[] { "exportTxt", "exportPdf", "exportPng" }) {
			Method method = AnalysisExportCmd.class.getDeclaredMethod(export);
			method.setAccessible(true);
			method.invoke(cmd);
		}

		// The files are named after the analysed latent Y and its two states, s0 and s1. Each name
		// must exist in all three formats, nine files, and none may be empty.
		for (String file : new String[] { infoCurve + "Y", ccpd + "s0", ccpd + "s1" }) {
			for (String extension : new String[] { ".txt", ".pdf", ".png" }) {
				assertTrue(file + extension, new File(file + extension).length() > 0);
			}
		}
		assertTrue(new File(root + Localizer.localize("GefBase", "TextDescription") + ".txt")
				.length() > 0);

		// header, A and B (A first: larger pairwise MI), a separator and the total
		List<String> lines = read(infoCurve + "Y.txt");
		assertEquals(5, lines.size());
		assertTrue(lines.get(1).startsWith("A,") && lines.get(2).startsWith("B,"));
		// P(A | Y = s1) = (0.2, 0.8)
		assertEquals("A,0.2,0.8", read(ccpd + "s1.txt").get(1));
	}

	@Test
	public void aFileThatCannotBeWrittenIsShown() throws Exception {
		// Only the side effect is needed: the diagram's editor becomes the current one.
		new Diagram(Diagram.yab());
		final Throwable[] shown = new Throwable[1];
		// Records the exception instead of showing it, so the test can inspect it.
		AnalysisExportCmd cmd = new AnalysisExportCmd(null) {
			@Override
			protected void showException(String title, Throwable t) {
				shown[0] = t;
			}
		};
		// This folder is never created, so opening a file in it fails.
		String missing = folder.getRoot() + File.separator + "missing" + File.separator;
		set(cmd, "path", missing);
		Method method = AnalysisExportCmd.class.getDeclaredMethod("exportTxt");
		method.setAccessible(true);
		method.invoke(cmd);
		// Passes only if exportTxt hands the exception to showException and returns normally; a
		// thrown one would come out of invoke and fail the test.
		assertTrue(shown[0] instanceof FileNotFoundException);
	}

	/**
	 * Looks the field up on AnalysisExportCmd alone, not its superclasses, and overwrites it even
	 * though it is private.
	 */
	private static void set(Object target, String name, Object value) throws Exception {
		Field field = AnalysisExportCmd.class.getDeclaredField(name);
		field.setAccessible(true);
		field.set(target, value);
	}

	/**
	 * Reads the whole file as UTF-8 lines; a missing file throws.
	 */
	private static List<String> read(String file) throws Exception {
		return Files.readAllLines(new File(file).toPath(), Charset.forName("UTF-8"));
	}
}
