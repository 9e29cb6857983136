/*
 * Samples 4000 cases of X and Y from Diagram.yx() with seed 7 and checks their weighted
 * frequencies against the marginals.
 */
package hk.zendeto.cse.lantern.commands;

import static org.junit.Assert.assertEquals;
import hk.zendeto.cse.lantern.Diagram;

import java.util.Arrays;
import java.util.Random;

import org.junit.Test;
import org.latlab.model.BayesNet;
import org.latlab.util.DataSet;
import org.latlab.util.Variable;

public class SampleDataCmdTest {
	/**
	 * The frequencies of 4000 cases sampled from {@link Diagram#yx()} come within 0.03 of the
	 * marginals P(Y = s0) = 0.3 and P(X = s1) = 0.41.
	 */
	@Test
	public void frequenciesFollowTheMarginals() {
		BayesNet net = Diagram.yx();
		Variable x = net.getNodeByName("X").getVariable();
		Variable y = net.getNodeByName("Y").getVariable();
		// Variables come in the order x, y, so state index 0 is X and index 1 is Y in each case.
		DataSet data = SampleDataCmd.sample(net, Arrays.asList(x, y), 4000, new Random(7));
		assertEquals(4000, data.getTotalWeight(), 0);
		double x1 = 0;
		double y0 = 0;
		for (DataSet.DataCase datum : data.getData()) {
			// Counts by case weight, not by row, so the sums are measured against the same 4000
			// total.
			x1 += datum.getStates()[0] == 1 ? datum.getWeight() : 0;
			y0 += datum.getStates()[1] == 0 ? datum.getWeight() : 0;
		}
		assertEquals(0.41, x1 / 4000, 0.03);
		assertEquals(0.3, y0 / 4000, 0.03);
	}
}
