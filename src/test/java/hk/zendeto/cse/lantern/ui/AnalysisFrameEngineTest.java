package hk.zendeto.cse.lantern.ui;

import static org.junit.Assert.assertEquals;
import static hk.zendeto.cse.lantern.Diagram.add;
import hk.zendeto.cse.lantern.model.BayesNetGraphModel;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.latlab.analysis.AnalysisEngine;
import org.latlab.analysis.AnalysisResult;
import org.latlab.model.BayesNet;
import org.latlab.util.Function;
import org.latlab.util.Variable;

/**
 * The model's analysis engine used as the analysis window uses it, on a latent Y (uniform, two
 * states) with three binary leaves that copy Y with errors 0.1, 0.2 and 0.4.
 */
public class AnalysisFrameEngineTest {
	private BayesNet net;
	private AnalysisEngine engine;
	private Variable y, x1, x2, x3;
	private List<Variable> latents;

	@Before
	public void setUp() {
		BayesNetGraphModel model = new BayesNetGraphModel();
		net = model.getNetwork();
		y = add(net, "Y", null, 0.5, 0.5);
		x1 = add(net, "X1", y, 0.9, 0.1, 0.1, 0.9);
		x2 = add(net, "X2", y, 0.8, 0.2, 0.2, 0.8);
		x3 = add(net, "X3", y, 0.6, 0.4, 0.4, 0.6);
		latents = Arrays.asList(y);
		engine = model.getAnalysisEngine();
		engine.setMaxCmiPercent(0.95);
		engine.setSampleSize(1000);
		engine.initialize(true);
		engine.analyze(latents);
	}

	/**
	 * Binary entropy in nats.
	 */
	private static double h(double p) {
		return -p * Math.log(p) - (1 - p) * Math.log(1 - p);
	}

	@Test
	public void cmiSequenceAndThreshold() {
		engine.computeCmiSeq(latents, 1.0);
		AnalysisResult result = engine.getAnalysisResult(latents);
		assertEquals(Arrays.asList(x1, x2, x3), result.getSelectedManifests());
		List<Double> pmi = result.getSelectedPmiSeq();
		assertEquals(Math.log(2) - h(0.9), pmi.get(0), 1e-9);
		assertEquals(Math.log(2) - h(0.8), pmi.get(1), 1e-9);
		// x1 = x2 has probability 0.74 and P(Y = x1 | x1 = x2) = 0.72 / 0.74; otherwise
		// P(Y = x1) = 0.18 / 0.26.
		double cmi12 = Math.log(2) - 0.74 * h(0.72 / 0.74) - 0.26 * h(0.18 / 0.26);
		List<Double> cmi = result.getSelectedCmiSeq();
		assertEquals(pmi.get(0), cmi.get(0), 1e-9);
		assertEquals(cmi12, cmi.get(1), 1e-9);
		double tmi = result.getTmi();
		assertEquals(cmi.get(2), tmi, 0);

		// the selection stops where the threshold is reached
		engine.computeCmiSeq(latents, cmi.get(0) / tmi);
		assertEquals(Arrays.asList(x1), result.getSelectedManifests());
		engine.computeCmiSeq(latents, (cmi.get(0) + cmi.get(1)) / 2 / tmi);
		assertEquals(Arrays.asList(x1, x2), result.getSelectedManifests());

		// ticked by hand: the reached share becomes the threshold
		engine.computeCmiSeq(latents, Arrays.asList(x1, x3));
		assertEquals(Arrays.asList(x1, x3), result.getSelectedManifests());
		double cmi13 = result.getSelectedCmiSeq().get(1);
		assertEquals(cmi13 / tmi, result.getSelectedMaxCmiPercent(), 1e-12);
	}

	@Test
	public void ccpdsSumToOnePerState() {
		Variable z = add(net, "Z", y, 0.7, 0.3, 0.2, 0.8);
		add(net, "X4", z, 0.9, 0.1, 0.3, 0.7);
		engine.initialize(false);
		engine.analyze(Arrays.asList(z, y));
		// stored under the set of latents
		AnalysisResult result = engine.getAnalysisResult(new HashSet<Variable>(Arrays.asList(y, z)));
		assertEquals(4, result.getLatentCardinality());
		assertEquals(1, result.getPrior().getCells()[0] + result.getPrior().getCells()[1]
				+ result.getPrior().getCells()[2] + result.getPrior().getCells()[3], 1e-9);
		for (int state = 0; state < 4; state++) {
			for (Function ccpd : result.getSelectedCcpds(state)) {
				assertEquals(1, ccpd.getCells()[0] + ccpd.getCells()[1], 1e-9);
			}
		}
	}
}
