package telvolin.learner.ltm3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.PrintStream;
import java.nio.file.Files;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import telvolin.io.bif.BifParser;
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

	private static Gltm read(File file) throws Exception {
		FileInputStream input = new FileInputStream(file);
		try {
			return new BifParser(input).parse(new Gltm());
		} finally {
			input.close();
		}
	}
}
