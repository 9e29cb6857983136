/*
 * Runs ParallelEastCmd.learn for every entry of ALGORITHMS on data sampled from a small hand-built
 * network, with its settings written straight into the command's fields. Each model written is
 * parsed back, and its leaves must be the data variables. A second test checks that loadData
 * refuses a file with too many columns and reports the localized limit message.
 */
package hk.zendeto.cse.lantern.commands;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static hk.zendeto.cse.lantern.Diagram.add;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.TreeSet;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.latlab.io.bif.BifParser;
import org.latlab.model.BayesNet;
import org.latlab.model.BeliefNode;
import org.latlab.util.DataSet;
import org.latlab.util.TrialVersionLimitException;
import org.latlab.util.Variable;
import org.tigris.gef.util.Localizer;

/**
 * Model Learning with the settings its dialogs would give (the dialogs need a screen).
 */
public class ParallelEastCmdTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void eachAlgorithmWritesAModelOverTheDataVariables() throws Exception {
		// 300 cases of the leaves of R -> Y1 -> A1..A3, R -> Y2 -> B1..B3, R -> C
		BayesNet net = new BayesNet();
		Variable r = add(net, "R", null);
		// Parents for the leaves in index order: Y1, Y2, then the root R itself.
		Variable[] parents = { add(net, "Y1", r, 0.85, 0.15, 0.15, 0.85),
				add(net, "Y2", r, 0.8, 0.2, 0.2, 0.8), r };
		List<String> variables = Arrays.asList("A1", "A2", "A3", "B1", "B2", "B3", "C");
		List<Variable> leaves = new ArrayList<Variable>();
		for (int i = 0; i < 7; i++) {
			// i / 3 maps A1 to A3 onto Y1, B1 to B3 onto Y2, and C (i = 6) onto R.
			leaves.add(add(net, variables.get(i), parents[i / 3], 0.9, 0.1, 0.1, 0.9));
		}
		// 300 cases over the seven leaves only, seed 7.
		DataSet data = SampleDataCmd.sample(net, leaves, 300, new Random(7));
		for (String algorithm : ParallelEastCmd.ALGORITHMS) {
			ParallelEastCmd cmd = new ParallelEastCmd(null);
			cmd._algorithm = algorithm;
			cmd._data = data;
			// A separate folder per algorithm keeps their outputs apart.
			cmd._outputDirectory = folder.getRoot() + File.separator + algorithm;
			cmd._screening = 10;
			cmd._evaluation = 20;
			cmd._emRestarts = 3;
			cmd._emMaxSteps = 50;
			cmd._emThreshold = 0.01;
			cmd._udThreshold = 3;
			cmd._aicOrBic = "BIC";

			String file = cmd.learn();
			// learn returns the path of the model file, which must lie in the output folder.
			assertEquals(new File(cmd._outputDirectory), new File(file).getParentFile());

			BayesNet model = new BayesNet();
			InputStream input = new FileInputStream(file);
			new BifParser(input, "UTF-8").parse(model);
			input.close();
			// Leaf names of the parsed model, sorted so that their order does not matter.
			TreeSet<String> manifests = new TreeSet<String>();
			for (Object node : model.getNodes()) {
				if (((BeliefNode) node).isLeaf()) {
					manifests.add(((BeliefNode) node).getName());
				}
			}
			// TELVOLIN takes the last variable of the data as a class label, which is not modelled.
			List<String> expected = algorithm.equals(ParallelEastCmd.TELVOLIN_ALGORITHM)
					? variables.subList(0, 6) : variables;
			// The algorithm name labels a failing comparison.
			assertEquals(algorithm, new TreeSet<String>(expected), manifests);
		}
	}

	@Test
	public void refusesDataOverTheTrialLimit() throws Exception {
		// Registers the bundle so the expected message below can be localized.
		Localizer.addResource("GefBase", "hk.zendeto.cse.lantern.ui.resources.GefBase");
		String header = "V0";
		// Header V0 to V50, which is 51 columns.
		for (int i = 1; i <= 50; i++) {
			header += ",V" + i;
		}
		File file = folder.newFile("wide.csv");
		// One data row, with every column name replaced by 1.
		Files.write(file.toPath(), (header + "\n" + header.replaceAll("V\\d+", "1")).getBytes());
		try {
			ParallelEastCmd.loadData(file.getPath());
			fail("data over the limit was loaded");
		} catch (TrialVersionLimitException e) {
			// The message must be the TrialLimitReached text formatted with 50.
			assertEquals(String.format(Localizer.localize("GefBase", "TrialLimitReached"), 50),
					e.getMessage());
		}
	}
}
