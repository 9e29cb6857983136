package hk.zendeto.cse.lantern.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static hk.zendeto.cse.lantern.Diagram.add;
import hk.zendeto.cse.lantern.Diagram;
import hk.zendeto.cse.lantern.util.DataSetLoader;

import java.io.File;
import java.nio.file.Files;
import java.util.Random;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.latlab.learner.EmLearner;
import org.latlab.model.BayesNet;
import org.latlab.model.LTM;
import org.latlab.util.DataSet;
import org.latlab.util.ScoreCalculator;
import org.latlab.util.Variable;

/**
 * Learn Parameters and Model Evaluation, through the library calls their dialogs make.
 */
public class ParameterLearningAndEvaluationTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * EM, set up as the Learn Parameters dialog does, starts from uniform tables of Y -> X0..X3
	 * and fits 2000 cases sampled from known tables at least as well as the known tables do.
	 */
	@Test
	public void emFitsTheSampledData() {
		double[] prior = { 0.4, 0.6 };
		double[][] yes = { { 0.9, 0.8, 0.85, 0.75 }, { 0.1, 0.25, 0.2, 0.15 } };
		LTM truth = new LTM();
		LTM model = new LTM();
		Variable y = add(truth, "Y", null, prior);
		model.addNode(y);
		Variable[] x = new Variable[4];
		for (int i = 0; i < 4; i++) {
			x[i] = add(truth, "X" + i, y, 1 - yes[0][i], yes[0][i], 1 - yes[1][i], yes[1][i]);
			model.addEdge(model.addNode(x[i]), model.getNode(y));
		}
		DataSet data = new DataSet(x);
		Random random = new Random(11);
		for (int n = 0; n < 2000; n++) {
			int s = random.nextDouble() < prior[0] ? 0 : 1;
			int[] states = new int[4];
			for (int i = 0; i < 4; i++) {
				states[i] = random.nextDouble() < yes[s][i] ? 1 : 0;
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
		assertTrue(learned.getLoglikelihood(data) > truth.getLoglikelihood(data));
	}

	/**
	 * On {@link Diagram#yx()} and three cases of X = s1 and one of s0, read from a .csv file as
	 * the Model Evaluation dialog reads them, with 3 free parameters, BIC = 3 ln 0.41 + ln 0.59 -
	 * 3/2 ln 4.
	 */
	@Test
	public void bicOfAModelOnData() throws Exception {
		BayesNet net = Diagram.yx();
		File file = folder.newFile("x.csv");
		Files.write(file.toPath(), "X\ns1\ns0\ns1\ns1\n".getBytes());
		DataSet data = new DataSet(DataSetLoader.convert(file.getPath())).synchronize(net);

		double expected = 3 * Math.log(0.41) + Math.log(0.59) - 1.5 * Math.log(4);
		assertEquals(expected, ScoreCalculator.computeScore(net, data, "BIC"), 1e-9);
	}
}
