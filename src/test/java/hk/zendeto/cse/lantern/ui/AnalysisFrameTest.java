package hk.zendeto.cse.lantern.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import hk.zendeto.cse.lantern.Diagram;
import hk.zendeto.cse.lantern.commands.AnalysisCmd;

import java.awt.Window;
import java.lang.reflect.Field;

import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import org.junit.Test;
import org.latlab.analysis.AnalysisEngine;

/**
 * Model Interpretation of {@link Diagram#yab()} as the menu opens it and a new analysis starts it.
 */
public class AnalysisFrameTest {
	@Test
	public void showsTheFirstLatent() throws Exception {
		new Diagram(Diagram.yab());
		AnalysisFrame frame = open();
		SwingUtilities.invokeAndWait(frame::enableAll);

		// a table per state of Y and a box per manifest
		assertEquals(2, ((JPanel) field(frame, "_ccpdTabPane")).getComponentCount());
		assertEquals(2, ((JPanel) field(frame, "_checkBoxPane")).getComponentCount());
		AnalysisFrame.reset();
	}

	@Test
	public void cancellingTheFirstAnalysisKeepsTheListWorking() throws Exception {
		Diagram diagram = new Diagram(Diagram.yab());
		AnalysisFrame frame = open();
		Field computing = AnalysisEngine.class.getDeclaredField("computing");
		computing.setAccessible(true);
		// the analysis waits for the engine while the user presses Cancel
		synchronized (computing.get(diagram.model.getAnalysisEngine())) {
			SwingUtilities.invokeLater(frame::enableAll);
			assertTrue(closeDialog(true));
		}

		JList list = (JList) field(frame, "_latentList");
		SwingUtilities.invokeAndWait(() -> list.setSelectedIndex(0));
		assertEquals(2, ((JPanel) field(frame, "_ccpdTabPane")).getComponentCount());
		AnalysisFrame.reset();
	}

	@Test
	public void aFailedAnalysisIsShownAndTheLastSelectionKept() throws Exception {
		new Diagram(Diagram.yab());
		AnalysisFrame frame = open();
		SwingUtilities.invokeAndWait(frame::enableAll);

		// deselecting the only latent starts an analysis of none, which fails
		JList list = (JList) field(frame, "_latentList");
		SwingUtilities.invokeLater(list::clearSelection);
		assertTrue(closeDialog(false));
		SwingUtilities.invokeAndWait(() -> { });
		assertEquals(0, list.getSelectedIndex());
		AnalysisFrame.reset();
	}

	/**
	 * Opens the interpretation window on the current diagram as the menu does.
	 */
	private static AnalysisFrame open() {
		AnalysisFrame.reset();
		new AnalysisCmd().doIt();
		return AnalysisFrame.getInstance();
	}

	/**
	 * Waits for the progress dialog, or else for another dialog (the error), and closes it.
	 */
	private static boolean closeDialog(boolean progress) throws Exception {
		boolean[] closed = { false };
		for (int i = 0; !closed[0] && i < 100; i++) {
			Thread.sleep(50);
			SwingUtilities.invokeAndWait(() -> {
				for (Window window : Window.getWindows()) {
					if (window.isShowing() && window instanceof JDialog
							&& window instanceof AnalysisProgressDialog == progress) {
						window.dispose();
						closed[0] = true;
					}
				}
			});
		}
		// the close is handled (a cancel, for the progress dialog) before this returns
		SwingUtilities.invokeAndWait(() -> { });
		return closed[0];
	}

	private static Object field(AnalysisFrame frame, String name) throws Exception {
		Field field = AnalysisFrame.class.getDeclaredField(name);
		field.setAccessible(true);
		return field.get(frame);
	}
}
