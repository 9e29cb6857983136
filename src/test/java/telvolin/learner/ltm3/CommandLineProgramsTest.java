package telvolin.learner.ltm3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.Collections;

import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.commons.cli.Option;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import telvolin.io.bif.BifParser;
import telvolin.learner.geast.IModelWithScore;
import telvolin.learner.sclust.ArgumentsHelper;
import telvolin.model.Gltm;

public class CommandLineProgramsTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * Both programs on the example HLCM data: the single run writes its model and an XML log; the
	 * batch run (six arguments) writes the model and the winners of each data file of the folder.
	 */
	@Test
	public void programsWriteModelsAndLogs() throws Exception {
		File data = new File("examples/telvolin/twofactors.txt");
		File models = folder.newFolder("models");
		PrintStream out = System.out;
		System.setOut(new PrintStream(new ByteArrayOutputStream()));
		try {
			LtmsUniDimCluster.main(new String[] { "-o",
					new File(models, "single.bif").getPath(), data.getPath() });

			File input = folder.newFolder("data");
			Files.copy(data.toPath(), new File(input, data.getName()).toPath());
			LtmsUniDimClusterRunBatch.main(new String[] { input.getPath(), models.getPath(), "false", "1", "0", "false" });
		} finally {
			System.setOut(out);
		}

		// The eight manifest variables, under two or more latent variables.
		Gltm single = read(new File(models, "single.bif"));
		assertEquals(8, single.getLeafVariables().size());
		assertTrue(single.getInternalNodes().size() >= 2);
		DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File(models, "single-log/log.xml"));

		for (String name : new String[] { "", "-iter1_Bic_excLcm", "-iter1_Aic_excLcm", "-lcm", "-flatltm" }) {
			assertEquals(8, read(new File(models, "twofactors-0" + name + ".bif")).getLeafVariables().size());
		}
		assertTrue(new File(models, "log.txt").length() > 0);
	}

	/**
	 * Version 3 builds the semi Ltm3s but no flat Ltms; the BIC winner among the pure Ltm3, the
	 * semi Ltm3s and the LCM scores at least as high as every semi Ltm3.
	 */
	@Test
	public void version3BicWinnerWeighsTheSemiModels() throws Exception {
		ArgumentsHelper helper = ArgumentsHelper.create(new String[] { "-o",
				new File(folder.getRoot(), "v3.bif").getPath(), "examples/telvolin/twofactors.txt" },
				Collections.<Option> emptyList(), true);
		LtmsUniDimCluster learner = new LtmsUniDimCluster(helper.context, 3, false, 3, false);
		PrintStream out = System.out;
		System.setOut(new PrintStream(new ByteArrayOutputStream()));
		try {
			helper.run(learner);
		} finally {
			System.setOut(out);
		}

		double semiBest = Double.NEGATIVE_INFINITY;
		for (IModelWithScore semi : learner.semiLtm3) {
			semiBest = Math.max(semiBest, semi.BicScore());
		}
		for (LtmsUniDimCluster.Winner winner : learner.Winners) {
			if (winner.type == 1) {
				assertTrue(winner.model.BicScore() >= semiBest);
			}
		}
	}

	private static Gltm read(File file) throws Exception {
		FileInputStream input = new FileInputStream(file);
		try {
			return new BifParser(input).parse(new Gltm());
		} finally {
			input.close();
		}
	}
}
