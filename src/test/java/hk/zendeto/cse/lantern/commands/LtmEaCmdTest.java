/*
 * Runs LtmEaCmd from a settings dialog stubbed with 200 sampled cases, evaluation parameter 2 and
 * a temporary output folder. It checks that the search reports success, removes the file already
 * in the folder and leaves M.Final.bif there.
 */
package hk.zendeto.cse.lantern.commands;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import hk.zendeto.cse.lantern.Diagram;
import hk.zendeto.cse.lantern.ui.LtmEaSettingDialog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.PrintWriter;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Random;

import javax.swing.SwingUtilities;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.latlab.model.BayesNet;
import org.latlab.util.Variable;

public class LtmEaCmdTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * Adding edges to {@link Diagram#tree()} on 200 cases sampled from it empties the output
	 * folder and writes the final model there.
	 */
	@Test
	public void searchesFromTheCurrentModel() throws Exception {
		BayesNet net = new Diagram(Diagram.tree()).net;
		final ByteArrayOutputStream data = new ByteArrayOutputStream();
		// Cases over the leaves of Diagram.tree(); seed 7 makes every run sample the same data.
		SampleDataCmd.sample(net, new ArrayList<Variable>(net.getLeafVars()), 200, new Random(7))
				.save(new PrintWriter(data));
		// A leftover file that the command must remove from the output folder.
		File stale = folder.newFile("stale");

		final LtmEaCmd cmd = new LtmEaCmd(null);
		// The dialog field is private, so reflection plants the stub in it.
		Field dialog = LtmEaCmd.class.getDeclaredField("_dialog");
		dialog.setAccessible(true);
		dialog.set(cmd, new LtmEaSettingDialog(null) {
			public InputStream getDataStream() {
				return new ByteArrayInputStream(data.toByteArray());
			}

			public int getEvaluationParameter() {
				return 2;
			}

			public String getOutputDirectory() {
				return folder.getRoot().getPath();
			}
		});
		// A lambda cannot assign a local variable, so the result comes back through a one-slot
		// array.
		final boolean[] done = new boolean[1];
		// on the event thread, as the progress dialog must open before the search ends
		SwingUtilities.invokeAndWait(() -> done[0] = cmd.doInBackground());
		assertTrue(done[0]);
		assertFalse(stale.exists());
		assertTrue(new File(folder.getRoot(), "M.Final.bif").isFile());
	}
}
