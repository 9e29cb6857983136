/*
 * Gives the discrete view of a mixed data set's variables: discrete variables pass through, and
 * each continuous variable becomes BINS equal-width bins from its smallest to largest observed
 * value. The bin labels and the range are built on first request and cached per variable, and
 * discretize reads that cached range to place a value.
 */
package telvolin.analysis.miCurve;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import telvolin.data.MixedDataSet;
import telvolin.util.DiscreteVariable;
import telvolin.util.Variable;

/**
 * The variables of a data set seen as discrete ones: a discrete variable stands for itself, a
 * continuous one is cut into equal-width bins between its smallest and largest observed values.
 */
public class DiscretizedData {
	static final int BINS = 10;

	private final MixedDataSet data;
	private final Map<Variable, DiscreteVariable> discretized = new HashMap<Variable, DiscreteVariable>();
	private final Map<Variable, double[]> ranges = new HashMap<Variable, double[]>();

	DiscretizedData(MixedDataSet data) {
		this.data = data;
	}

	public List<DiscreteVariable> getDiscretizedVariables(List<Variable> variables) {
		List<DiscreteVariable> result = new ArrayList<DiscreteVariable>(variables.size());
		for (Variable variable : variables) {
			result.add(getDiscretizedVariable(variable));
		}
		return result;
	}

	public DiscreteVariable getDiscretizedVariable(Variable variable) {
		if (variable instanceof DiscreteVariable) {
			return (DiscreteVariable) variable;
		}
		DiscreteVariable result = discretized.get(variable);
		if (result == null) {
			double[] range = computeRange(data.indexOf(variable));
			List<String> states = new ArrayList<String>(BINS);
			// A range of 2 to 12 gives width 1 and labels [2,3) to [11,12).
			double width = (range[1] - range[0]) / BINS;
			for (int i = 0; i < BINS; i++) {
				states.add(String.format("[%g,%g)", range[0] + i * width, range[0] + (i + 1) * width));
			}
			result = new DiscreteVariable(variable.getName(), states);
			discretized.put(variable, result);
			ranges.put(variable, range);
		}
		return result;
	}

	/**
	 * The state of the discretized variable for a value, or -1 for a missing value.
	 */
	int discretize(Variable variable, double value) {
		if (Double.isNaN(value)) {
			return -1;
		}
		if (variable instanceof DiscreteVariable) {
			return (int) value;
		}
		getDiscretizedVariable(variable);
		double[] range = ranges.get(variable);
		// All observed values are equal, or none were observed, so every value goes to bin 0.
		if (range[1] <= range[0]) {
			return 0;
		}
		// With range 2 to 12, value 7.5 gives 5.5 / 10 * 10 = 5; the maximum 12 gives 10, which is
		// clamped into the last bin 9.
		int bin = (int) ((value - range[0]) / (range[1] - range[0]) * BINS);
		return Math.max(0, Math.min(BINS - 1, bin));
	}

	private double[] computeRange(int column) {
		double min = Double.POSITIVE_INFINITY;
		double max = Double.NEGATIVE_INFINITY;
		for (int i = 0; i < data.size(); i++) {
			double value = data.get(i).value(column);
			if (!Double.isNaN(value)) {
				min = Math.min(min, value);
				max = Math.max(max, value);
			}
		}
		// A column with only missing values, or no rows at all, leaves min above max, so the range
		// becomes 0 to 0.
		return min > max ? new double[] { 0, 0 } : new double[] { min, max };
	}
}
