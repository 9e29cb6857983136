package hk.zendeto.cse.lantern.model;

import static org.junit.Assert.assertArrayEquals;

import java.util.Arrays;

import org.junit.Test;
import org.latlab.model.BayesNet;
import org.latlab.model.BeliefNode;
import org.latlab.reasoner.CliqueTreePropagation;
import org.latlab.util.Function;
import org.latlab.util.Variable;

public class BayesNetGraphModelCtpTest {
	/**
	 * Y -> X with P(Y) = (0.3, 0.7), P(X = yes | Y) = (0.9, 0.2): P(X = yes) = 0.27 + 0.14 = 0.41
	 * and P(Y = a | X = yes) = 0.27 / 0.41. After the tables change in place and the model is
	 * refreshed, the posterior (as Display Posterior asks for it) follows the new tables.
	 */
	@Test
	public void posteriorWithAndWithoutEvidence() {
		Variable y = new Variable("Y", Arrays.asList("a", "b"));
		Variable x = new Variable("X", Arrays.asList("no", "yes"));
		BayesNet net = new BayesNet();
		BeliefNode yNode = net.addNode(y);
		BeliefNode xNode = net.addNode(x);
		net.addEdge(xNode, yNode);
		System.arraycopy(new double[] { 0.3, 0.7 }, 0, yNode.getCpt().getCells(), 0, 2);
		Function cpt = Function.createFunction(Arrays.asList(y, x));
		System.arraycopy(new double[] { 0.1, 0.9, 0.8, 0.2 }, 0, cpt.getCells(), 0, 4);
		xNode.setCpt(cpt);

		BayesNetGraphModel model = new BayesNetGraphModel();
		model.refreshModel(net, false);
		CliqueTreePropagation ctp = model.getCtp();
		assertArrayEquals(new double[] { 0.59, 0.41 }, ctp.computeBelief(x).getCells(), 1e-9);

		ctp.setEvidence(new Variable[] { x }, new int[] { 1 });
		ctp.propagate();
		assertArrayEquals(new double[] { 0.27 / 0.41, 0.14 / 0.41 }, ctp.computeBelief(y)
				.getCells(), 1e-9);

		System.arraycopy(new double[] { 0.5, 0.5 }, 0, yNode.getCpt().getCells(), 0, 2);
		model.refreshModel(net, false);
		assertArrayEquals(new double[] { 0.45, 0.55 }, model.getCtp().computeBelief(x)
				.getCells(), 1e-9);
	}
}
