package hk.zendeto.cse.lantern.ui;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;
import org.latlab.model.BayesNet;
import org.latlab.model.BeliefNode;
import org.latlab.util.DataSet;
import org.latlab.util.Function;
import org.latlab.util.Variable;

public class HardAssignmentDialogTest {
	/**
	 * H -> X, Y with P(H) = (0.5, 0.5), P(X = 0 | H) = (0.9, 0.2), P(Y = 0 | H) = (0.8, 0.3).
	 * P(H, x, y) up to 0.5: (0,0): 0.72 vs 0.06; (0,1): 0.18 vs 0.14; (1,0): 0.08 vs 0.24;
	 * (1,1): 0.02 vs 0.56, so H is h0, h0, h1, h1.
	 */
	@Test
	public void assignsTheMostProbableLatentState() {
		Variable h = new Variable("H", Arrays.asList("h0", "h1"));
		Variable x = new Variable("X", Arrays.asList("0", "1"));
		Variable y = new Variable("Y", Arrays.asList("0", "1"));
		BayesNet net = new BayesNet();
		BeliefNode hNode = net.addNode(h);
		net.addEdge(net.addNode(x), hNode);
		net.addEdge(net.addNode(y), hNode);
		setCpt(net, x, h, 0.9, 0.2);
		setCpt(net, y, h, 0.8, 0.3);

		DataSet data = new DataSet(new Variable[] { x, y });
		data.addDataCase(new int[] { 0, 0 }, 1);
		data.addDataCase(new int[] { 0, 1 }, 2);
		data.addDataCase(new int[] { 1, 0 }, 3);
		data.addDataCase(new int[] { 1, 1 }, 4);
		HardAssignmentDialog.checkData(net, data);

		DataSet result = HardAssignmentDialog.assign(net, data, Collections.singletonList(h));
		assertEquals("[H, X, Y]", Arrays.toString(result.getVariables()));
		StringBuilder cases = new StringBuilder();
		for (DataSet.DataCase datum : result.getData()) {
			cases.append(Arrays.toString(datum.getStates())).append(datum.getWeight());
		}
		assertEquals("[0, 0, 0]1.0[0, 0, 1]2.0[1, 1, 0]3.0[1, 1, 1]4.0", cases.toString());
	}

	@Test(expected = IllegalArgumentException.class)
	public void refusesDataWithoutAManifestVariable() {
		BayesNet net = new BayesNet();
		Variable x = new Variable("X", Arrays.asList("0", "1"));
		net.addEdge(net.addNode(x), net.addNode(new Variable("H", Arrays.asList("h0", "h1"))));
		HardAssignmentDialog.checkData(net, new DataSet(new Variable[] { new Variable("Z", x
				.getStates()) }));
	}

	/**
	 * P(child = first state | parent) = (p0, p1).
	 */
	static void setCpt(BayesNet net, Variable child, Variable parent, double p0, double p1) {
		Function cpt = Function.createFunction(Arrays.asList(parent, child));
		System.arraycopy(new double[] { p0, 1 - p0, p1, 1 - p1 }, 0, cpt.getCells(), 0, 4);
		net.getNode(child).setCpt(cpt);
	}
}
