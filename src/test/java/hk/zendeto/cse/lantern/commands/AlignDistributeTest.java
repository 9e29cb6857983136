/*
 * Checks the align and distribute commands on three figs in a fresh diagram. JUnit runs the
 * constructor anew for each test: it adds the figs with known bounds and selects all three. Each
 * test then runs commands built without an editor and checks where the figs end up.
 */
package hk.zendeto.cse.lantern.commands;

import static org.junit.Assert.assertEquals;
import hk.zendeto.cse.lantern.Diagram;

import org.junit.Test;
import org.latlab.model.BayesNet;
import org.tigris.gef.base.AlignAction;
import org.tigris.gef.base.SelectionManager;
import org.tigris.gef.presentation.Fig;

public class AlignDistributeTest {
	private final Diagram diagram = new Diagram(new BayesNet());
	private final Fig[] figs = { new Fig(), new Fig(), new Fig() };

	public AlignDistributeTest() {
		SelectionManager sm = diagram.editor.getSelectionManager();
		sm.deselectAll();
		// listed out of order on purpose: the commands sort by place
		int[][] bounds = { { 50, 100, 40, 20 }, { 10, 0, 20, 20 }, { 30, 10, 30, 20 } };
		for (int i = 0; i < figs.length; i++) {
			diagram.layer().add(figs[i]);
			figs[i].setBounds(bounds[i][0], bounds[i][1], bounds[i][2], bounds[i][3]);
			sm.addToSelection(figs[i]);
		}
	}

	@Test
	public void alignsToTheCommonBounds() {
		// The rightmost edge is 50 + 40 = 90, so each x becomes 90 minus its width: 50, 70 and 60.
		new AlignCmd(AlignAction.ALIGN_RIGHTS).actionPerformed(null);
		assertEquals(50, figs[0].getX());
		assertEquals(70, figs[1].getX());
		assertEquals(60, figs[2].getX());
		new AlignCmd(AlignAction.ALIGN_TOPS).actionPerformed(null);
		assertEquals(0, figs[0].getY() + figs[1].getY() + figs[2].getY());
	}

	@Test
	public void distributesSpacingAndCenters() {
		// lefts 10..90 hold widths 90 in 80: the gaps are -5
		new DistributeCmd(0).actionPerformed(null);
		// Sorted by left, fig 1 stays at 10, fig 2 follows at 10 + 20 - 5 = 25, and fig 0 at 25 +
		// 30 - 5 = 50.
		assertEquals(10, figs[1].getX());
		assertEquals(25, figs[2].getX());
		assertEquals(50, figs[0].getX());
		// vertical centers 10 and 110 stay, the middle one goes half way
		new DistributeCmd(5).actionPerformed(null);
		assertEquals(10, figs[1].getCenter().y);
		assertEquals(60, figs[2].getCenter().y);
		assertEquals(110, figs[0].getCenter().y);
	}

	@Test
	public void distributeWithoutSelectionMovesNothing() {
		// Clears the selection the constructor made, so fig 0 must keep its top of 100.
		diagram.editor.getSelectionManager().deselectAll();
		new DistributeCmd(4).actionPerformed(null);
		assertEquals(100, figs[0].getY());
	}
}
