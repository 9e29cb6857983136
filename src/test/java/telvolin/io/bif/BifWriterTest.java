package telvolin.io.bif;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Arrays;

import org.junit.Test;
import org.latlab.model.BayesNet;
import org.latlab.model.BeliefNode;

import telvolin.learner.geast.ModelWithScore;
import telvolin.model.DiscreteBeliefNode;
import telvolin.model.Gltm;
import telvolin.util.DiscreteVariable;
import telvolin.util.Variable;

public class BifWriterTest {
	/**
	 * A discrete model written here opens with the diagram's parser; written back from there, it
	 * reads here with the same structure and tables.
	 */
	@Test
	public void roundTripThroughTheDiagramBif() throws Exception {
		DiscreteVariable latent = new DiscreteVariable("潜变量", Arrays.asList("s0", "s1", "s2"));
		DiscreteVariable leaf = new DiscreteVariable("x \"one\"", Arrays.asList("no", "yes"));
		Gltm model = new Gltm();
		DiscreteBeliefNode root = model.addNode(latent);
		DiscreteBeliefNode child = model.addNode(leaf);
		model.addEdge(child, root);
		double[] rootCells = { 0.2, 0.3, 0.5 };
		double[] childCells = { 0.9, 0.1, 0.6, 0.4, 0.25, 0.75 };
		System.arraycopy(rootCells, 0, root.potential().getCells(), 0, 3);
		System.arraycopy(childCells, 0, child.potential().getCells(), 0, 6);

		ByteArrayOutputStream written = new ByteArrayOutputStream();
		BifWriter.write(written, ModelWithScore.create(model, 0, 0, 0));

		BayesNet network = new BayesNet();
		new org.latlab.io.bif.BifParser(new ByteArrayInputStream(written.toByteArray()), "UTF-8").parse(network);
		BeliefNode opened = network.getNodeByName(leaf.getName());
		org.latlab.util.Variable parent = network.getNodeByName(latent.getName()).getVariable();
		assertArrayEquals(childCells,
				opened.getCpt().getCells(Arrays.asList(parent, opened.getVariable())), 1e-12);

		ByteArrayOutputStream back = new ByteArrayOutputStream();
		new org.latlab.io.bif.BifWriter(back).write(network);
		Gltm read = new BifParser(new ByteArrayInputStream(back.toByteArray())).parse(new Gltm());

		DiscreteBeliefNode readRoot = (DiscreteBeliefNode) read.getRoot();
		assertEquals(latent.getName(), readRoot.getName());
		assertEquals(latent.getStates(), readRoot.getVariable().getStates());
		assertArrayEquals(rootCells, readRoot.potential().getCells(), 1e-12);
		Variable readLeaf = read.getLeafVariables().get(0);
		assertEquals(leaf.getName(), readLeaf.getName());
		assertArrayEquals(childCells, ((DiscreteBeliefNode) read.getNode(readLeaf)).potential().getCells(), 1e-12);
	}
}
