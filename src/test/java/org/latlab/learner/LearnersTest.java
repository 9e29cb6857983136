package org.latlab.learner;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.Arrays;
import java.util.Random;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.latlab.model.BayesNet;
import org.latlab.model.BeliefNode;
import org.latlab.model.LTM;
import org.latlab.reasoner.CliqueTreePropagation;
import org.latlab.util.DataSet;
import org.latlab.util.Function;
import org.latlab.util.Variable;

import telvolin.graph.AbstractNode;

public class LearnersTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private final Variable[] x = new Variable[4];

	public LearnersTest() {
		for (int i = 0; i < x.length; i++) {
			x[i] = new Variable("x" + i, Arrays.asList("no", "yes"));
		}
	}

	/**
	 * 400 cases of a two-state class y, each x equal to y with probability 0.9; with coupled, x3
	 * copies x2 instead (with probability 0.95).
	 */
	private DataSet sample(boolean coupled) {
		Random random = new Random(7);
		DataSet data = new DataSet(x);
		for (int n = 0; n < 400; n++) {
			int y = random.nextInt(2);
			int[] states = new int[x.length];
			for (int i = 0; i < x.length; i++) {
				int source = coupled && i == 3 ? states[2] : y;
				double keep = coupled && i == 3 ? 0.95 : 0.9;
				states[i] = random.nextDouble() < keep ? source : 1 - source;
			}
			data.addDataCase(states, 1);
		}
		return data;
	}

	private LTM latentClassModel(Variable y) {
		LTM model = new LTM();
		BeliefNode root = model.addNode(y);
		for (Variable manifest : x) {
			model.addEdge(model.addNode(manifest), root);
		}
		return model;
	}

	@Test
	public void latentClassModelRecoversTwoStates() throws Exception {
		LCMlearner learner = new LCMlearner();
		learner.setEMSettings(5, 50, 0.01);
		learner.setOutputDir(folder.getRoot().getPath());
		LTM model = learner.search(sample(false));

		assertEquals(2, model.getRoot().getVariable().getCardinality());
		assertEquals(4, model.getRoot().getChildren().size());
		assertTrue(new File(learner.getFinalModelFile()).isFile());
	}

	@Test
	public void addEdgeFindsTheMissingDependency() throws Exception {
		LtmEaLearner learner = new LtmEaLearner();
		learner.setInitialModel(latentClassModel(new Variable("y", Arrays.asList("a", "b"))));
		learner.setData(sample(true));
		learner.setSearchFrontWidth(2);
		learner.setOutputDirectory(folder.getRoot().getPath());
		BayesNet model = learner.learn();

		assertNotNull(model.getNode("x2").getEdge(model.getNode("x3")));
		assertEquals(5, model.getNumberOfEdges());
		assertTrue(new File(learner.getFinalModelFile()).isFile());
	}

	@Test
	public void reorderingStatesIsStable() {
		Variable y = new Variable("y", Arrays.asList("state0", "state1", "state2"));
		LTM model = latentClassModel(y);
		model.getNode(y).getCpt().getCells()[0] = 0.2;
		model.getNode(y).getCpt().getCells()[1] = 0.5;
		model.getNode(y).getCpt().getCells()[2] = 0.3;
		// P(x0 = no | y) = 0.5, 0.1, 0.8
		Function x0 = Function.createFunction(Arrays.asList(x[0], y));
		System.arraycopy(new double[] { 0.5, 0.1, 0.8, 0.5, 0.9, 0.2 }, 0, x0.getCells(), 0, 6);
		model.getNode(x[0]).setCpt(x0);

		BayesNet once = PostEastAdjust.reorderStates(model);
		BayesNet twice = PostEastAdjust.reorderStates(once);

		Variable reordered = once.getNodeByName("y").getVariable();
		assertEquals(Arrays.asList("state0", "state1", "state2"), reordered.getStates());
		assertArrayEquals(new double[] { 0.5, 0.3, 0.2 }, prior(once, reordered), 1e-9);
		assertArrayEquals(new double[] { 0.1, 0.8, 0.5, 0.9, 0.2, 0.5 }, once.getNode(x[0])
				.getCpt().getCells(Arrays.asList(x[0], reordered)), 1e-9);
		assertArrayEquals(prior(model, x[0]), prior(once, x[0]), 1e-9);
		for (AbstractNode node : once.getNodes()) {
			assertArrayEquals(((BeliefNode) node).getCpt().getCells(), twice
					.getNodeByName(node.getName()).getCpt().getCells(), 0);
		}
		assertEquals(0.2, prior(model, y)[0], 1e-9);
	}

	private static double[] prior(BayesNet model, Variable variable) {
		CliqueTreePropagation ctp = new CliqueTreePropagation(model);
		ctp.propagate();
		return ctp.computeBelief(variable).getCells();
	}
}
