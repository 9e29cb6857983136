/*
 * Builds an ExperimentSetup from an in-memory ARFF data set and a BIF model, then checks the
 * parsed data and how they bind to the model. The ARFF holds a discrete attribute, a numeric
 * attribute whose quoted name contains a space, and a class attribute. The BIF gives a binary
 * latent h with one discrete child and one continuous child, which match the first two attributes.
 */
package telvolin.learner.geast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.io.ByteArrayInputStream;

import org.junit.Test;

import telvolin.model.ContinuousBeliefNode;
import telvolin.model.DiscreteBeliefNode;
import telvolin.util.ContinuousVariable;
import telvolin.util.DiscreteVariable;

public class ExperimentSetupTest {
	private static final String ARFF = "% a small mixed data set\n"
			+ "@relation tiny\n"
			+ "@attribute a {x, y}\n"
			+ "@attribute 'z value' numeric\n"
			+ "@attribute class {c1,c2}\n"
			+ "@data\n"
			+ "x, 1.5, c1\n"
			+ "y, ?, c2\n"
			+ "'y', -0.25, c2\n";

	private static final String BIF = "network \"tiny\" { }\n"
			+ "variable \"h\" { type discrete[2] { \"s0\" \"s1\" }; }\n"
			+ "variable \"a\" { type discrete[2] { \"x\" \"y\" }; }\n"
			+ "variable \"z value\" { type continuous; }\n"
			+ "probability ( \"h\" ) { table 0.3 0.7; }\n"
			+ "probability ( \"a\" \"h\" ) { ( \"s1\" ) 0.1 0.9; ( \"s0\" ) 0.8 0.2; }\n"
			+ "probability ( \"z value\" \"h\" ) { mean -1 2; variance 0.5 3; }\n";

	@Test
	public void loadsArffDataAndBifModel() throws Exception {
		ExperimentSetup setup = new ExperimentSetup(new ByteArrayInputStream(ARFF.getBytes("UTF-8")),
				new ByteArrayInputStream(BIF.getBytes("UTF-8")));

		// The row with a missing value is dropped; the class stays last.
		assertEquals(2, setup.data.size());
		// Row 1 is the third ARFF row, because the row with ? is dropped; column 1 is "z value".
		assertEquals(-0.25, setup.data.get(1).value(1), 0);
		// a = y has index 1 in {x, y}.
		assertEquals(1, setup.data.get(1).intValues()[0]);
		assertEquals("class", setup.data.getVariablesWithClassAtEnd().toArray()[2].toString());

		// The data now refer to the model's variables.
		DiscreteBeliefNode a = setup.model.getNode((DiscreteVariable) setup.data.variables().get(0));
		ContinuousBeliefNode z = setup.model.getNode((ContinuousVariable) setup.data.variables().get(1));
		// a's parent is the model root, h.
		assertSame(setup.model.getRoot(), a.getParent());
		// The BIF lists the s1 row before s0, yet cell 0 holds P(a = x | h = s0) = 0.8 and cell 3
		// holds P(a = y | h = s1) = 0.9, so rows are placed by the state they name.
		assertEquals(0.8, a.potential().getCells()[0], 0);
		assertEquals(0.9, a.potential().getCells()[3], 0);
		// Mean and variance give one value per state of h, so index 1 is h = s1.
		assertEquals(2, z.getMean(1), 0);
		assertEquals(3, z.getVariance(1), 0);
	}
}
