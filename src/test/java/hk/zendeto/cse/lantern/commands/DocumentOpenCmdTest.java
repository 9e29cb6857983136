/*
 * Drives DocumentOpenCmd on BIF text written to temporary files and checks what it reports; open
 * and write are reused by SaveCmdTest. A cyclic model must fail with a ParseException as cause,
 * and a model over the trial limit must leave an empty document with no file name and undo
 * recording on.
 */
package hk.zendeto.cse.lantern.commands;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import hk.zendeto.cse.lantern.Editor;
import hk.zendeto.cse.lantern.ui.MainFrame;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import org.junit.BeforeClass;
import org.junit.Test;
import org.latlab.io.ParseException;
import org.latlab.util.TrialVersionLimitException;
import org.tigris.gef.base.Globals;
import org.tigris.gef.undo.UndoManager;

public class DocumentOpenCmdTest {

	/**
	 * One frame serves every test, and the later checks read its editor through
	 * Globals.curEditor().
	 */
	@BeforeClass
	public static void createFrame() {
		new MainFrame(false);
	}

	/**
	 * Opens the file as File > Open does after the file has been chosen, keeping the error shown.
	 */
	static Throwable open(String fileName) {
		// One-slot array so the anonymous subclass can hand the error back; it stays null when
		// nothing is shown.
		final Throwable[] shown = new Throwable[1];
		DocumentOpenCmd cmd = new DocumentOpenCmd() {
			private static final long serialVersionUID = 1L;

			@Override
			protected void showException(String title, Throwable t) {
				shown[0] = t;
			}
		};
		cmd.setFilename(fileName);
		// Calls the completion step directly with the file name already set, so no chooser opens.
		cmd.done(null);
		return shown[0];
	}

	static String write(String text) throws IOException {
		File file = File.createTempFile("model", ".bif");
		file.deleteOnExit();
		Files.write(file.toPath(), text.getBytes("UTF-8"));
		return file.getPath();
	}

	@Test
	public void refusesACycle() throws IOException {
		// "A" makes A its own parent; "B" makes A and B parents of each other.
		for (String parent : new String[] { "A", "B" }) {
			Throwable shown = open(write("variable \"A\" { type discrete[2] { \"a\" \"b\" }; }\n"
					+ "variable \"B\" { type discrete[2] { \"a\" \"b\" }; }\n"
					+ "probability ( \"B\" \"A\" ) { table 0.5 0.5 0.5 0.5; }\n"
					+ "probability ( \"A\" \"" + parent + "\" ) { table 0.5 0.5 0.5 0.5; }\n"));
			assertTrue(shown.getCause() instanceof ParseException);
		}
	}

	@Test
	public void modelOverTrialLimitGivesNewDocument() throws IOException {
		StringBuilder text = new StringBuilder("network \"big\" { }\n");
		text.append("variable \"Y\" { type discrete[2] { \"a\" \"b\" }; }\n");
		text.append("probability ( \"Y\" ) { table 0.5 0.5; }\n");
		// Y plus 51 children gives 52 variables.
		for (int i = 0; i < 51; i++) {
			text.append("variable \"X" + i + "\" { type discrete[2] { \"a\" \"b\" }; }\n");
			text.append("probability ( \"X" + i + "\" \"Y\" ) { table 0.5 0.5 0.5 0.5; }\n");
		}

		Throwable shown = open(write(text.toString()));

		assertTrue(shown instanceof TrialVersionLimitException);
		Editor editor = (Editor) Globals.curEditor();
		assertEquals(0, editor.getGraphModel().getNetwork().getNumberOfNodes());
		assertNull(editor.getFileName());
		// the failed read leaves undo recording moves again
		assertTrue(UndoManager.getInstance().isGenerateMementos());
	}
}
