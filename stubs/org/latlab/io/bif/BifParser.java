// A small replacement for the org.latlab library (which can't be had), written for this project
// from its callers.
package org.latlab.io.bif;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Point;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.latlab.io.BeliefNodeProperty;
import org.latlab.io.DependencyEdgeProperty;
import org.latlab.io.DiagramProperties;
import org.latlab.io.ParseException;
import org.latlab.io.Parser;
import org.latlab.model.BayesNet;
import org.latlab.model.BeliefNode;
import org.latlab.util.Function;
import org.latlab.util.TrialVersionLimitException;
import org.latlab.util.Variable;

/**
 * Reads a discrete network in the Bayes interchange format (BIF), with the diagram properties
 * that {@link BifWriter} stores as <code>property</code> lines:
 * 
 * <pre>
 * network "name" { }
 * variable "X" { type discrete[2] { "s0" "s1" }; property "position = (10, 20)"; }
 * probability ( "X" "Parent" ) { table 0.2 0.8 0.6 0.4; property "edge Parent: width = 2"; }
 * </pre>
 * 
 * In a table the child varies fastest. Rows of the form <code>( "p0" ) 0.2 0.8;</code> (one per
 * parent configuration), commas and <code>|</code> between names, and comments are read too.
 * Models with more manifest (leaf) variables than the free version handles are refused with a
 * {@link TrialVersionLimitException}.
 */
public class BifParser implements Parser {

	/** A declared variable. */
	private static class VariableBlock {
		String name;
		List<String> states;
		BeliefNodeProperty property;
	}

	/** A probability block: the child's distribution for each parent configuration. */
	private static class ProbabilityBlock {
		String child;
		List<String> parents = new ArrayList<String>();
		double[] cells;
		/** the rows of the "( parent states ) numbers;" form, resolved once all is read */
		List<List<String>> rowKeys = new ArrayList<List<String>>();
		List<List<Double>> rows = new ArrayList<List<Double>>();
		int line;
	}

	private static final int END = -1;
	private static final int WORD = -2;
	private static final int STRING = -3;

	private static final String PUNCTUATION = "{}()[];,|";

	private final Reader reader;

	private DiagramProperties properties = new DiagramProperties();

	private int line = 1;
	private int next = -2;
	private int tokenType;
	private String token;

	/**
	 * @param in
	 *            the stream to read, which the parser closes
	 * @param encoding
	 *            the name of the stream's character set, such as UTF-8
	 */
	public BifParser(InputStream in, String encoding) {
		reader = new BufferedReader(new InputStreamReader(in, Charset.forName(encoding)));
	}

	@Override
	public DiagramProperties getProperties() {
		return properties;
	}

	@Override
	public void parse(BayesNet network) throws ParseException {
		properties = new DiagramProperties();
		Map<String, VariableBlock> variables = new LinkedHashMap<String, VariableBlock>();
		List<ProbabilityBlock> probabilities = new ArrayList<ProbabilityBlock>();

		try {
			try {
				nextToken();
				while (tokenType != END) {
					String keyword = expectWord();
					if (keyword.equals("network")) {
						expectName();
						skipBlock();
					} else if (keyword.equals("variable")) {
						VariableBlock block = readVariable();
						if (variables.put(block.name, block) != null) {
							throw error("the variable " + block.name + " is declared twice");
						}
					} else if (keyword.equals("probability")) {
						probabilities.add(readProbability());
					} else {
						throw error("unexpected " + keyword);
					}
				}
			} finally {
				reader.close();
			}
		} catch (IOException e) {
			throw new ParseException("Can't read the model: " + e.getMessage(), e);
		}

		check(variables, probabilities);
		build(network, variables, probabilities);
	}

	private VariableBlock readVariable() throws IOException, ParseException {
		VariableBlock block = new VariableBlock();
		block.name = expectName();
		expect('{');
		while (!accept('}')) {
			String keyword = expectWord();
			if (keyword.equals("type")) {
				if (!expectWord().equals("discrete")) {
					throw error("only discrete variables are supported");
				}
				expect('[');
				int cardinality = parseInt(expectWord());
				expect(']');
				expect('{');
				block.states = readNames('}');
				if (block.states.size() != cardinality) {
					throw error("the variable " + block.name + " declares " + cardinality
							+ " states but lists " + block.states.size());
				}
				expect(';');
			} else if (keyword.equals("property")) {
				String text = expectName();
				expect(';');
				readNodeProperty(block, text);
			} else {
				skipStatement();
			}
		}
		if (block.states == null) {
			throw error("the variable " + block.name + " has no type");
		}
		if (block.property != null) {
			properties.addBeliefNodeProperty(block.property);
		}
		return block;
	}

	private ProbabilityBlock readProbability() throws IOException, ParseException {
		ProbabilityBlock block = new ProbabilityBlock();
		block.line = line;
		expect('(');
		List<String> names = readNames(')');
		if (names.isEmpty()) {
			throw error("a probability block names no variable");
		}
		block.child = names.get(0);
		block.parents.addAll(names.subList(1, names.size()));

		List<Double> table = new ArrayList<Double>();

		expect('{');
		while (!accept('}')) {
			if (accept('(')) {
				block.rowKeys.add(readNames(')'));
				block.rows.add(readNumbers());
				continue;
			}
			String keyword = expectWord();
			if (keyword.equals("table")) {
				table.addAll(readNumbers());
			} else if (keyword.equals("property")) {
				String text = expectName();
				expect(';');
				readEdgeProperty(block.child, text);
			} else {
				skipStatement();
			}
		}

		block.cells = new double[table.size()];
		for (int i = 0; i < block.cells.length; i++) {
			block.cells[i] = table.get(i);
		}
		return block;
	}

	/**
	 * Checks the names and table sizes, fills the tables given by rows, and enforces the trial
	 * limit.
	 */
	private void check(Map<String, VariableBlock> variables,
			List<ProbabilityBlock> probabilities) throws ParseException {
		Set<String> parents = new HashSet<String>();
		Set<String> children = new HashSet<String>();

		for (ProbabilityBlock block : probabilities) {
			int at = block.line;
			if (!children.add(block.child)) {
				throw new ParseException("Line " + at + ": a second probability block for "
						+ block.child);
			}
			VariableBlock child = find(variables, block.child, at);
			int size = child.states.size();
			for (String parent : block.parents) {
				size *= find(variables, parent, at).states.size();
				parents.add(parent);
			}

			if (!block.rows.isEmpty()) {
				block.cells = fillRows(variables, block, size);
			}
			if (block.cells.length != size) {
				throw new ParseException("Line " + at + ": the table of " + block.child
						+ " has " + block.cells.length + " entries instead of " + size);
			}
		}

		int leaves = 0;
		for (String name : variables.keySet()) {
			if (!parents.contains(name)) {
				leaves++;
			}
		}
		TrialVersionLimitException.check(leaves);
	}

	private double[] fillRows(Map<String, VariableBlock> variables, ProbabilityBlock block,
			int size) throws ParseException {
		List<List<String>> keys = block.rowKeys;
		List<List<Double>> rows = block.rows;
		int at = block.line;
		int cardinality = variables.get(block.child).states.size();
		double[] cells = new double[size];
		boolean[] filled = new boolean[size / cardinality];

		for (int r = 0; r < keys.size(); r++) {
			List<String> key = keys.get(r);
			if (key.size() != block.parents.size() || rows.get(r).size() != cardinality) {
				throw new ParseException("Line " + at + ": a row of " + block.child
						+ " doesn't fit its parents and states");
			}
			int configuration = 0;
			for (int p = 0; p < key.size(); p++) {
				List<String> states = variables.get(block.parents.get(p)).states;
				int state = states.indexOf(key.get(p));
				if (state < 0) {
					throw new ParseException("Line " + at + ": " + block.parents.get(p)
							+ " has no state " + key.get(p));
				}
				configuration = configuration * states.size() + state;
			}
			filled[configuration] = true;
			for (int s = 0; s < cardinality; s++) {
				cells[configuration * cardinality + s] = rows.get(r).get(s);
			}
		}
		for (boolean f : filled) {
			if (!f) {
				throw new ParseException("Line " + at + ": the table of " + block.child
						+ " misses a parent configuration");
			}
		}
		return cells;
	}

	private static VariableBlock find(Map<String, VariableBlock> variables, String name, int at)
			throws ParseException {
		VariableBlock block = variables.get(name);
		if (block == null) {
			throw new ParseException("Line " + at + ": no variable " + name + " is declared");
		}
		return block;
	}

	private void build(BayesNet network, Map<String, VariableBlock> variables,
			List<ProbabilityBlock> probabilities) throws ParseException {
		for (VariableBlock block : variables.values()) {
			network.addNode(new Variable(block.name, new ArrayList<String>(block.states)));
		}

		for (ProbabilityBlock block : probabilities) {
			BeliefNode child = network.getNodeByName(block.child);
			for (String parent : block.parents) {
				BeliefNode tail = network.getNodeByName(parent);
				if (tail == child || child.getDescendants().contains(tail)) {
					throw new ParseException("Line " + block.line + ": " + parent + " and "
							+ block.child + " form a cycle");
				}
				network.addEdge(child, tail);
			}
		}

		for (ProbabilityBlock block : probabilities) {
			List<Variable> order = new ArrayList<Variable>();
			for (String parent : block.parents) {
				order.add(network.getNodeByName(parent).getVariable());
			}
			BeliefNode child = network.getNodeByName(block.child);
			order.add(child.getVariable());

			Function cpt = Function.createFunction(order);
			System.arraycopy(block.cells, 0, cpt.getCells(), 0, block.cells.length);
			child.setCpt(cpt);
		}
	}

	private void readNodeProperty(VariableBlock block, String text) throws ParseException {
		int equals = text.indexOf('=');
		if (equals < 0) {
			return;
		}
		String key = text.substring(0, equals).trim().toLowerCase(Locale.ROOT);
		String value = text.substring(equals + 1).trim();
		if (block.property == null) {
			block.property = new BeliefNodeProperty(block.name);
		}
		BeliefNodeProperty property = block.property;

		try {
			if (key.equals("position")) {
				int[] xy = parseTuple(value, 2);
				property.setPosition(new Point(xy[0], xy[1]));
			} else if (key.equals("size")) {
				int[] wh = parseTuple(value, 2);
				property.setSize(new Dimension(wh[0], wh[1]));
			} else if (key.equals("frame")) {
				property.setFrame(BeliefNodeProperty.FrameType.valueOf(value
						.toUpperCase(Locale.ROOT)));
			} else if (key.equals("rotation")) {
				property.setRotation(Integer.valueOf(value));
			} else if (key.equals("font")) {
				String inner = stripParentheses(value);
				int second = inner.lastIndexOf(',');
				int first = inner.lastIndexOf(',', second - 1);
				property.setFont(new Font(inner.substring(0, first).trim(),
						Integer.parseInt(inner.substring(first + 1, second).trim()),
						Integer.parseInt(inner.substring(second + 1).trim())));
			} else if (key.equals("label")) {
				property.setLabel(value);
			} else if (key.equals("foreground")) {
				property.setForeground(Color.decode(value));
			} else if (key.equals("background")) {
				property.setBackground(Color.decode(value));
			} else if (key.equals("linecolor")) {
				property.setLineColor(Color.decode(value));
			}
		} catch (RuntimeException e) {
			throw error("bad property \"" + text + "\" of " + block.name);
		}
	}

	/**
	 * Reads an edge property, <code>edge Parent: key = value</code>, of a probability block.
	 * Other properties are skipped.
	 */
	private void readEdgeProperty(String child, String text) throws ParseException {
		int colon = text.lastIndexOf(": ");
		int equals = text.indexOf('=', colon + 1);
		if (!text.startsWith("edge ") || colon < 0 || equals < 0) {
			return;
		}
		String parent = text.substring("edge ".length(), colon);
		String key = text.substring(colon + 2, equals).trim().toLowerCase(Locale.ROOT);
		String value = text.substring(equals + 1).trim();

		DependencyEdgeProperty property = properties.getDependencyEdgeProperty(child, parent);
		if (property == null) {
			property = new DependencyEdgeProperty(child, parent);
			properties.addDependencyEdgeProperty(property);
		}
		try {
			if (key.equals("width")) {
				property.setLineWidth(Integer.valueOf(value));
			} else if (key.equals("color")) {
				property.setLineColor(Color.decode(value));
			}
		} catch (RuntimeException e) {
			throw error("bad property \"" + text + "\" of " + child);
		}
	}

	private static String stripParentheses(String value) {
		value = value.trim();
		if (value.startsWith("(") && value.endsWith(")")) {
			value = value.substring(1, value.length() - 1);
		}
		return value;
	}

	private static int[] parseTuple(String value, int length) {
		String[] parts = stripParentheses(value).split(",");
		if (parts.length != length) {
			throw new IllegalArgumentException(value);
		}
		int[] result = new int[length];
		for (int i = 0; i < length; i++) {
			result[i] = (int) Math.round(Double.parseDouble(parts[i].trim()));
		}
		return result;
	}

	// ---- tokens

	private List<String> readNames(char close) throws IOException, ParseException {
		List<String> names = new ArrayList<String>();
		while (!accept(close)) {
			if (accept(',') || accept('|')) {
				continue;
			}
			names.add(expectName());
		}
		return names;
	}

	/** Reads numbers up to and including the semicolon. */
	private List<Double> readNumbers() throws IOException, ParseException {
		List<Double> numbers = new ArrayList<Double>();
		while (!accept(';')) {
			if (accept(',')) {
				continue;
			}
			String word = expectWord();
			try {
				numbers.add(Double.valueOf(word));
			} catch (NumberFormatException e) {
				throw error("a number was expected instead of " + word);
			}
		}
		return numbers;
	}

	private void skipStatement() throws IOException, ParseException {
		while (!accept(';')) {
			if (tokenType == END || (tokenType == '}')) {
				throw error("';' expected");
			}
			if (tokenType == '{') {
				skipBlock();
			} else {
				nextToken();
			}
		}
	}

	private void skipBlock() throws IOException, ParseException {
		expect('{');
		int depth = 1;
		while (depth > 0) {
			if (tokenType == END) {
				throw error("'}' expected");
			}
			if (tokenType == '{') {
				depth++;
			} else if (tokenType == '}') {
				depth--;
			}
			nextToken();
		}
	}

	private int parseInt(String word) throws ParseException {
		try {
			return Integer.parseInt(word);
		} catch (NumberFormatException e) {
			throw error("a whole number was expected instead of " + word);
		}
	}

	private boolean accept(char c) throws IOException, ParseException {
		if (tokenType == c) {
			nextToken();
			return true;
		}
		return false;
	}

	private void expect(char c) throws IOException, ParseException {
		if (!accept(c)) {
			throw error("'" + c + "' expected");
		}
	}

	private String expectWord() throws IOException, ParseException {
		if (tokenType != WORD) {
			throw error("a word was expected");
		}
		String word = token;
		nextToken();
		return word;
	}

	/** A quoted text or a plain word: a name, or the text of a property. */
	private String expectName() throws IOException, ParseException {
		if (tokenType != STRING && tokenType != WORD) {
			throw error("a name was expected");
		}
		String name = token;
		nextToken();
		return name;
	}

	private ParseException error(String message) {
		return new ParseException("Line " + line + ": " + message);
	}

	private int read() throws IOException {
		int c;
		if (next != -2) {
			c = next;
			next = -2;
		} else {
			c = reader.read();
		}
		if (c == '\n') {
			line++;
		}
		return c;
	}

	private void unread(int c) {
		if (c == '\n') {
			line--;
		}
		next = c;
	}

	private void nextToken() throws IOException, ParseException {
		int c = read();
		while (true) {
			while (c != -1 && (Character.isWhitespace(c) || c == '\uFEFF')) {
				c = read();
			}
			if (c != '/') {
				break;
			}
			int d = read();
			if (d == '/') {
				while (c != -1 && c != '\n') {
					c = read();
				}
			} else if (d == '*') {
				int previous = 0;
				c = read();
				while (c != -1 && !(previous == '*' && c == '/')) {
					previous = c;
					c = read();
				}
				if (c == -1) {
					throw error("unclosed comment");
				}
				c = read();
			} else {
				unread(d);
				break;
			}
		}

		token = null;
		if (c == -1) {
			tokenType = END;
		} else if (c == '"') {
			StringBuilder text = new StringBuilder();
			c = read();
			while (c != '"') {
				if (c == -1) {
					throw error("unclosed quote");
				}
				if (c == '\\') {
					c = read();
					if (c == -1) {
						throw error("unclosed quote");
					}
				}
				text.append((char) c);
				c = read();
			}
			tokenType = STRING;
			token = text.toString();
		} else if (PUNCTUATION.indexOf(c) >= 0) {
			tokenType = c;
		} else {
			StringBuilder word = new StringBuilder();
			while (c != -1 && !Character.isWhitespace(c) && PUNCTUATION.indexOf(c) < 0
					&& c != '"') {
				word.append((char) c);
				c = read();
			}
			unread(c);
			tokenType = WORD;
			token = word.toString();
		}
	}
}
