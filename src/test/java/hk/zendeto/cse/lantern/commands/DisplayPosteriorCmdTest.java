/*
 * Selects X in Diagram.yx() and checks the belief DisplayPosteriorCmd computes for it, state s0
 * first, within 1e-9.
 */
package hk.zendeto.cse.lantern.commands;

import static org.junit.Assert.assertArrayEquals;
import hk.zendeto.cse.lantern.Diagram;

import org.junit.Test;

public class DisplayPosteriorCmdTest {
	/**
	 * On {@link Diagram#yx()}, P(X = s1) = 0.41.
	 */
	@Test
	public void beliefOfTheSelectedNode() {
		Diagram diagram = new Diagram(Diagram.yx());
		diagram.editor.getSelectionManager().addToSelection(diagram.fig("X"));
		assertArrayEquals(new double[] { 0.59, 0.41 }, new DisplayPosteriorCmd().doInBackground()
				.getCells(), 1e-9);
	}
}
