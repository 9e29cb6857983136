/*
 * Builds a latent Y over a discrete X and a Gaussian Z by hand and scores two weighted rows with
 * FullEm. The test checks the dimension, the loglikelihood, and the AIC, BIC and ICL scores
 * against the same values computed directly in the test.
 */
package telvolin.learner.geast;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.junit.Test;

import telvolin.data.MixedDataSet;
import telvolin.model.ContinuousBeliefNode;
import telvolin.model.DiscreteBeliefNode;
import telvolin.model.Gltm;
import telvolin.util.DiscreteVariable;
import telvolin.util.SingularContinuousVariable;
import telvolin.util.Variable;

public class ModelWithScoreTest {
	/**
	 * The normal density, with the variance (not the deviation) as its third argument.
	 */
	private static double phi(double z, double mean, double variance) {
		return Math.exp(-(z - mean) * (z - mean) / (2 * variance)) / Math.sqrt(2 * Math.PI * variance);
	}

	/**
	 * Two-state entropy with the natural log. Both a and b must be positive: a zero gives 0 * log
	 * 0, which is NaN.
	 */
	private static double entropy(double a, double b) {
		return -(a * Math.log(a) + b * Math.log(b));
	}

	/**
	 * A latent Y over a discrete X and a Gaussian Z, scored on two weighted rows without changing
	 * the parameters (no EM step).
	 */
	@Test
	public void scoresAgainstHandComputedValues() {
		DiscreteVariable y = new DiscreteVariable("y", Arrays.asList("s0", "s1"));
		DiscreteVariable x = new DiscreteVariable("x", Arrays.asList("no", "yes"));
		SingularContinuousVariable z = new SingularContinuousVariable("z");
		Gltm model = new Gltm();
		DiscreteBeliefNode root = model.addNode(y);
		model.addEdge(model.addNode(x), root);
		ContinuousBeliefNode zNode = model.addNode(z);
		model.addEdge(zNode, root);
		root.potential().getCells()[0] = 0.4;
		root.potential().getCells()[1] = 0.6;
		// X's cells are laid out by Y's state first: P(no|s0) = 0.8, P(yes|s0) = 0.2, P(no|s1) =
		// 0.3, P(yes|s1) = 0.7, as used in joint0 and joint1.
		System.arraycopy(new double[] { 0.8, 0.2, 0.3, 0.7 }, 0, model.getNode(x).potential().getCells(), 0, 4);
		// Z's parameters are given per state of Y as mean and variance: N(0, 1) for s0 and N(2, 4)
		// for s1, matching the phi calls below.
		zNode.setParameters(0, 0, 1);
		zNode.setParameters(1, 2, 4);

		MixedDataSet data = MixedDataSet.createEmpty(Arrays.<Variable>asList(x, z), 2);
		// The row (x = no, z = 0.5) has weight 3, so it counts three times in every total below.
		data.add(3, new double[] { 0, 0.5 });
		data.add(1, new double[] { 1, 2.0 });

		IModelWithScore score = new FullEm(data, true, 1, 0, 0, 0).estimate(model);

		// P(y, x = no, z = 0.5) for each state of Y; their sum p0 is the row's likelihood.
		double[] joint0 = { 0.4 * 0.8 * phi(0.5, 0, 1), 0.6 * 0.3 * phi(0.5, 2, 4) };
		double[] joint1 = { 0.4 * 0.2 * phi(2.0, 0, 1), 0.6 * 0.7 * phi(2.0, 2, 4) };
		double p0 = joint0[0] + joint0[1];
		double p1 = joint1[0] + joint1[1];
		double loglikelihood = 3 * Math.log(p0) + Math.log(p1);
		// 1 (root) + 2 (x given y) + 4 (mean and variance of z per state of y)
		int dimension = 7;
		// BIC takes the total weight, 3 + 1 = 4, as the sample size in its log(N) penalty.
		double bic = loglikelihood - dimension * Math.log(4) / 2;
		// ICL subtracts from BIC the entropy of each row's posterior P(y | row), weighted like the
		// loglikelihood: 3 times for the first row and once for the second.
		double icl = bic - 3 * entropy(joint0[0] / p0, joint0[1] / p0) - entropy(joint1[0] / p1, joint1[1] / p1);

		assertEquals(dimension, score.model().computeDimension());
		assertEquals(loglikelihood, score.loglikelihood(), 1e-9);
		// AIC here is the loglikelihood minus the dimension, 7, with no factor of 2.
		assertEquals(loglikelihood - dimension, score.AicScore(), 1e-9);
		assertEquals(bic, score.BicScore(), 1e-9);
		assertEquals(icl, score.IclScore(), 1e-9);
	}
}
