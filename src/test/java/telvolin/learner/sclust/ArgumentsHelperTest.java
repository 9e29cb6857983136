package telvolin.learner.sclust;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Collections;
import java.util.List;

import org.apache.commons.cli.Option;
import org.junit.Test;

public class ArgumentsHelperTest {
	/**
	 * Wrong arguments give no helper and say why; the usage lists the options.
	 */
	@Test
	public void wrongArgumentsPrintUsage() {
		List<Option> none = Collections.emptyList();
		PrintStream out = System.out;
		PrintStream err = System.err;
		ByteArrayOutputStream text = new ByteArrayOutputStream();
		System.setOut(new PrintStream(text, true));
		System.setErr(new PrintStream(text, true));
		try {
			assertNull(ArgumentsHelper.create(new String[] { "-o", "model.bif" }, none, true));
			assertNull(ArgumentsHelper.create(new String[] { "data.txt" }, none, true));
			assertNull(ArgumentsHelper.create(new String[] { "-o", "model.bif", "-r", "many", "data.txt" }, none, true));
			assertNull(ArgumentsHelper.create(new String[] { "-o", "model.bif", "no-such-data.txt" }, none, true));
			ArgumentsHelper.printUsage("Ltm3Semi", none);
		} finally {
			System.setOut(out);
			System.setErr(err);
		}
		String printed = text.toString();
		assertTrue(printed, printed.contains("No data file given."));
		assertTrue(printed, printed.contains("No output model given (-o)."));
		assertTrue(printed, printed.contains("Not a number"));
		assertTrue(printed, printed.contains("no-such-data.txt cannot be read"));
		assertTrue(printed, printed.contains("usage: Ltm3Semi [options] -o <output model> <data file>"));
		assertTrue(printed, printed.contains("-o,--output <file>"));
	}
}
