package telvolin.reasoner;

import java.util.HashMap;
import java.util.Map;

import telvolin.util.Variable;

/**
 * Observed values by variable: the index of the state for a discrete variable, the value for a
 * continuous one.
 */
public class Evidences {
	private final Map<Variable, Double> values = new HashMap<Variable, Double>();

	public void add(Variable variable, double value) {
		values.put(variable, value);
	}

	/**
	 * The observed value, or NaN if the variable is not observed.
	 */
	public double value(Variable variable) {
		Double value = values.get(variable);
		return value == null ? Double.NaN : value;
	}
}
