/*
 * Fits a latent tree to 55 weighted cases with local EM. The tree has root y and binary children
 * x0, x1 and x2, and y and x0 are named as nodes not to update. Their tables must come out
 * unchanged, while x1's table moves.
 */
package hk.zendeto.cse.lantern.tools;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static hk.zendeto.cse.lantern.Diagram.add;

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
		// y has no parent and the cells 0.3, 0.7.
		Variable y = add(model, "y", null, 0.3, 0.7);
		DataSet data = new DataSet(new Variable[] { add(model, "x0", y), add(model, "x1", y),
				add(model, "x2", y) });
		data.addDataCase(new int[] { 0, 0, 0 }, 30);
		data.addDataCase(new int[] { 1, 1, 1 }, 20);
		data.addDataCase(new int[] { 0, 1, 1 }, 5);

		LocalSpecifiedEmLearner learner = new LocalSpecifiedEmLearner();
		learner.setNumberOfRestarts(3);
		learner.setMaxNumberOfSteps(20);
		learner.setReuseFlag(false);
		learner.setDontUpdateNodes(new HashSet<String>(Arrays.asList("y", "x0")));
		// The assertFalse below only holds if em returns a network that is separate from model.
		BayesNet learned = learner.em(model, data);

		for (String name : new String[] { "y", "x0" }) {
			assertArrayEquals(model.getNodeByName(name).getCpt().getCells(), learned
					.getNodeByName(name).getCpt().getCells(), 0);
		}
		// x1 is free to update, so its fitted table is expected to differ from the starting one.
		assertFalse(Arrays.equals(model.getNodeByName("x1").getCpt().getCells(), learned
				.getNodeByName("x1").getCpt().getCells()));
	}
}
