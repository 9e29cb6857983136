package hk.zendeto.cse.lantern.commands;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import javax.swing.JFileChooser;
import javax.swing.SwingUtilities;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.tigris.gef.base.Layer;
import org.tigris.gef.presentation.Fig;

/**
 * Needs a display (xvfb): the file is picked in the command's own file chooser.
 */
public class LoadDotLayoutCmdTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private final SmallTree tree = new SmallTree();

	private Layer load(String text) throws Exception {
		File file = folder.newFile();
		Writer writer = new OutputStreamWriter(new FileOutputStream(file), "UTF-8");
		writer.write(text);
		writer.close();

		FutureTask<Layer> task = new FutureTask<Layer>(new Callable<Layer>() {
			public Layer call() throws Exception {
				return new LoadDotLayoutCmd().doInBackground();
			}
		});
		new Thread(task).start();
		final JFileChooser chooser = findChooser();
		final File chosen = file;
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				chooser.setSelectedFile(chosen);
				chooser.approveSelection();
			}
		});
		return task.get(20, TimeUnit.SECONDS);
	}

	private static JFileChooser findChooser() throws InterruptedException {
		for (int i = 0; i < 400; i++) {
			for (Window window : Window.getWindows()) {
				JFileChooser chooser = window.isShowing() ? find(window) : null;
				if (chooser != null) {
					return chooser;
				}
			}
			Thread.sleep(50);
		}
		throw new AssertionError("no file chooser shown");
	}

	private static JFileChooser find(Component c) {
		if (c instanceof JFileChooser) {
			return (JFileChooser) c;
		}
		if (c instanceof Container) {
			for (Component child : ((Container) c).getComponents()) {
				JFileChooser found = find(child);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	@Test
	public void placesTheNodesOfAPlainFile() throws Exception {
		Layer layer = load("graph 1 4 3\n"
				+ "node R 2 2.5 1 0.5 R solid ellipse black lightgrey\n"
				+ "node A 1 1.5 1.5 0.5 A solid ellipse black lightgrey\n"
				+ "node unknown 9 9 1 1 x solid ellipse black lightgrey\n"
				+ "edge R A 4 2 2.2 1.8 1.9 1.4 1.7 solid black\n"
				+ "stop\n");

		assertEquals(tree.layer(), layer);
		Fig r = tree.fig("R");
		Fig a = tree.fig("A");
		assertEquals(40, r.getWidth());
		assertEquals(60, a.getWidth());
		assertEquals(20, a.getHeight());
		// 45 pixels a unit, y upwards; the highest node is moved to the top
		assertEquals(45, a.getY() - r.getY());
		assertEquals(0, r.getY());
		assertTrue(a.getX() < r.getX());
	}

	@Test
	public void refusesABrokenFile() throws Exception {
		try {
			load("graph 1 4 3\nnode R 2 high 1 0.5\n");
			fail();
		} catch (ExecutionException e) {
			assertTrue(e.getCause() instanceof CmdException);
		}
	}
}
