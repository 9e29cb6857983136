package hk.zendeto.cse.lantern.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.charset.CodingErrorAction;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.latlab.util.DataSet;

import com.csvreader.CsvReader;

import telvolin.data.io.arff.ArffLoader;

/**
 * Loads data files as {@link DataSet}s. Three forms are read, by file name extension:
 * <ul>
 * <li>.csv: a header row of variable names, then one row per case; an empty cell or ? is a
 * missing value, and the states of a variable are the distinct values of its column;</li>
 * <li>.arff: nominal attributes keep their declared values, other attributes take the distinct
 * values of the data as states; ? is a missing value;</li>
 * <li>anything else: the HLCM text format that {@link DataSet} reads.</li>
 * </ul>
 * Text is decoded as UTF-8, or as GBK (which covers GB2312) when it is not valid UTF-8.
 */
public class DataSetLoader {

	private static final Charset UTF8 = Charset.forName("UTF-8");

	private static final Charset GBK = Charset.forName("GBK");

	/**
	 * Reads a data file.
	 */
	public static DataSet load(String path) throws IOException {
		return new DataSet(convert(path));
	}

	/**
	 * Reads a data file and gives its contents in the HLCM text format, in UTF-8.
	 */
	public static InputStream convert(String path) throws IOException {
		String text = decode(readBytes(path));
		String lower = path.toLowerCase(Locale.ROOT);
		if (lower.endsWith(".csv")) {
			text = fromCsv(text, stem(path));
		} else if (lower.endsWith(".arff")) {
			text = fromArff(text, stem(path));
		}
		return new ByteArrayInputStream(text.getBytes(UTF8));
	}

	private static byte[] readBytes(String path) throws IOException {
		InputStream input = new FileInputStream(path);
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int n;
			while ((n = input.read(buffer)) > 0) {
				bytes.write(buffer, 0, n);
			}
			return bytes.toByteArray();
		} finally {
			input.close();
		}
	}

	/**
	 * Decodes as UTF-8 if the bytes are valid UTF-8, otherwise as GBK.
	 */
	private static String decode(byte[] bytes) throws IOException {
		String text;
		try {
			text = UTF8.newDecoder().onMalformedInput(CodingErrorAction.REPORT)
					.onUnmappableCharacter(CodingErrorAction.REPORT)
					.decode(ByteBuffer.wrap(bytes)).toString();
		} catch (CharacterCodingException e) {
			text = new String(bytes, GBK);
		}
		if (text.startsWith("\uFEFF")) {
			text = text.substring(1);
		}
		return text;
	}

	private static String stem(String path) {
		String name = new File(path).getName();
		int dot = name.lastIndexOf('.');
		return dot > 0 ? name.substring(0, dot) : name;
	}

	private static String fromCsv(String text, String name) throws IOException {
		CsvReader reader = new CsvReader(new StringReader(text), ',');
		try {
			if (!reader.readHeaders()) {
				throw new IOException("The CSV file has no header row");
			}
			String[] names = reader.getHeaders();
			List<String[]> rows = new ArrayList<String[]>();
			while (reader.readRecord()) {
				if (reader.getColumnCount() == 1 && reader.get(0).trim().length() == 0) {
					continue;
				}
				if (reader.getColumnCount() != names.length) {
					throw new IOException("Line " + (reader.getCurrentRecord() + 2)
							+ " of the CSV file has " + reader.getColumnCount()
							+ " values instead of " + names.length);
				}
				String[] row = new String[names.length];
				for (int i = 0; i < names.length; i++) {
					row[i] = reader.get(i).trim();
				}
				rows.add(row);
			}
			return toHlcm(name, names, new ArrayList<List<String>>(), rows);
		} finally {
			reader.close();
		}
	}

	private static String fromArff(String text, String name) throws IOException {
		List<String> names = new ArrayList<String>();
		List<List<String>> declared = new ArrayList<List<String>>();
		List<String[]> rows = new ArrayList<String[]>();
		boolean inData = false;

		String[] lines = text.split("\r?\n|\r");
		for (int n = 0; n < lines.length; n++) {
			String line = lines[n].trim();
			if (line.length() == 0 || line.startsWith("%")) {
				continue;
			}
			String lower = line.toLowerCase(Locale.ROOT);
			if (inData) {
				List<String> values = splitArff(line);
				if (values.size() != names.size()) {
					throw new IOException("Line " + (n + 1) + " of the ARFF file has "
							+ values.size() + " values instead of " + names.size());
				}
				rows.add(values.toArray(new String[values.size()]));
			} else if (lower.startsWith("@relation")) {
				name = ArffLoader.unquote(line.substring("@relation".length()).trim());
			} else if (lower.startsWith("@attribute")) {
				String rest = line.substring("@attribute".length()).trim();
				int end;
				if (rest.startsWith("'") || rest.startsWith("\"")) {
					end = rest.indexOf(rest.charAt(0), 1) + 1;
				} else {
					end = 0;
					while (end < rest.length() && !Character.isWhitespace(rest.charAt(end))
							&& rest.charAt(end) != '{') {
						end++;
					}
				}
				if (end <= 0) {
					throw new IOException("Line " + (n + 1) + " of the ARFF file: bad attribute");
				}
				names.add(ArffLoader.unquote(rest.substring(0, end)));
				String type = rest.substring(end).trim();
				if (type.startsWith("{") && type.endsWith("}")) {
					declared.add(splitArff(type.substring(1, type.length() - 1)));
				} else {
					declared.add(null);
				}
			} else if (lower.startsWith("@data")) {
				inData = true;
			} else {
				throw new IOException("Line " + (n + 1) + " of the ARFF file: unexpected "
						+ line);
			}
		}
		return toHlcm(name, names.toArray(new String[names.size()]), declared, rows);
	}

	/**
	 * Splits a comma separated line, taking quoted values whole.
	 */
	private static List<String> splitArff(String line) {
		List<String> values = new ArrayList<String>();
		int i = 0;
		while (i <= line.length()) {
			while (i < line.length() && Character.isWhitespace(line.charAt(i))) {
				i++;
			}
			int end;
			String value;
			if (i < line.length() && (line.charAt(i) == '\'' || line.charAt(i) == '"')) {
				int close = line.indexOf(line.charAt(i), i + 1);
				end = close < 0 ? line.length() : close + 1;
				value = ArffLoader.unquote(line.substring(i, end));
				end = line.indexOf(',', end);
			} else {
				end = line.indexOf(',', i);
				value = line.substring(i, end < 0 ? line.length() : end).trim();
			}
			values.add(value);
			if (end < 0) {
				break;
			}
			i = end + 1;
		}
		return values;
	}

	/**
	 * Writes the table as HLCM text: variables with their states, then the distinct cases with
	 * their counts.
	 * 
	 * @param declared
	 *            the declared states of each column, or null (or a short list) for states taken
	 *            from the values
	 */
	private static String toHlcm(String name, String[] names, List<List<String>> declared,
			List<String[]> rows) throws IOException {
		List<List<String>> states = new ArrayList<List<String>>();
		for (int i = 0; i < names.length; i++) {
			List<String> list = i < declared.size() ? declared.get(i) : null;
			if (list == null) {
				list = new ArrayList<String>();
				for (String[] row : rows) {
					if (!isMissing(row[i]) && !list.contains(row[i])) {
						list.add(row[i]);
					}
				}
				sortStates(list);
			}
			states.add(list);
		}

		Map<String, Integer> cases = new LinkedHashMap<String, Integer>();
		for (int r = 0; r < rows.size(); r++) {
			StringBuilder line = new StringBuilder();
			for (int i = 0; i < names.length; i++) {
				String value = rows.get(r)[i];
				int state = isMissing(value) ? -1 : states.get(i).indexOf(value);
				if (state < 0 && !isMissing(value)) {
					throw new IOException("Case " + (r + 1) + ": " + value
							+ " is not a state of " + names[i]);
				}
				line.append(state).append(' ');
			}
			String key = line.toString();
			Integer count = cases.get(key);
			cases.put(key, count == null ? 1 : count + 1);
		}

		StringBuilder text = new StringBuilder();
		text.append("Name: ").append(token(name)).append("\n\n");
		for (int i = 0; i < names.length; i++) {
			text.append(token(names[i])).append(':');
			for (String state : states.get(i)) {
				text.append(' ').append(token(state));
			}
			text.append('\n');
		}
		text.append('\n');
		for (Map.Entry<String, Integer> entry : cases.entrySet()) {
			text.append(entry.getKey()).append(entry.getValue()).append('\n');
		}
		return text.toString();
	}

	private static boolean isMissing(String value) {
		return value.length() == 0 || value.equals("?");
	}

	/**
	 * Numbers in numeric order, otherwise in text order.
	 */
	private static void sortStates(List<String> states) {
		boolean numeric = true;
		for (String state : states) {
			try {
				Double.parseDouble(state);
			} catch (NumberFormatException e) {
				numeric = false;
			}
		}
		if (numeric) {
			Collections.sort(states, new Comparator<String>() {
				@Override
				public int compare(String a, String b) {
					return Double.compare(Double.parseDouble(a), Double.parseDouble(b));
				}
			});
		} else {
			Collections.sort(states);
		}
	}

	/**
	 * A name or state as one word of the HLCM text: blanks, colons and comment marks become
	 * underscores.
	 */
	private static String token(String text) {
		String word = text.trim().replaceAll("\\s+|:|//", "_");
		return word.length() == 0 ? "_" : word;
	}
}
