package hk.zendeto.cse.lantern.commands;

import static org.junit.Assert.assertArrayEquals;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The rule R (threshold 2, A weighs 2, B weighs 1) marks a row 1 when the weights of its rule
 * columns that are 1 add up to more than 2: (1, 0) gives 2, not more, so 0; (1, 1) gives 3, so 1.
 * C is not in the rule.
 */
public class UseRuleClassifyTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void classifiesRowsByTheRule() throws Exception {
		File data = write("data.csv", "A,B,C\n1,0,1\n0,1,1\n1,1,0\n0,0,1\n");
		File rule = write("R.csv", "R,2\nA,2\nB,1\n");

		UseRuleClassify classify = new UseRuleClassify();
		classify.setdatafilename(data.getPath());
		classify.setrulefilename(rule.getPath());
		classify.setOutputDirectory(folder.getRoot().getPath() + File.separator);
		classify.classification();

		List<String> last = new ArrayList<String>();
		for (String line : Files.readAllLines(new File(folder.getRoot(),
				"R_\u8fa8\u8bc1\u7ed3\u679c.csv").toPath(), Charset.forName("GBK"))) {
			last.add(line.substring(line.lastIndexOf(',') + 1));
		}
		assertArrayEquals(new String[] { "R", "0", "0", "1", "0" }, last.toArray());
	}

	/** A result that cannot be written is an error for the caller, not a silent success. */
	@Test(expected = IOException.class)
	public void unwritableOutputIsReported() throws Exception {
		UseRuleClassify classify = new UseRuleClassify();
		classify.setdatafilename(write("data.csv", "A,B\n1,0\n").getPath());
		classify.setrulefilename(write("R.csv", "R,2\nA,2\n").getPath());
		classify.setOutputDirectory(new File(folder.getRoot(), "missing").getPath() + File.separator);
		classify.classification();
	}

	private File write(String name, String text) throws Exception {
		File file = folder.newFile(name);
		Files.write(file.toPath(), text.getBytes("GBK"));
		return file;
	}
}
