/*
 * Round-trips a small CSV file through FormatCatalog conversions to HLCM text, then ARFF, then
 * back to CSV inside a temporary folder. The final file is compared with the expected rows with
 * their order ignored. Each target path differs from the others only in name and extension.
 */
package hk.zendeto.cse.lantern.data.io;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import hk.zendeto.cse.lantern.util.DataSetLoader;

public class FormatCatalogTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * csv -> HLCM text -> arff -> csv gives the same rows (in another order), with ? for the
	 * missing value.
	 */
	@Test
	public void conversionsKeepTheData() throws Exception {
		// Four cases, two of them identical; the second has ? for age, and the space in the header
		// "pain chest" comes back as an underscore.
		String csv = "sex,pain chest,age\nm,yes,3\nf,no,?\nm,yes,3\nf,yes,12\n";
		File input = folder.newFile("in.csv");
		Files.write(input.toPath(), csv.getBytes("UTF-8"));
		String txt = new File(folder.getRoot(), "in.txt").getPath();
		String arff = new File(folder.getRoot(), "in.arff").getPath();
		String back = new File(folder.getRoot(), "back.csv").getPath();

		FormatCatalog.convert(input.getPath(), txt);
		// The weights sum to 4, so the duplicate row and the row with a missing value are both
		// kept.
		assertEquals(4.0, DataSetLoader.load(txt).getTotalWeight(), 0);
		FormatCatalog.convert(txt, arff);
		FormatCatalog.convert(arff, back);

		// the columns come back sorted by name
		assertEquals(rows("age,pain_chest,sex\n3,yes,m\n?,no,f\n3,yes,m\n12,yes,f\n"),
				rows(new String(Files.readAllBytes(new File(back).toPath()), "UTF-8")));
	}

	private static List<String> rows(String text) {
		// Trimming first means a trailing newline yields no empty row, and splitting on an
		// optional CR lets LF and CRLF files compare equal.
		List<String> rows = new ArrayList<String>(Arrays.asList(text.trim().split("\r?\n")));
		// Only the data rows are sorted and the header stays first; sorting the subList view
		// reorders the backing list.
		Collections.sort(rows.subList(1, rows.size()));
		return rows;
	}
}
