package hk.zendeto.cse.lantern.commands;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.math.BigDecimal;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.List;

import org.apache.commons.math3.exception.NumberIsTooSmallException;
import org.apache.commons.math3.stat.inference.TTest;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The t-test on a .csv: one file per syndrome column (S1, S2), one row per indicator column
 * sorted by p. M1 is split by the syndrome into the rows marked 1 and 0, and its t (to two
 * decimals) and p (to nine) are those of commons-math's Welch test; M2 has values in fewer than half of
 * the rows, so it gets t 0 and p 100.
 */
public class StatistTtestTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void welchTestPerSyndromeColumn() throws Exception {
		run("id,S1,S2,M1,M2\n" + "1,1,1,5.1,2\n" + "2,1,0,4.8,\n" + "3,1,1,6.0,\n"
				+ "4,1,0,5.5,1\n" + "5,0,1,3.2,\n" + "6,0,0,3.9,\n" + "7,0,1,4.1,3\n"
				+ "8,0,0,3.5,\n", 2, 4);

		check("S1", new double[] { 5.1, 4.8, 6.0, 5.5 }, new double[] { 3.2, 3.9, 4.1, 3.5 });
		check("S2", new double[] { 5.1, 6.0, 3.2, 4.1 }, new double[] { 4.8, 5.5, 3.9, 3.5 });
	}

	/** "1,200" is read as 1200, so the run goes on and writes the file. */
	@Test
	public void thousandsSeparatorIsRemoved() throws Exception {
		run("id,S1,M1\n1,1,\"1,200\"\n2,1,\"1,500\"\n3,0,900\n4,0,800\n", 1, 2);
		String[] m1 = Files.readAllLines(new File(folder.getRoot(), "S1.csv").toPath(),
				Charset.forName("GBK")).get(2).split(",");
		double t = new TTest().t(new double[] { 1200, 1500 }, new double[] { 900, 800 });
		assertEquals(new BigDecimal(t).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue(),
				Double.parseDouble(m1[2]), 0);
	}

	/** A group with a single value cannot be tested; the caller is told instead of seeing true. */
	@Test(expected = NumberIsTooSmallException.class)
	public void failedRunIsReported() throws Exception {
		run("id,S1,M1\n1,1,5\n2,0,4\n3,0,3\n", 1, 2);
	}

	/** Syndromes in columns 1 to synend, indicators after them up to medend. */
	private void run(String csv, int synend, int medend) throws Exception {
		File data = folder.newFile("t.csv");
		Files.write(data.toPath(), csv.getBytes("GBK"));
		StatistTtest ttest = new StatistTtest();
		ttest.setinputfilename(data.getPath());
		ttest.setOutputDirectory(folder.getRoot().getPath());
		ttest.setsynstart(1);
		ttest.setsynend(synend);
		ttest.setmedstart(synend + 1);
		ttest.setmedend(medend);
		ttest.exeTtestCmdForCSV();
	}

	private void check(String syndrome, double[] ones, double[] zeros) throws Exception {
		List<String> lines = Files.readAllLines(new File(folder.getRoot(), syndrome + ".csv")
				.toPath(), Charset.forName("GBK"));
		assertEquals("", lines.get(0));
		assertEquals("\u5e8f\u53f7,\u897f\u533b\u6307\u6807,t\u503c,p\u503c", lines.get(1));
		String[] m1 = lines.get(2).split(",");

		TTest expected = new TTest();
		double t = new BigDecimal(expected.t(ones, zeros)).setScale(2, BigDecimal.ROUND_HALF_UP)
				.doubleValue();
		assertEquals("3", m1[0]);
		assertEquals("M1", m1[1]);
		assertEquals(t, Double.parseDouble(m1[2]), 0);
		assertEquals(new BigDecimal(expected.tTest(ones, zeros)).setScale(9, BigDecimal.ROUND_HALF_UP)
				.doubleValue(), Double.parseDouble(m1[3]), 0);
		assertEquals("4,M2,0.0,100.0", lines.get(3));
	}
}
