/*
 * Parses ARFF text line by line into a MixedDataSet: header lines declare attributes until @data,
 * and each later line is a row. Nominal attributes become discrete variables whose values are
 * stored as state indices. Numeric ones become continuous variables holding the parsed number, and
 * a ? becomes NaN. The data set is created only on reaching @data, so whether it is still null
 * also marks which section is being read.
 */
package telvolin.data.io.arff;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.latlab.util.TrialVersionLimitException;

import telvolin.data.MixedDataSet;
import telvolin.util.DiscreteVariable;
import telvolin.util.SingularContinuousVariable;
import telvolin.util.Variable;

/**
 * Reads an ARFF file (UTF-8) with nominal and numeric attributes. Each data row becomes an
 * instance of weight 1; "?" is a missing value.
 */
public class ArffLoader {
	private ArffLoader() {
	}

	/**
	 * @throws TrialVersionLimitException
	 *             if there are more variables than the free version handles
	 */
	public static MixedDataSet load(InputStream input) throws IOException, ParseException {
		BufferedReader reader = new BufferedReader(new InputStreamReader(input, "UTF-8"));
		List<Variable> variables = new ArrayList<Variable>();
		MixedDataSet data = null;
		int lineNumber = 0;
		String line;
		while ((line = reader.readLine()) != null) {
			lineNumber++;
			line = line.trim();
			// A byte order mark survives UTF-8 decoding as a leading character, so it is stripped
			// from the first line.
			if (lineNumber == 1 && line.startsWith("\uFEFF")) {
				line = line.substring(1).trim();
			}
			if (line.length() == 0 || line.startsWith("%")) {
				continue;
			}
			String lower = line.toLowerCase(Locale.ROOT);
			if (data == null) {
				if (lower.startsWith("@relation")) {
					continue;
				} else if (lower.startsWith("@attribute")) {
					variables.add(parseAttribute(line.substring("@attribute".length()).trim(), lineNumber));
				} else if (lower.startsWith("@data")) {
					if (variables.isEmpty()) {
						throw new ParseException(lineNumber, "no attributes declared");
					}
					// The variable count is checked against the free version limit before any row
					// is stored.
					TrialVersionLimitException.check(variables.size());
					data = MixedDataSet.createEmpty(variables, 100);
				} else {
					throw new ParseException(lineNumber, "unexpected line: " + line);
				}
			} else {
				data.add(1, parseRow(line, variables, lineNumber));
			}
		}
		// A file with attributes but no @data line is rejected rather than returned as an empty
		// data set.
		if (data == null) {
			throw new ParseException(lineNumber, "no @data section");
		}
		return data;
	}

	private static Variable parseAttribute(String text, int lineNumber) throws ParseException {
		String name;
		String type;
		if (text.startsWith("'") || text.startsWith("\"")) {
			// The name runs to the next occurrence of the same quote character, and the type is
			// whatever follows it.
			int end = text.indexOf(text.charAt(0), 1);
			if (end < 0) {
				throw new ParseException(lineNumber, "unclosed quote");
			}
			name = text.substring(1, end);
			type = text.substring(end + 1).trim();
		} else {
			String[] parts = text.split("\\s+", 2);
			if (parts.length < 2) {
				throw new ParseException(lineNumber, "attribute without a type");
			}
			name = parts[0];
			type = parts[1].trim();
		}
		// States keep their declared order, so {low,mid,high} maps high to index 2; string, date
		// and other types fall through to the error below.
		if (type.startsWith("{") && type.endsWith("}")) {
			List<String> states = new ArrayList<String>();
			for (String state : type.substring(1, type.length() - 1).split(",")) {
				states.add(unquote(state.trim()));
			}
			return new DiscreteVariable(name, states);
		}
		String lowerType = type.toLowerCase(Locale.ROOT);
		if (lowerType.equals("numeric") || lowerType.equals("real") || lowerType.equals("integer")) {
			return new SingularContinuousVariable(name);
		}
		throw new ParseException(lineNumber, "unsupported attribute type: " + type);
	}

	private static double[] parseRow(String line, List<Variable> variables, int lineNumber)
			throws ParseException {
		// Splits at every comma, including commas inside quotes, so the token count must equal the
		// attribute count exactly.
		String[] tokens = line.split(",");
		if (tokens.length != variables.size()) {
			throw new ParseException(lineNumber,
					String.format("%d values expected, %d found", variables.size(), tokens.length));
		}
		double[] values = new double[tokens.length];
		for (int i = 0; i < tokens.length; i++) {
			String token = unquote(tokens[i].trim());
			Variable variable = variables.get(i);
			if (token.equals("?")) {
				values[i] = Double.NaN;
			} else if (variable instanceof DiscreteVariable) {
				int state = ((DiscreteVariable) variable).indexOf(token);
				if (state < 0) {
					throw new ParseException(lineNumber, "no state " + token + " in " + variable.getName());
				}
				values[i] = state;
			} else {
				try {
					values[i] = Double.parseDouble(token);
				} catch (NumberFormatException e) {
					throw new ParseException(lineNumber, "not a number: " + token);
				}
			}
		}
		return values;
	}

	/**
	 * Strips one pair of matching quotes around the whole text; a lone quote, or a mismatched pair
	 * such as 'a", is returned unchanged.
	 */
	public static String unquote(String text) {
		if (text.length() >= 2 && (text.startsWith("'") && text.endsWith("'")
				|| text.startsWith("\"") && text.endsWith("\""))) {
			return text.substring(1, text.length() - 1);
		}
		return text;
	}
}
