/*
 * Tests the static helpers of HardAssignmentDialog. checkData validates a data set against a
 * network, and assign adds a leading column that holds each case's most probable latent state.
 * Cases are built in memory or loaded with DataSetLoader, and that loader throws
 * TrialVersionLimitException on a file of 51 variables.
 */
package hk.zendeto.cse.lantern.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import hk.zendeto.cse.lantern.Diagram;
import hk.zendeto.cse.lantern.util.DataSetLoader;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;
import org.latlab.model.BayesNet;
import org.latlab.util.DataSet;
import org.latlab.util.TrialVersionLimitException;
import org.latlab.util.Variable;

public class HardAssignmentDialogTest {
	/**
	 * On {@link Diagram#hxy()}, the most probable H of the cases (s0, s0), (s0, s1), (s1, s0),
	 * (s1, s1) is s0, s0, s1, s1.
	 */
	@Test
	public void assignsTheMostProbableLatentState() {
		BayesNet net = Diagram.hxy();
		DataSet data = new DataSet(new Variable[] { net.getNodeByName("X").getVariable(),
				net.getNodeByName("Y").getVariable() });
		for (int i = 0; i < 4; i++) {
			// i / 2 and i % 2 enumerate (0,0), (0,1), (1,0), (1,1) with weights 1 to 4; for
			// example, i = 2 gives X = s1, Y = s0 with weight 3.
			data.addDataCase(new int[] { i / 2, i % 2 }, i + 1);
		}
		HardAssignmentDialog.checkData(net, data);

		DataSet result = HardAssignmentDialog.assign(net, data,
				Collections.singletonList(net.getNodeByName("H").getVariable()));
		// The assigned latent comes first, ahead of the manifests in their original order.
		assertEquals("[H, X, Y]", Arrays.toString(result.getVariables()));
		StringBuilder cases = new StringBuilder();
		for (DataSet.DataCase datum : result.getData()) {
			cases.append(Arrays.toString(datum.getStates())).append(datum.getWeight());
		}
		// Each case keeps its weight, and its first state is the assigned H; for example, [1, 1,
		// 0]3.0 is the case X = s1, Y = s0 assigned to H = s1.
		assertEquals("[0, 0, 0]1.0[0, 0, 1]2.0[1, 1, 0]3.0[1, 1, 1]4.0", cases.toString());
	}

	/**
	 * The latent column added to data over 50 manifest variables is not counted against the trial
	 * limit, while a file of 51 is still refused.
	 */
	@Test
	public void countsOnlyManifestsAgainstTheTrialLimit() throws Exception {
		BayesNet net = new BayesNet();
		Variable h = Diagram.add(net, "H", null);
		String text = "";
		for (int i = 0; i < 50; i++) {
			Diagram.add(net, "X" + i, h);
			// One binary variable per line and no cases.
			text += "X" + i + ": s0 s1\n";
		}
		File file = File.createTempFile("data", ".txt");
		file.deleteOnExit();
		Files.write(file.toPath(), text.getBytes("UTF-8"));
		DataSet data = DataSetLoader.load(file.getPath());
		HardAssignmentDialog.checkData(net, data);
		// 50 manifests plus the assigned H make 51 columns, which assign accepts even though a
		// file of 51 variables is refused.
		assertEquals(51, HardAssignmentDialog.assign(net, data, Collections.singletonList(h))
				.getVariables().length);

		// Appending X50 makes 51 manifests in the file, so loading must throw.
		Files.write(file.toPath(), (text + "X50: s0 s1\n").getBytes("UTF-8"));
		try {
			DataSetLoader.load(file.getPath());
			fail();
		} catch (TrialVersionLimitException e) {
		}
	}

	@Test(expected = IllegalArgumentException.class)
	public void refusesDataWithoutAManifestVariable() {
		// The data hold X but not Y, so checkData throws IllegalArgumentException.
		BayesNet net = Diagram.hxy();
		HardAssignmentDialog.checkData(net, new DataSet(new Variable[] { net.getNodeByName("X")
				.getVariable() }));
	}
}
