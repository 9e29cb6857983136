package hk.zendeto.cse.lantern.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import hk.zendeto.cse.lantern.util.DataSetLoader;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.Random;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.latlab.learner.EmLearner;
import org.latlab.model.BayesNet;
import org.latlab.model.BeliefNode;
import org.latlab.model.LTM;
import org.latlab.util.DataSet;
import org.latlab.util.Function;
import org.latlab.util.ScoreCalculator;
import org.latlab.util.Variable;

/**
 * Learn Parameters and Model Evaluation, through the library calls their dialogs make.
 */
public class ParameterLearningAndEvaluationTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private static final double[] PRIOR = { 0.4, 0.6 };

	/**
	 * P(Xi = 1 | Y = 0) and P(Xi = 1 | Y = 1).
	 */
	private static final double[][] YES = { { 0.9, 0.8, 0.85, 0.75 }, { 0.1, 0.25, 0.2, 0.15 } };

	/**
	 * A latent class model Y -> X1..X4 with uniform tables.
	 */
	private static LTM model() {
		LTM model = new LTM();
		BeliefNode y = model.addNode(new Variable("Y", Arrays.asList("s0", "s1")));
		for (int i = 1; i <= 4; i++) {
			model.addEdge(model.addNode(new Variable("X" + i, Arrays.asList("0", "1"))), y);
		}
		return model;
	}

	/**
	 * EM, set up as the Learn Parameters dialog does, on 2000 cases sampled from the known model
	 * raises the log-likelihood over the uniform start and finds the known tables (up to the
	 * naming of the latent states).
	 */
	@Test
	public void emFindsTheSamplingModel() {
		LTM model = model();
		Variable[] manifests = new Variable[4];
		for (int i = 0; i < 4; i++) {
			manifests[i] = model.getNodeByName("X" + (i + 1)).getVariable();
		}
		DataSet data = new DataSet(manifests);
		Random random = new Random(11);
		for (int n = 0; n < 2000; n++) {
			int y = random.nextDouble() < PRIOR[0] ? 0 : 1;
			int[] states = new int[4];
			for (int i = 0; i < 4; i++) {
				states[i] = random.nextDouble() < YES[y][i] ? 1 : 0;
			}
			data.addDataCase(states, 1);
		}

		EmLearner learner = new EmLearner();
		learner.setLocalMaximaEscapeMethod("ChickeringHeckerman");
		learner.setMaxNumberOfSteps(256);
		learner.setNumberOfRestarts(20);
		learner.setReuseFlag(true);
		learner.setThreshold(0.01);
		LTM learned = (LTM) learner.em(model, data);

		assertEquals(4 * 2000 * Math.log(0.5), model.getLoglikelihood(data), 1e-6);
		assertTrue(learned.getLoglikelihood(data) > model.getLoglikelihood(data) + 500);

		Variable y = learned.getNodeByName("Y").getVariable();
		double[] prior = learned.getNode(y).getCpt().getCells();
		BeliefNode x1 = learned.getNodeByName("X1");
		// the learned state of Y in which X1 = 1 is likely stands for the known state 0
		int first = x1.getCpt().getCells(Arrays.asList(y, x1.getVariable()))[1] > 0.5 ? 0 : 1;
		assertEquals(PRIOR[0], prior[first], 0.05);
		for (int i = 0; i < 4; i++) {
			BeliefNode x = learned.getNodeByName("X" + (i + 1));
			double[] cells = x.getCpt().getCells(Arrays.asList(y, x.getVariable()));
			assertEquals(YES[0][i], cells[2 * first + 1], 0.05);
			assertEquals(YES[1][i], cells[2 * (1 - first) + 1], 0.05);
		}
	}

	/**
	 * Y -> X with P(Y) = (0.3, 0.7) and P(X = yes | Y) = (0.9, 0.2), so P(X = yes) = 0.41; on
	 * three cases of yes and one of no, with 3 free parameters, BIC = 3 ln 0.41 + ln 0.59 - 3/2 ln
	 * 4. The data come from a .csv file as the Model Evaluation dialog reads them.
	 */
	@Test
	public void bicOfAModelOnData() throws Exception {
		Variable yVar = new Variable("Y", Arrays.asList("a", "b"));
		Variable xVar = new Variable("X", Arrays.asList("no", "yes"));
		BayesNet net = new BayesNet();
		BeliefNode y = net.addNode(yVar);
		BeliefNode x = net.addNode(xVar);
		net.addEdge(x, y);
		System.arraycopy(new double[] { 0.3, 0.7 }, 0, y.getCpt().getCells(), 0, 2);
		Function cpt = Function.createFunction(Arrays.asList(yVar, xVar));
		System.arraycopy(new double[] { 0.1, 0.9, 0.8, 0.2 }, 0, cpt.getCells(), 0, 4);
		x.setCpt(cpt);

		File file = folder.newFile("x.csv");
		FileOutputStream output = new FileOutputStream(file);
		output.write("X\nyes\nno\nyes\nyes\n".getBytes("UTF-8"));
		output.close();
		DataSet data = new DataSet(DataSetLoader.convert(file.getPath())).synchronize(net);

		double expected = 3 * Math.log(0.41) + Math.log(0.59) - 1.5 * Math.log(4);
		assertEquals(expected, ScoreCalculator.computeScore(net, data, "BIC"), 1e-9);
	}
}
