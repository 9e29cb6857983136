package hk.zendeto.cse.lantern.ui;

import static org.junit.Assert.assertEquals;
import hk.zendeto.cse.lantern.Diagram;
import hk.zendeto.cse.lantern.commands.AnalysisCmd;

import java.lang.reflect.Field;

import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import org.junit.Test;

/**
 * Model Interpretation of {@link Diagram#yab()} as the menu opens it and a new analysis starts it.
 */
public class AnalysisFrameTest {
	@Test
	public void showsTheFirstLatent() throws Exception {
		new Diagram(Diagram.yab());
		AnalysisFrame.reset();
		new AnalysisCmd().doIt();
		AnalysisFrame frame = AnalysisFrame.getInstance();
		SwingUtilities.invokeAndWait(frame::enableAll);

		// a table per state of Y and a box per manifest
		assertEquals(2, ((JPanel) field(frame, "_ccpdTabPane")).getComponentCount());
		assertEquals(2, ((JPanel) field(frame, "_checkBoxPane")).getComponentCount());
		AnalysisFrame.reset();
	}

	private static Object field(AnalysisFrame frame, String name) throws Exception {
		Field field = AnalysisFrame.class.getDeclaredField(name);
		field.setAccessible(true);
		return field.get(frame);
	}
}
