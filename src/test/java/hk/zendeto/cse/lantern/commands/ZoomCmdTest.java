/*
 * Checks that running a zoom-out command twice on a newly built tree diagram leaves that diagram's
 * editor at scale 0.25.
 */
package hk.zendeto.cse.lantern.commands;

import static org.junit.Assert.assertEquals;
import hk.zendeto.cse.lantern.Diagram;

import org.junit.Test;

public class ZoomCmdTest {
	@Test
	public void zoomingOutTwiceHalvesTheScaleTwice() {
		Diagram diagram = new Diagram(Diagram.tree());
		ZoomCmd out = new ZoomCmd(ZoomCmd.Kind.OUT);
		out.doIt();
		out.doIt();
		assertEquals(0.25, diagram.editor.getScale(), 0);
	}
}
