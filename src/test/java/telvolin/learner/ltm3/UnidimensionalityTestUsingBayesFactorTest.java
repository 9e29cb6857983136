package telvolin.learner.ltm3;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.junit.Test;

import telvolin.data.MixedDataSet;
import telvolin.learner.geast.GeastTest;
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
		MixedDataSet data = GeastTest.twoFactorData(variables, 800, agreement, 11);

		Context.Settings settings = new Context.Settings();
		settings.restarts = 8;
		settings.seed = 2;
		Context context = new Context(1, data, new Log(null, null), settings);
		UnidimensionalityTestUsingBayesFactor tester = new UnidimensionalityTestUsingBayesFactor(data,
				new LearnerFactory(context, 1, false), new LearnerFactory(context, 2, false), 3, null);
		return tester.test(new HashSet<Variable>(variables));
	}
}
