/*
 * Parses HLCM text in two phases, and whether the data set is still null marks the switch. While
 * it is null, lines with a colon declare variables, and the first line without one creates the
 * data set from them. Every later line is split into tokens once the count has been checked, and
 * parseStates and parseWeight each read their part of those same tokens.
 */
package telvolin.data.io.hlcm;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.latlab.util.TrialVersionLimitException;

import telvolin.data.MixedDataSet;
import telvolin.data.io.arff.ParseException;
import telvolin.util.DiscreteVariable;
import telvolin.util.Variable;

/**
 * Reads discrete data in the HLCM text format (UTF-8):
 *
 * <pre>
 * // comment
 * Name: data
 *
 * x: s0 s1
 * y: low mid high
 *
 * 0 2 10
 * 1 -1 3.5
 * </pre>
 *
 * After the variables with their states, each line is a case: one state index per variable (-1
 * for a missing value), then its weight (1 if left out).
 */
public class HlcmParser {
	private final InputStream input;

	public HlcmParser(InputStream input) {
		this.input = input;
	}

	/**
	 * @throws TrialVersionLimitException
	 *             if there are more variables than the free version handles
	 */
	public MixedDataSet parse() throws IOException, ParseException {
		BufferedReader reader = new BufferedReader(new InputStreamReader(input, "UTF-8"));
		List<Variable> variables = new ArrayList<Variable>();
		MixedDataSet data = null;
		int lineNumber = 0;
		String line;
		while ((line = reader.readLine()) != null) {
			lineNumber++;
			// A // anywhere on the line starts a comment, so no state name can contain it.
			int comment = line.indexOf("//");
			if (comment >= 0) {
				line = line.substring(0, comment);
			}
			line = line.trim();
			if (lineNumber == 1 && line.startsWith("\uFEFF")) {
				line = line.substring(1).trim();
			}
			if (line.length() == 0) {
				continue;
			}
			int colon = line.indexOf(':');
			if (data == null && colon >= 0) {
				String head = line.substring(0, colon).trim();
				String tail = line.substring(colon + 1).trim();
				String[] states = tail.length() == 0 ? new String[0] : tail.split("\\s+");
				// A Name line is skipped only before the first variable; after that it would be
				// read as a variable called Name.
				if (variables.isEmpty() && head.equals("Name")) {
					continue;
				}
				if (states.length == 0) {
					throw new ParseException(lineNumber, "the variable " + head + " has no states");
				}
				variables.add(new DiscreteVariable(head, Arrays.asList(states)));
				continue;
			}
			if (data == null) {
				// The first case line ends the declarations, and any colon line after this point
				// is no longer read as a declaration.
				data = createData(variables, lineNumber);
			}
			String[] tokens = tokens(line, variables, lineNumber);
			data.add(parseWeight(tokens, variables, lineNumber), parseStates(tokens, variables, lineNumber));
		}
		// A file with declarations but no cases gives an empty data set; with no variables either,
		// createData throws.
		return data == null ? createData(variables, lineNumber) : data;
	}

	private static MixedDataSet createData(List<Variable> variables, int lineNumber) throws ParseException {
		if (variables.isEmpty()) {
			throw new ParseException(lineNumber, "no variables declared");
		}
		TrialVersionLimitException.check(variables.size());
		return MixedDataSet.createEmpty(variables, 100);
	}

	private static double[] parseStates(String[] tokens, List<Variable> variables, int lineNumber)
			throws ParseException {
		double[] values = new double[variables.size()];
		for (int i = 0; i < values.length; i++) {
			int state;
			try {
				state = Integer.parseInt(tokens[i]);
			} catch (NumberFormatException e) {
				throw new ParseException(lineNumber, "not a state index: " + tokens[i]);
			}
			// Valid indices run from -1 (missing) to cardinality - 1, so with y: low mid high the
			// value 3 is rejected; the cast holds because parse declares only discrete variables.
			if (state < -1 || state >= ((DiscreteVariable) variables.get(i)).getCardinality()) {
				throw new ParseException(lineNumber, "no state " + state + " in " + variables.get(i).getName());
			}
			values[i] = state < 0 ? Double.NaN : state;
		}
		return values;
	}

	private static double parseWeight(String[] tokens, List<Variable> variables, int lineNumber)
			throws ParseException {
		// With two variables, 0 2 has weight 1 and 1 -1 3.5 has weight 3.5.
		if (tokens.length == variables.size()) {
			return 1;
		}
		try {
			return Double.parseDouble(tokens[variables.size()]);
		} catch (NumberFormatException e) {
			throw new ParseException(lineNumber, "not a weight: " + tokens[variables.size()]);
		}
	}

	private static String[] tokens(String line, List<Variable> variables, int lineNumber)
			throws ParseException {
		// The line is already trimmed, so splitting gives no empty leading token; the count must
		// be the number of variables, or one more for the weight.
		String[] tokens = line.split("\\s+");
		if (tokens.length != variables.size() && tokens.length != variables.size() + 1) {
			throw new ParseException(lineNumber,
					String.format("%d states and a weight expected", variables.size()));
		}
		return tokens;
	}
}
