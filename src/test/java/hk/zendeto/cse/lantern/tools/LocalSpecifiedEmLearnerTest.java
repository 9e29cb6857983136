package hk.zendeto.cse.lantern.tools;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;

import java.util.Arrays;
import java.util.HashSet;

import org.junit.Test;
import org.latlab.model.BayesNet;
import org.latlab.model.LTM;
import org.latlab.util.DataSet;
import org.latlab.util.Variable;

public class LocalSpecifiedEmLearnerTest {

	@Test
	public void keepsTheTablesOfTheNamedNodes() {
		LTM model = new LTM();
		Variable[] x = new Variable[3];
		model.addNode(new Variable("y", Arrays.asList("a", "b")));
		for (int i = 0; i < x.length; i++) {
			x[i] = new Variable("x" + i, Arrays.asList("no", "yes"));
			model.addEdge(model.addNode(x[i]), model.getNodeByName("y"));
		}
		System.arraycopy(new double[] { 0.3, 0.7 }, 0, model.getNodeByName("y").getCpt()
				.getCells(), 0, 2);

		DataSet data = new DataSet(x);
		data.addDataCase(new int[] { 0, 0, 0 }, 30);
		data.addDataCase(new int[] { 1, 1, 1 }, 20);
		data.addDataCase(new int[] { 0, 1, 1 }, 5);

		LocalSpecifiedEmLearner learner = new LocalSpecifiedEmLearner();
		learner.setNumberOfRestarts(3);
		learner.setMaxNumberOfSteps(20);
		learner.setReuseFlag(false);
		learner.setDontUpdateNodes(new HashSet<String>(Arrays.asList("y", "x0")));
		BayesNet learned = learner.em(model, data);

		for (String name : new String[] { "y", "x0" }) {
			assertArrayEquals(model.getNodeByName(name).getCpt().getCells(), learned
					.getNodeByName(name).getCpt().getCells(), 0);
		}
		assertFalse(Arrays.equals(model.getNodeByName("x1").getCpt().getCells(), learned
				.getNodeByName("x1").getCpt().getCells()));
	}
}
