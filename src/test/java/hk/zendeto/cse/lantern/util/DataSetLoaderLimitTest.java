package hk.zendeto.cse.lantern.util;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.latlab.util.DataSet;
import org.latlab.util.TrialVersionLimitException;

public class DataSetLoaderLimitTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private File write(String name, String text) throws Exception {
		File file = folder.newFile(name);
		FileOutputStream output = new FileOutputStream(file);
		output.write(text.getBytes("UTF-8"));
		output.close();
		return file;
	}

	@Test(expected = TrialVersionLimitException.class)
	public void dataOverFiftyVariablesIsRefused() throws Exception {
		StringBuilder header = new StringBuilder("v0");
		StringBuilder row = new StringBuilder("0");
		for (int i = 1; i <= 50; i++) {
			header.append(",v").append(i);
			row.append(",").append(i % 2);
		}
		DataSetLoader.load(write("wide.csv", header + "\n" + row + "\n").getPath());
	}

	/**
	 * HLCM text (missing values, fractional weights, non-ASCII names) read and saved again is the
	 * same text.
	 */
	@Test
	public void hlcmTextRoundTrip() throws Exception {
		String text = "// data in HLCM format: the variables with their states, then the "
				+ "distinct cases (state indices, -1 for missing) with their weights\n"
				+ "Name: cold\n\n" + "v01四肢怕冷: 无 有\n" + "v02level: low mid high\n\n"
				+ "1 2 7\n" + "0 -1 2.5\n" + "-1 0 1\n";
		DataSet data = DataSetLoader.load(write("cold.txt", text).getPath());
		assertEquals(10.5, data.getTotalWeight(), 0);

		ByteArrayOutputStream saved = new ByteArrayOutputStream();
		data.save(new PrintWriter(new OutputStreamWriter(saved, "UTF-8")));
		assertEquals(text, saved.toString("UTF-8").replace("\r\n", "\n"));
	}
}
