// A small replacement for the org.latlab library (which can't be had), written for this project
// from its callers.
package org.latlab.util;

import java.util.Arrays;
import java.util.List;

/**
 * A table of real values over the joint states of a list of discrete variables. The cells are
 * laid out row-major: the last variable of {@link #getVariables()} varies fastest.
 */
public class Function implements Cloneable {

	private final Variable[] variables;

	/**
	 * The step in the cells between two successive states of each variable.
	 */
	private final int[] strides;

	private final double[] cells;

	private Function(Variable[] variables) {
		this.variables = variables;
		strides = new int[variables.length];
		int size = 1;
		for (int i = variables.length - 1; i >= 0; i--) {
			strides[i] = size;
			size *= variables[i].getCardinality();
		}
		cells = new double[size];
	}

	/**
	 * A function over the variables, in that order, with all cells zero.
	 */
	public static Function createFunction(List<Variable> variables) {
		return new Function(variables.toArray(new Variable[variables.size()]));
	}

	/**
	 * The function over the single variable that is 1 at the given state and 0 elsewhere.
	 */
	public static Function createIndicatorFunction(Variable variable, int state) {
		Function result = new Function(new Variable[] { variable });
		result.cells[state] = 1;
		return result;
	}

	/**
	 * The variables, in the order of the cell layout.
	 */
	public List<Variable> getVariables() {
		return Arrays.asList(variables);
	}

	/**
	 * The number of cells.
	 */
	public int getDomainSize() {
		return cells.length;
	}

	/**
	 * The cells held by this function (not a copy: writing into it changes the function).
	 */
	public double[] getCells() {
		return cells;
	}

	/**
	 * A copy of the cells laid out in the given order of this function's variables (the last one
	 * varying fastest).
	 */
	public double[] getCells(List<Variable> order) {
		Variable[] domain = order.toArray(new Variable[order.size()]);
		int[] map = indexMap(domain, stridesIn(domain, this));
		double[] result = new double[cells.length];
		for (int i = 0; i < map.length; i++) {
			result[i] = cells[map[i]];
		}
		return result;
	}

	/**
	 * The product of this function and the other one, over the variables of both (this
	 * function's first).
	 */
	public Function times(Function other) {
		Variable[] domain = Arrays.copyOf(variables, variables.length + other.variables.length);
		int size = variables.length;
		for (Variable variable : other.variables) {
			if (position(variable) < 0) {
				domain[size++] = variable;
			}
		}
		Function result = new Function(Arrays.copyOf(domain, size));
		int[] thisMap = indexMap(result.variables, stridesIn(result.variables, this));
		int[] otherMap = indexMap(result.variables, stridesIn(result.variables, other));
		for (int i = 0; i < result.cells.length; i++) {
			result.cells[i] = cells[thisMap[i]] * other.cells[otherMap[i]];
		}
		return result;
	}

	/**
	 * This function multiplied by a constant.
	 */
	public Function times(double constant) {
		Function result = new Function(variables);
		for (int i = 0; i < cells.length; i++) {
			result.cells[i] = cells[i] * constant;
		}
		return result;
	}

	/**
	 * Adds the other function, which has the same variables (in any order), to this one.
	 */
	public void plus(Function other) {
		int[] map = indexMap(variables, stridesIn(variables, other));
		for (int i = 0; i < cells.length; i++) {
			cells[i] += other.cells[map[i]];
		}
	}

	/**
	 * Scales the cells so that they sum to one (all equal if they sum to zero).
	 */
	public void normalize() {
		double sum = 0;
		for (double cell : cells) {
			sum += cell;
		}
		for (int i = 0; i < cells.length; i++) {
			cells[i] = sum > 0 ? cells[i] / sum : 1.0 / cells.length;
		}
	}

	/**
	 * Scales the cells so that, for each joint state of the other variables, the cells over the
	 * states of the given variable sum to one (all equal where they sum to zero).
	 */
	public void normalize(Variable variable) {
		int index = position(variable);
		int stride = strides[index];
		int cardinality = variables[index].getCardinality();
		int block = stride * cardinality;
		for (int start = 0; start < cells.length; start += block) {
			for (int offset = 0; offset < stride; offset++) {
				double sum = 0;
				for (int s = 0; s < cardinality; s++) {
					sum += cells[start + offset + s * stride];
				}
				for (int s = 0; s < cardinality; s++) {
					int i = start + offset + s * stride;
					cells[i] = sum > 0 ? cells[i] / sum : 1.0 / cardinality;
				}
			}
		}
	}

	/**
	 * The function over the other variables obtained by summing over the states of the given
	 * one.
	 */
	public Function sumOut(Variable variable) {
		int index = position(variable);
		Variable[] domain = new Variable[variables.length - 1];
		for (int i = 0, j = 0; i < variables.length; i++) {
			if (i != index) {
				domain[j++] = variables[i];
			}
		}
		Function result = new Function(domain);
		int[] map = indexMap(variables, stridesIn(variables, result));
		for (int i = 0; i < cells.length; i++) {
			result.cells[map[i]] += cells[i];
		}
		return result;
	}

	/**
	 * Replaces the target variable by a binary one: one of its states is the kept state of the
	 * target, the other the sum over the states to merge. The kept state comes first when it is
	 * state 0, last otherwise.
	 */
	public Function combine(Variable target, int[] statesToMerge, int stateToKeep,
			Variable newBinary) {
		int[] newStates = new int[target.getCardinality()];
		Arrays.fill(newStates, -1);
		int kept = stateToKeep == 0 ? 0 : 1;
		for (int state : statesToMerge) {
			newStates[state] = 1 - kept;
		}
		newStates[stateToKeep] = kept;
		return replace(target, newStates, newBinary);
	}

	/**
	 * Restricts the variable to two of its states, which become states 0 and 1 of the new binary
	 * variable.
	 */
	public Function OnlyKeepTwoStates(Variable variable, int first, int second, Variable newBinary) {
		int[] newStates = new int[variable.getCardinality()];
		Arrays.fill(newStates, -1);
		newStates[first] = 0;
		newStates[second] = 1;
		return replace(variable, newStates, newBinary);
	}

	/**
	 * The function in which the variable is replaced by the new one, at the same place: each
	 * state s of the old variable adds its cells to state newStates[s] of the new one (nothing
	 * when it is -1).
	 */
	private Function replace(Variable old, int[] newStates, Variable replacement) {
		int index = position(old);
		Variable[] domain = variables.clone();
		domain[index] = replacement;
		Function result = new Function(domain);
		int[] states = new int[variables.length];
		for (int i = 0; i < cells.length; i++) {
			int target = newStates[states[index]];
			if (target >= 0) {
				int j = 0;
				for (int k = 0; k < states.length; k++) {
					j += (k == index ? target : states[k]) * result.strides[k];
				}
				result.cells[j] += cells[i];
			}
			increment(variables, states);
		}
		return result;
	}

	@Override
	public Function clone() {
		Function result = new Function(variables);
		System.arraycopy(cells, 0, result.cells, 0, cells.length);
		return result;
	}

	private int position(Variable variable) {
		for (int i = 0; i < variables.length; i++) {
			if (variables[i].equals(variable)) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * The strides in the function of the given variables (0 for the ones it lacks).
	 */
	private static int[] stridesIn(Variable[] domain, Function function) {
		int[] result = new int[domain.length];
		for (int i = 0; i < domain.length; i++) {
			int index = function.position(domain[i]);
			result[i] = index < 0 ? 0 : function.strides[index];
		}
		return result;
	}

	/**
	 * For each joint state of the domain (in row-major order), the index given by the other
	 * strides.
	 */
	public static int[] indexMap(Variable[] domain, int[] otherStrides) {
		int size = 1;
		for (Variable variable : domain) {
			size *= variable.getCardinality();
		}
		int[] map = new int[size];
		int[] states = new int[domain.length];
		int index = 0;
		for (int i = 0; i < size; i++) {
			map[i] = index;
			for (int k = domain.length - 1; k >= 0; k--) {
				if (++states[k] < domain[k].getCardinality()) {
					index += otherStrides[k];
					break;
				}
				index -= otherStrides[k] * (states[k] - 1);
				states[k] = 0;
			}
		}
		return map;
	}

	private static void increment(Variable[] domain, int[] states) {
		for (int k = domain.length - 1; k >= 0; k--) {
			if (++states[k] < domain[k].getCardinality()) {
				return;
			}
			states[k] = 0;
		}
	}
}
