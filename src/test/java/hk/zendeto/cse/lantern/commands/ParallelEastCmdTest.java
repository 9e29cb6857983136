package hk.zendeto.cse.lantern.commands;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.PrintWriter;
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
import org.latlab.util.TrialVersionLimitException;
import org.tigris.gef.util.Localizer;

/**
 * Model Learning with the settings its dialogs would give (the dialogs need a screen).
 */
public class ParallelEastCmdTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * Writes cases drawn from the latent tree R -> Y1 -> A1..A3, R -> Y2 -> B1..B3, R -> C
	 * (binary variables).
	 */
	private String writeSample(int cases) throws Exception {
		File file = folder.newFile("sample.csv");
		PrintWriter writer = new PrintWriter(file, "UTF-8");
		writer.println("A1,A2,A3,B1,B2,B3,C");
		Random random = new Random(7);
		for (int i = 0; i < cases; i++) {
			boolean r = random.nextDouble() < 0.5;
			boolean y1 = random.nextDouble() < (r ? 0.85 : 0.15);
			boolean y2 = random.nextDouble() < (r ? 0.8 : 0.2);
			StringBuilder line = new StringBuilder();
			for (int j = 0; j < 3; j++) {
				line.append(random.nextDouble() < (y1 ? 0.9 : 0.1) ? "yes," : "no,");
			}
			for (int j = 0; j < 3; j++) {
				line.append(random.nextDouble() < (y2 ? 0.9 : 0.1) ? "yes," : "no,");
			}
			line.append(random.nextDouble() < (r ? 0.9 : 0.1) ? "c1" : "c0");
			writer.println(line);
		}
		writer.close();
		return file.getPath();
	}

	@Test
	public void eachAlgorithmWritesAModelOverTheDataVariables() throws Exception {
		String data = writeSample(300);
		List<String> variables = Arrays.asList("A1", "A2", "A3", "B1", "B2", "B3", "C");
		for (String algorithm : ParallelEastCmd.ALGORITHMS) {
			ParallelEastCmd cmd = new ParallelEastCmd(null);
			cmd._algorithm = algorithm;
			cmd._data = ParallelEastCmd.loadData(data);
			cmd._outputDirectory = folder.getRoot() + File.separator + algorithm;
			cmd._screening = 10;
			cmd._evaluation = 20;
			cmd._emRestarts = 3;
			cmd._emMaxSteps = 50;
			cmd._emThreshold = 0.01;
			cmd._udThreshold = 3;
			cmd._aicOrBic = "BIC";

			String file = cmd.learn();
			assertEquals(new File(cmd._outputDirectory), new File(file).getParentFile());

			BayesNet model = new BayesNet();
			InputStream input = new FileInputStream(file);
			new BifParser(input, "UTF-8").parse(model);
			input.close();
			TreeSet<String> manifests = new TreeSet<String>();
			for (Object node : model.getNodes()) {
				if (((BeliefNode) node).isLeaf()) {
					manifests.add(((BeliefNode) node).getName());
				}
			}
			// TELVOLIN takes the last variable of the data as a class label, which is not modelled.
			List<String> expected = algorithm.equals(ParallelEastCmd.TELVOLIN_ALGORITHM)
					? variables.subList(0, 6) : variables;
			assertEquals(algorithm, new TreeSet<String>(expected), manifests);
		}
	}

	@Test
	public void refusesDataOverTheTrialLimit() throws Exception {
		Localizer.addResource("GefBase", "hk.zendeto.cse.lantern.ui.resources.GefBase");
		File file = folder.newFile("wide.csv");
		PrintWriter writer = new PrintWriter(file, "UTF-8");
		List<String> names = new ArrayList<String>();
		for (int i = 1; i <= 51; i++) {
			names.add("V" + i);
		}
		writer.println(String.join(",", names));
		writer.println(String.join(",", names).replaceAll("V\\d+", "1"));
		writer.close();

		try {
			ParallelEastCmd.loadData(file.getPath());
			fail("data over the limit was loaded");
		} catch (TrialVersionLimitException e) {
			assertEquals(String.format(Localizer.localize("GefBase", "TrialLimitReached"), 50),
					e.getMessage());
		}
	}
}
