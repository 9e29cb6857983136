/*
 * Runs LoadDotLayoutCmd on plain-format graph text and checks how node sizes and places in that
 * text become figure sizes and places. The command runs on its own thread because it waits on its
 * modal file chooser. Meanwhile the test thread polls the event thread to find that chooser,
 * select the file and approve it.
 */
package hk.zendeto.cse.lantern.commands;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import hk.zendeto.cse.lantern.Diagram;

import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.SwingUtilities;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.tigris.gef.presentation.Fig;

/**
 * Needs a display (xvfb): the file is picked in the command's own file chooser.
 */
public class LoadDotLayoutCmdTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private final Diagram tree = new Diagram(Diagram.tree());

	private Object load(String text) throws Exception {
		final File file = folder.newFile();
		Files.write(file.toPath(), text.getBytes("UTF-8"));
		FutureTask<Object> task = new FutureTask<Object>(new Callable<Object>() {
			public Object call() throws Exception {
				return new LoadDotLayoutCmd().doInBackground();
			}
		});
		new Thread(task).start();
		// approves the chooser (the one component of its dialog) once it shows
		for (int i = 0; !task.isDone() && i < 400; i++) {
			Thread.sleep(50);
			// The chooser is looked up and approved on the event thread, as Swing components
			// require.
			SwingUtilities.invokeAndWait(new Runnable() {
				public void run() {
					for (Window window : Window.getWindows()) {
						if (window.isShowing() && window instanceof JDialog) {
							JFileChooser chooser = (JFileChooser) ((JDialog) window)
									.getContentPane().getComponent(0);
							chooser.setSelectedFile(file);
							chooser.approveSelection();
						}
					}
				}
			});
		}
		// A failure inside doInBackground surfaces here wrapped in ExecutionException.
		return task.get(1, TimeUnit.SECONDS);
	}

	@Test
	public void placesTheNodesOfAPlainFile() throws Exception {
		// The command returns the diagram's layer, and the node "unknown", absent from the
		// diagram, does not stop the load.
		assertEquals(tree.layer(), load("graph 1 4 3\n"
				+ "node R 2 2.5 1 0.5 R solid ellipse black lightgrey\n"
				+ "node A 1 1.5 1.5 0.5 A solid ellipse black lightgrey\n"
				+ "node unknown 9 9 1 1 x solid ellipse black lightgrey\n"
				+ "edge R A 4 2 2.2 1.8 1.9 1.4 1.7 solid black\n" + "stop\n"));
		Fig r = tree.fig("R");
		Fig a = tree.fig("A");
		// Widths 1 and 1.5 become 40 and 60 pixels, and height 0.5 becomes 20.
		assertEquals(40, r.getWidth());
		assertEquals(60, a.getWidth());
		assertEquals(20, a.getHeight());
		// 45 pixels a unit, y upwards; the highest node is moved to the top
		assertEquals(45, a.getY() - r.getY());
		assertEquals(0, r.getY());
		// A at x 1 lies left of R at x 2.
		assertTrue(a.getX() < r.getX());

		try {
			// "high" is no number, so the load ends in a CmdException.
			load("graph 1 4 3\nnode R 2 high 1 0.5\n");
			fail();
		} catch (ExecutionException e) {
			assertTrue(e.getCause() instanceof CmdException);
		}
	}
}
