package telvolin.util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A table of real values over the joint states of discrete variables. Cells are stored with the
 * last variable varying fastest: over [A, B], the cells are (a0,b0), (a0,b1), ..., (a1,b0), ...
 */
public class Function implements Potential {
	private final List<DiscreteVariable> variables;
	private final int[] cardinalities;
	private final double[] cells;

	private Function(List<DiscreteVariable> variables) {
		this.variables = Collections.unmodifiableList(new ArrayList<DiscreteVariable>(variables));
		cardinalities = new int[variables.size()];
		int size = 1;
		for (int i = 0; i < cardinalities.length; i++) {
			cardinalities[i] = variables.get(i).getCardinality();
			size *= cardinalities[i];
		}
		cells = new double[size];
	}

	/**
	 * Creates a function over the variables, with every cell 0.
	 */
	public static Function createFunction(List<DiscreteVariable> variables) {
		return new Function(variables);
	}

	public List<DiscreteVariable> getVariables() {
		return variables;
	}

	public int getDomainSize() {
		return cells.length;
	}

	/**
	 * The cells themselves (not a copy), last variable fastest.
	 */
	public double[] getCells() {
		return cells;
	}

	/**
	 * Sets the cells from values listed with the last variable of order varying fastest. The
	 * order must hold the variables of this function, in any order.
	 */
	public void setCells(List<DiscreteVariable> order, List<Double> values) {
		int[] strides = strides();
		int[] orderStrides = new int[order.size()];
		int[] orderCardinalities = new int[order.size()];
		for (int i = 0; i < order.size(); i++) {
			int position = variables.indexOf(order.get(i));
			orderStrides[i] = strides[position];
			orderCardinalities[i] = cardinalities[position];
		}
		int[] states = new int[order.size()];
		for (int i = 0; i < values.size(); i++) {
			int index = 0;
			for (int j = 0; j < states.length; j++) {
				index += states[j] * orderStrides[j];
			}
			cells[index] = values.get(i);
			increment(states, orderCardinalities);
		}
	}

	public double sum() {
		double sum = 0;
		for (double cell : cells) {
			sum += cell;
		}
		return sum;
	}

	/**
	 * Divides every cell by the sum of the cells, so that they sum to 1. A table summing to 0 is
	 * left as it is.
	 */
	public void normalize() {
		double sum = sum();
		if (sum > 0) {
			for (int i = 0; i < cells.length; i++) {
				cells[i] /= sum;
			}
		}
	}

	/**
	 * Sums out every variable not in kept. The result is over kept, in that order.
	 */
	public Function project(List<DiscreteVariable> kept) {
		Function result = new Function(kept);
		int[] resultStrides = result.strides();
		int[] map = new int[variables.size()];
		for (int i = 0; i < map.length; i++) {
			int position = kept.indexOf(variables.get(i));
			map[i] = position < 0 ? 0 : resultStrides[position];
		}
		int[] states = new int[variables.size()];
		for (int i = 0; i < cells.length; i++) {
			int index = 0;
			for (int j = 0; j < states.length; j++) {
				index += states[j] * map[j];
			}
			result.cells[index] += cells[i];
			increment(states, cardinalities);
		}
		return result;
	}

	private int[] strides() {
		int[] strides = new int[cardinalities.length];
		int stride = 1;
		for (int i = cardinalities.length - 1; i >= 0; i--) {
			strides[i] = stride;
			stride *= cardinalities[i];
		}
		return strides;
	}

	/**
	 * Moves to the next joint state, last position fastest.
	 */
	private static void increment(int[] states, int[] cardinalities) {
		for (int j = states.length - 1; j >= 0; j--) {
			states[j]++;
			if (states[j] < cardinalities[j]) {
				return;
			}
			states[j] = 0;
		}
	}

	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder(variables.toString()).append(':');
		for (double cell : cells) {
			builder.append(' ').append(cell);
		}
		return builder.toString();
	}
}
