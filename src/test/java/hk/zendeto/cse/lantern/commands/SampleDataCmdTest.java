package hk.zendeto.cse.lantern.commands;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.Random;

import org.junit.Test;
import org.latlab.model.BayesNet;
import org.latlab.model.BeliefNode;
import org.latlab.util.DataSet;
import org.latlab.util.Function;
import org.latlab.util.Variable;

public class SampleDataCmdTest {
	/**
	 * A -> B with P(A) = (0.3, 0.7) and P(B = b0 | A) = (0.9, 0.2): P(B = b0) = 0.41. The
	 * sampled frequencies of 4000 cases come within 0.03 of the marginals.
	 */
	@Test
	public void frequenciesFollowTheMarginals() {
		Variable a = new Variable("A", Arrays.asList("a0", "a1"));
		Variable b = new Variable("B", Arrays.asList("b0", "b1"));
		BayesNet net = new BayesNet();
		BeliefNode bNode = net.addNode(b);
		BeliefNode aNode = net.addNode(a);
		net.addEdge(bNode, aNode);
		aNode.getCpt().getCells()[0] = 0.3;
		aNode.getCpt().getCells()[1] = 0.7;
		Function cpt = Function.createFunction(Arrays.asList(b, a));
		System.arraycopy(new double[] { 0.9, 0.2, 0.1, 0.8 }, 0, cpt.getCells(), 0, 4);
		bNode.setCpt(cpt);

		DataSet data = SampleDataCmd.sample(net, Arrays.asList(b, a), 4000, new Random(7));
		assertEquals(4000, data.getTotalWeight(), 0);
		double a0 = 0;
		double b0 = 0;
		for (DataSet.DataCase datum : data.getData()) {
			a0 += datum.getStates()[0] == 0 ? datum.getWeight() : 0;
			b0 += datum.getStates()[1] == 0 ? datum.getWeight() : 0;
		}
		assertEquals(0.3, a0 / 4000, 0.03);
		assertEquals(0.41, b0 / 4000, 0.03);

		DataSet onlyB = SampleDataCmd.sample(net, Arrays.asList(b), 10, new Random(7));
		assertEquals("[B]", Arrays.toString(onlyB.getVariables()));
	}
}
