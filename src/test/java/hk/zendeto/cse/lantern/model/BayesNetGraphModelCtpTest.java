package hk.zendeto.cse.lantern.model;

import static org.junit.Assert.assertArrayEquals;
import hk.zendeto.cse.lantern.Diagram;

import org.junit.Test;
import org.latlab.model.BayesNet;
import org.latlab.reasoner.CliqueTreePropagation;
import org.latlab.util.Variable;

public class BayesNetGraphModelCtpTest {
	/**
	 * On {@link Diagram#yx()}, P(X = s1) = 0.27 + 0.14 = 0.41 and P(Y = s0 | X = s1) = 0.27 /
	 * 0.41. After the tables change in place and the model is refreshed, the posterior (as
	 * Display Posterior asks for it) follows the new tables.
	 */
	@Test
	public void posteriorWithAndWithoutEvidence() {
		BayesNet net = Diagram.yx();
		Variable x = net.getNodeByName("X").getVariable();
		Variable y = net.getNodeByName("Y").getVariable();
		BayesNetGraphModel model = new BayesNetGraphModel();
		model.refreshModel(net, false);
		CliqueTreePropagation ctp = model.getCtp();
		assertArrayEquals(new double[] { 0.59, 0.41 }, ctp.computeBelief(x).getCells(), 1e-9);

		ctp.setEvidence(new Variable[] { x }, new int[] { 1 });
		ctp.propagate();
		assertArrayEquals(new double[] { 0.27 / 0.41, 0.14 / 0.41 }, ctp.computeBelief(y)
				.getCells(), 1e-9);

		System.arraycopy(new double[] { 0.5, 0.5 }, 0, net.getNode(y).getCpt().getCells(), 0, 2);
		model.refreshModel(net, false);
		assertArrayEquals(new double[] { 0.45, 0.55 }, model.getCtp().computeBelief(x)
				.getCells(), 1e-9);
	}
}
