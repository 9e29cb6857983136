package telvolin.learner.geast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.Random;

import org.junit.Test;

import telvolin.data.MixedDataSet;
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
	 * Data from a latent class model: EM steps never lower the log-likelihood, and the estimate
	 * gets near the true parameters (up to a swap of the latent states).
	 */
	@Test
	public void recoversLatentClassModel() {
		double prior = 0.3;
		double[][] yes = { { 0.9, 0.8, 0.85, 0.2 }, { 0.1, 0.3, 0.25, 0.7 } };
		DiscreteVariable[] xs = { binary("a"), binary("b"), binary("c"), binary("d") };
		Random random = new Random(1);
		MixedDataSet sample = MixedDataSet.createEmpty(Arrays.<Variable>asList(xs), 4000);
		for (int i = 0; i < 4000; i++) {
			int y = random.nextDouble() < prior ? 0 : 1;
			double[] values = new double[xs.length];
			for (int j = 0; j < xs.length; j++) {
				values[j] = random.nextDouble() < yes[y][j] ? 1 : 0;
			}
			sample.add(1, values);
		}
		MixedDataSet data = sample.project(Arrays.<Variable>asList(xs));
		Gltm model = Gltm.constructLocalIndependenceModel(new LinkedHashSet<Variable>(Arrays.asList(xs)));

		EmFramework em = new FullEm(data, false, 1, 0, 0, 0);
		Estimation estimation = em.estimationFactory().createSimple(model, data, 0);
		em.generator().generate(estimation.updatedNodes());
		double previous = Double.NEGATIVE_INFINITY;
		for (int step = 0; step < 30; step++) {
			double current = estimation.step(em.constrainer());
			assertTrue(current >= previous - 1e-9);
			previous = current;
		}

		IModelWithScore result = new FullEm(data, true, 8, 300, 10, 1e-6).estimate(model);
		Gltm learned = result.model();
		DiscreteBeliefNode root = (DiscreteBeliefNode) learned.getRoot();
		double[] rootCells = root.potential().getCells();
		// The state whose "yes" probability of a is high plays the part of the true state 0.
		double[] aCells = learned.getNode(xs[0]).potential().getCells();
		int first = aCells[1] > aCells[3] ? 0 : 1;
		assertEquals(prior, rootCells[first], 0.04);
		for (int j = 0; j < xs.length; j++) {
			double[] cells = learned.getNode(xs[j]).potential().getCells();
			assertEquals(yes[0][j], cells[first * 2 + 1], 0.06);
			assertEquals(yes[1][j], cells[(1 - first) * 2 + 1], 0.06);
		}
		// The estimate fits the sample at least as well as the true parameters do.
		Gltm truth = model.clone();
		((DiscreteBeliefNode) truth.getRoot()).potential().getCells()[0] = prior;
		((DiscreteBeliefNode) truth.getRoot()).potential().getCells()[1] = 1 - prior;
		for (int j = 0; j < xs.length; j++) {
			double[] cells = truth.getNode(xs[j]).potential().getCells();
			for (int y = 0; y < 2; y++) {
				cells[y * 2] = 1 - yes[y][j];
				cells[y * 2 + 1] = yes[y][j];
			}
		}
		double trueLoglikelihood = new FullEm(data, true, 1, 0, 0, 0).estimate(truth).loglikelihood();
		assertTrue(result.loglikelihood() >= trueLoglikelihood - 1e-6);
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
			int y = random.nextDouble() < 0.4 ? 0 : 1;
			double xValue = random.nextDouble() < (y == 0 ? 0.2 : 0.8) ? 1 : 0;
			data.add(1, new double[] { xValue, means[y] + deviations[y] * random.nextGaussian() });
		}
		Gltm model = Gltm.constructLocalIndependenceModel(new LinkedHashSet<Variable>(Arrays.asList(x, z)));

		Gltm learned = new FullEm(data, false, 5, 300, 10, 1e-6).estimate(model).model();
		ContinuousBeliefNode node = learned.getNode(z);
		int low = node.getMean(0) < node.getMean(1) ? 0 : 1;
		assertEquals(0.4, ((DiscreteBeliefNode) learned.getRoot()).potential().getCells()[low], 0.04);
		for (int y = 0; y < 2; y++) {
			int state = y == 0 ? low : 1 - low;
			assertEquals(means[y], node.getMean(state), 0.2);
			assertEquals(deviations[y] * deviations[y], node.getVariance(state), 0.4);
		}
	}
}
