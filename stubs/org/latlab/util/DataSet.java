// A small replacement for the org.latlab library (which can't be had), written for this project
// from its callers.
package org.latlab.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.latlab.model.BayesNet;

/**
 * Discrete data: a sorted array of variables and the distinct cases over them, each with a
 * weight (the number of times it occurs). A state of -1 means a missing value.
 * 
 * <p>
 * The text form (HLCM format) read by {@link #DataSet(InputStream)} and written by
 * {@link #save(PrintWriter)}, in UTF-8:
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
 * Each case line gives one state index per variable, in the order the variables are declared,
 * then the weight.
 * </p>
 */
public class DataSet {

	/**
	 * One distinct case: the states of the data's variables, in the order of
	 * {@link DataSet#getVariables()}, and its weight.
	 */
	public static class DataCase {

		private final int[] states;
		private double weight;

		private DataCase(int[] states, double weight) {
			this.states = states;
			this.weight = weight;
		}

		/**
		 * The state indices, -1 for a missing value.
		 */
		public int[] getStates() {
			return states;
		}

		public double getWeight() {
			return weight;
		}
	}

	private String name = "data";

	private Variable[] variables;

	private final ArrayList<DataCase> data = new ArrayList<DataCase>();

	/**
	 * The cases by their states (as text), to merge equal cases.
	 */
	private final Map<String, DataCase> index = new HashMap<String, DataCase>();

	private double totalWeight;

	/**
	 * An empty data set over the given variables, which it holds sorted.
	 */
	public DataSet(Variable[] variables) {
		this.variables = variables.clone();
		Arrays.sort(this.variables);
	}

	/**
	 * Reads data in the HLCM text format (UTF-8) from the stream, and closes it.
	 * 
	 * @throws IOException
	 *             if the stream can't be read or is not in the format
	 * @throws TrialVersionLimitException
	 *             if there are more variables than the free version handles
	 */
	public DataSet(InputStream input) throws IOException {
		BufferedReader reader = new BufferedReader(new InputStreamReader(input, "UTF-8"));
		try {
			read(reader);
		} finally {
			reader.close();
		}
	}

	private void read(BufferedReader reader) throws IOException {
		List<Variable> declared = new ArrayList<Variable>();
		int[] order = null;
		int lineNumber = 0;
		String line;

		while ((line = reader.readLine()) != null) {
			lineNumber++;
			int comment = line.indexOf("//");
			if (comment >= 0) {
				line = line.substring(0, comment);
			}
			line = line.trim();
			if (line.length() == 0) {
				continue;
			}

			int colon = line.indexOf(':');
			if (order == null && colon >= 0) {
				String head = line.substring(0, colon).trim();
				String[] tail = split(line.substring(colon + 1));
				if (declared.isEmpty() && head.equals("Name")) {
					name = tail.length > 0 ? tail[0] : "";
				} else if (tail.length == 0) {
					throw new IOException("Line " + lineNumber + ": the variable " + head
							+ " has no states");
				} else {
					declared.add(new Variable(head, new ArrayList<String>(Arrays.asList(tail))));
				}
				continue;
			}

			if (order == null) {
				// the first case: the variables are complete, so sort them
				if (declared.isEmpty()) {
					throw new IOException("Line " + lineNumber + ": no variables declared");
				}
				TrialVersionLimitException.check(declared.size());
				variables = declared.toArray(new Variable[declared.size()]);
				Arrays.sort(variables);
				order = new int[variables.length];
				for (int i = 0; i < order.length; i++) {
					for (int j = 0; j < variables.length; j++) {
						if (variables[j] == declared.get(i)) {
							order[i] = j;
						}
					}
				}
			}

			String[] tokens = split(line);
			if (tokens.length != order.length && tokens.length != order.length + 1) {
				throw new IOException("Line " + lineNumber + ": expected " + order.length
						+ " states and a weight");
			}
			try {
				int[] states = new int[order.length];
				for (int i = 0; i < order.length; i++) {
					int state = Integer.parseInt(tokens[i]);
					if (state < -1 || state >= declared.get(i).getCardinality()) {
						throw new IOException("Line " + lineNumber + ": no state " + state
								+ " in " + declared.get(i).getName());
					}
					states[order[i]] = state;
				}
				double weight =
						tokens.length > order.length ? Double.parseDouble(tokens[order.length])
								: 1;
				addDataCase(states, weight);
			} catch (NumberFormatException e) {
				throw new IOException("Line " + lineNumber + ": " + e.getMessage());
			}
		}

		if (order == null) {
			// variables without cases
			TrialVersionLimitException.check(declared.size());
			variables = declared.toArray(new Variable[declared.size()]);
			Arrays.sort(variables);
		}
	}

	private static String[] split(String text) {
		text = text.trim();
		return text.length() == 0 ? new String[0] : text.split("\\s+");
	}

	/**
	 * The variables, sorted by their natural order.
	 */
	public Variable[] getVariables() {
		return variables;
	}

	public int getDimension() {
		return variables.length;
	}

	/**
	 * The distinct cases.
	 */
	public ArrayList<DataCase> getData() {
		return data;
	}

	/**
	 * The sum of the weights of the cases.
	 */
	public double getTotalWeight() {
		return totalWeight;
	}

	/**
	 * Adds a case, or adds the weight to the equal case held.
	 * 
	 * @param states
	 *            the state indices in the order of {@link #getVariables()}, -1 for missing
	 */
	public void addDataCase(int[] states, double weight) {
		String key = Arrays.toString(states);
		DataCase found = index.get(key);
		if (found == null) {
			found = new DataCase(states.clone(), 0);
			index.put(key, found);
			data.add(found);
		}
		found.weight += weight;
		totalWeight += weight;
	}

	/**
	 * Maps each variable to its column in {@link #getVariables()}.
	 */
	public Map<Variable, Integer> createVariableToIndexMap() {
		Map<Variable, Integer> map = new HashMap<Variable, Integer>();
		for (int i = 0; i < variables.length; i++) {
			map.put(variables[i], i);
		}
		return map;
	}

	/**
	 * The data restricted to the given variables (which are among this data's); cases that become
	 * equal are merged.
	 */
	public DataSet project(ArrayList<Variable> projected) {
		DataSet result = new DataSet(projected.toArray(new Variable[projected.size()]));
		result.name = name;

		List<Variable> all = Arrays.asList(variables);
		int[] columns = new int[result.variables.length];
		for (int i = 0; i < columns.length; i++) {
			columns[i] = all.indexOf(result.variables[i]);
		}

		int[] states = new int[columns.length];
		for (DataCase datum : data) {
			for (int i = 0; i < columns.length; i++) {
				states[i] = datum.states[columns[i]];
			}
			result.addDataCase(states, datum.weight);
		}
		return result;
	}

	/**
	 * The same data with each variable replaced by the model's equal variable (same name and
	 * states), so that the data's variables are the model's objects. Variables the model lacks
	 * are kept.
	 */
	public DataSet synchronize(BayesNet model) {
		Collection<Variable> modelVariables = model.getVariables();
		Variable[] synchronizedVariables = variables.clone();
		for (int i = 0; i < synchronizedVariables.length; i++) {
			for (Variable modelVariable : modelVariables) {
				if (modelVariable.equals(synchronizedVariables[i])) {
					synchronizedVariables[i] = modelVariable;
					break;
				}
			}
		}

		DataSet result = new DataSet(synchronizedVariables);
		result.name = name;
		for (DataCase datum : data) {
			result.addDataCase(datum.states, datum.weight);
		}
		return result;
	}

	/**
	 * Writes the data in the HLCM text format and flushes the writer.
	 */
	public void save(PrintWriter writer) {
		writer.println("// data in HLCM format: the variables with their states, then the "
				+ "distinct cases (state indices, -1 for missing) with their weights");
		writer.println("Name: " + name);
		writer.println();

		for (Variable variable : variables) {
			StringBuilder line = new StringBuilder(variable.getName()).append(':');
			for (String state : variable.getStates()) {
				line.append(' ').append(state);
			}
			writer.println(line);
		}
		writer.println();

		for (DataCase datum : data) {
			StringBuilder line = new StringBuilder();
			for (int state : datum.states) {
				line.append(state).append(' ');
			}
			if (datum.weight == Math.rint(datum.weight) && Math.abs(datum.weight) < 1e15) {
				line.append((long) datum.weight);
			} else {
				line.append(datum.weight);
			}
			writer.println(line);
		}
		writer.flush();
	}
}
