/*
 * Opens a three-variable BIF model, moves one figure, saves with SaveCmd and reopens the file. It
 * checks that the nodes, edges, variables, parent counts, tables and figure positions come back
 * the same. The frame setup and the open and write helpers come from DocumentOpenCmdTest.
 */
package hk.zendeto.cse.lantern.commands;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import hk.zendeto.cse.lantern.Editor;
import hk.zendeto.cse.lantern.ui.MainFrame;

import java.awt.Point;
import java.io.File;
import java.io.IOException;

import org.junit.Test;
import org.latlab.model.BayesNet;
import org.latlab.model.BeliefNode;
import org.tigris.gef.base.Globals;

public class SaveCmdTest {

	@Test
	public void savedModelOpensTheSame() throws IOException {
		new MainFrame(false);
		// A has a position property; B depends on A, and C on A and B, which makes three edges.
		String original = DocumentOpenCmdTest.write("network \"n\" { }\n"
				+ "variable \"A\" { type discrete[2] { \"a0\" \"a1\" };"
				+ " property \"position = (40, 30)\"; }\n"
				+ "variable \"B\" { type discrete[3] { \"b0\" \"b1\" \"b2\" }; }\n"
				+ "variable \"C\" { type discrete[2] { \"c0\" \"c1\" }; }\n"
				+ "probability ( \"A\" ) { table 0.25 0.75; }\n"
				+ "probability ( \"B\" \"A\" ) { table 0.1 0.2 0.7 0.5 0.3 0.2; }\n"
				+ "probability ( \"C\" \"A\" \"B\" ) {"
				+ " table 0.9 0.1 0.8 0.2 0.7 0.3 0.6 0.4 0.5 0.5 0.4 0.6; }\n");
		// null means no error was shown.
		assertNull(DocumentOpenCmdTest.open(original));

		Editor editor = (Editor) Globals.curEditor();
		BayesNet before = editor.getGraphModel().getNetwork();
		// Moves B's figure so the save must store a position set in the editor rather than read
		// from the file.
		editor.getLayerManager().getActiveLayer().presentationFor(
				before.getNodeByName("B")).setLocation(new Point(200, 150));

		File saved = File.createTempFile("saved", ".bif");
		saved.deleteOnExit();
		new SaveCmd().save(saved.getPath());
		assertNull(DocumentOpenCmdTest.open(saved.getPath()));

		// Read again so the checks use the editor current after the reopen.
		editor = (Editor) Globals.curEditor();
		BayesNet after = editor.getGraphModel().getNetwork();
		assertEquals(3, after.getNumberOfNodes());
		assertEquals(3, after.getNumberOfEdges());
		for (String name : new String[] { "A", "B", "C" }) {
			BeliefNode a = before.getNodeByName(name);
			BeliefNode b = after.getNodeByName(name);
			assertEquals(a.getVariable(), b.getVariable());
			assertEquals(a.getParents().size(), b.getParents().size());
			// Both tables are read in the variable order of the first, so a different order in the
			// saved file does not affect the comparison.
			assertArrayEquals(a.getCpt().getCells(a.getCpt().getVariables()),
					b.getCpt().getCells(a.getCpt().getVariables()), 1e-12);
		}
		// A keeps the position its property gave it; B keeps the one set above.
		assertEquals(new Point(40, 30), location(editor, after, "A"));
		assertEquals(new Point(200, 150), location(editor, after, "B"));
	}

	private static Point location(Editor editor, BayesNet network, String name) {
		return editor.getLayerManager().getActiveLayer().presentationFor(
				network.getNodeByName(name)).getLocation();
	}
}
