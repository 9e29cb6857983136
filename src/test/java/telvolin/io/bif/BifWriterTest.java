/*
 * Builds a two-node Gltm with a three-state latent root and a binary child and fills both tables.
 * It writes the model with BifWriter into memory and parses the bytes back with the latlab
 * BifParser into a BayesNet. The child's table, read in (parent, child) order, must match the
 * written cells, which shows that both sides agree on names and cell layout.
 */
package telvolin.io.bif;

import static org.junit.Assert.assertArrayEquals;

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

public class BifWriterTest {
	/**
	 * A discrete model written here opens with the diagram's parser with the same tables.
	 */
	@Test
	public void opensWithTheDiagramParser() throws Exception {
		// A non-ASCII name and a name with embedded quotes must both survive the round trip.
		DiscreteVariable latent = new DiscreteVariable("潜变量", Arrays.asList("s0", "s1", "s2"));
		DiscreteVariable leaf = new DiscreteVariable("x \"one\"", Arrays.asList("no", "yes"));
		Gltm model = new Gltm();
		DiscreteBeliefNode root = model.addNode(latent);
		DiscreteBeliefNode child = model.addNode(leaf);
		model.addEdge(child, root);
		double[] rootCells = { 0.2, 0.3, 0.5 };
		// Six cells, three root states times two child states, with each pair summing to 1.
		double[] childCells = { 0.9, 0.1, 0.6, 0.4, 0.25, 0.75 };
		System.arraycopy(rootCells, 0, root.potential().getCells(), 0, 3);
		System.arraycopy(childCells, 0, child.potential().getCells(), 0, 6);

		ByteArrayOutputStream written = new ByteArrayOutputStream();
		// The model is wrapped with zeros for the other three arguments.
		BifWriter.write(written, ModelWithScore.create(model, 0, 0, 0));

		BayesNet network = new BayesNet();
		// The parser decodes the bytes as UTF-8 so that the non-ASCII name matches.
		new org.latlab.io.bif.BifParser(new ByteArrayInputStream(written.toByteArray()), "UTF-8").parse(network);
		BeliefNode opened = network.getNodeByName(leaf.getName());
		org.latlab.util.Variable parent = network.getNodeByName(latent.getName()).getVariable();
		// Passing an explicit variable order makes the comparison independent of how the parser
		// orders the table's variables.
		assertArrayEquals(childCells,
				opened.getCpt().getCells(Arrays.asList(parent, opened.getVariable())), 1e-12);
	}
}
