/*
 * Runs EM on two small cases. The first draws data from a binary latent with known parameters and
 * fits a model over one binary leaf and one Gaussian leaf. The second gathers binomial sufficient
 * statistics from two observations and builds a new potential from them. The first test pairs
 * latent states with true states by their estimated means, because the fitted model may number the
 * states either way.
 */
package telvolin.learner.geast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.Random;

import org.junit.Test;

import telvolin.data.MixedDataSet;
import telvolin.model.CBinomialPotential;
import telvolin.model.ContinuousBeliefNode;
import telvolin.model.DiscreteBeliefNode;
import telvolin.model.Gltm;
import telvolin.util.DiscreteVariable;
import telvolin.util.SingularContinuousVariable;
import telvolin.util.Variable;

public class FullEmTest {
	private static DiscreteVariable binary(String name) {
		return new DiscreteVariable(name, Arrays.asList("no", "yes"));
	}

	/**
	 * A Gaussian leaf under a binary latent variable: its mean and variance are estimated for
	 * each latent state.
	 */
	@Test
	public void estimatesGaussianPerLatentState() {
		double[] means = { 0, 5 };
		double[] deviations = { 1, 2 };
		DiscreteVariable x = binary("x");
		SingularContinuousVariable z = new SingularContinuousVariable("z");
		Random random = new Random(2);
		MixedDataSet data = MixedDataSet.createEmpty(Arrays.<Variable>asList(x, z), 3000);
		for (int i = 0; i < 3000; i++) {
			// Y is 0 with probability 0.4, so the root cell of the state matched to y = 0 should
			// come out near 0.4.
			int y = random.nextDouble() < 0.4 ? 0 : 1;
			// X is yes with probability 0.2 when y = 0 and 0.8 when y = 1, so X also carries
			// information about Y.
			double xValue = random.nextDouble() < (y == 0 ? 0.2 : 0.8) ? 1 : 0;
			// Z is drawn from N(means[y], deviations[y]^2), so y = 1 gives mean 5 and variance 4.
			data.add(1, new double[] { xValue, means[y] + deviations[y] * random.nextGaussian() });
		}
		Gltm model = Gltm.constructLocalIndependenceModel(new LinkedHashSet<Variable>(Arrays.asList(x, z)));

		Gltm learned = new FullEm(data, false, 5, 300, 10, 1e-6).estimate(model).model();
		ContinuousBeliefNode node = learned.getNode(z);
		// The state with the smaller estimated mean is taken as the one for y = 0 (true mean 0),
		// and the other state as the one for y = 1.
		int low = node.getMean(0) < node.getMean(1) ? 0 : 1;
		assertEquals(0.4, ((DiscreteBeliefNode) learned.getRoot()).potential().getCells()[low], 0.04);
		for (int y = 0; y < 2; y++) {
			int state = y == 0 ? low : 1 - low;
			assertEquals(means[y], node.getMean(state), 0.2);
			// The check is against the variance, the square of the deviation: 1 for y = 0 and 4
			// for y = 1, each within 0.4.
			assertEquals(deviations[y] * deviations[y], node.getVariance(state), 0.4);
		}
	}

	/**
	 * Two binomial observations, each likely under one parent state: each state's estimate
	 * follows the observation it explains, so a new 9 of 10 points to state 1.
	 */
	@Test
	public void binomialStatisticsEstimatePerParentState() {
		DiscreteVariable parent = binary("p");
		CBinomialPotential potential = new CBinomialPotential(parent, new double[] { 0.2, 0.8 });
		CBinomialCliqueSufficientStatistics statistics = new CBinomialCliqueSufficientStatistics(2, 0);
		statistics.reset();
		// The potential is observed at 1 of 10 and then at 9 of 10. Each observation is added with
		// weight 1, so each parent state's estimate can follow the observation it explains.
		potential.observe(10, 1);
		statistics.add(potential, 1);
		potential.observe(10, 9);
		statistics.add(potential, 1);

		CBinomialPotential estimate = statistics.computePotential(parent);
		estimate.observe(10, 9);
		assertTrue(estimate.weight(1) > 0.9);
	}
}
