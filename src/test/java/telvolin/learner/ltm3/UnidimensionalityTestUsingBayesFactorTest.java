package telvolin.learner.ltm3;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Random;

import org.junit.Test;

import telvolin.data.MixedDataSet;
import telvolin.learner.geast.Log;
import telvolin.learner.geast.context.Context;
import telvolin.util.DiscreteVariable;
import telvolin.util.Variable;

public class UnidimensionalityTestUsingBayesFactorTest {
	/**
	 * Six variables of one latent factor are unidimensional; three of one factor and three of
	 * another (correlated) factor are not.
	 */
	@Test
	public void acceptsOneFactorAndRejectsTwo() {
		assertTrue(test(1.0).unidimensional());
		assertFalse(test(0.7).unidimensional());
	}

	/**
	 * @param agreement
	 *            how often the second factor equals the first
	 */
	private static UdTestResult test(double agreement) {
		List<Variable> variables = new ArrayList<Variable>();
		for (int i = 1; i <= 6; i++) {
			variables.add(new DiscreteVariable("X" + i, Arrays.asList("no", "yes")));
		}
		Random random = new Random(11);
		MixedDataSet sample = MixedDataSet.createEmpty(variables, 800);
		for (int i = 0; i < 800; i++) {
			int y1 = random.nextInt(2);
			int y2 = random.nextDouble() < agreement ? y1 : 1 - y1;
			double[] values = new double[6];
			for (int j = 0; j < 6; j++) {
				int parent = j < 3 ? y1 : y2;
				values[j] = random.nextDouble() < 0.85 ? parent : 1 - parent;
			}
			sample.add(1, values);
		}
		MixedDataSet data = sample.project(variables);

		Context.Settings settings = new Context.Settings();
		settings.restarts = 8;
		settings.seed = 2;
		Context context = new Context(1, data, new Log(null, null), settings);
		UnidimensionalityTestUsingBayesFactor tester = new UnidimensionalityTestUsingBayesFactor(data,
				new LearnerFactory(context, 1, false), new LearnerFactory(context, 2, false), 3, null);
		return tester.test(new HashSet<Variable>(variables));
	}
}
