package telvolin.learner.geast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import telvolin.util.DiscreteVariable;
import telvolin.util.Function;
import telvolin.util.Potential;

/**
 * Expected counts of a discrete family, laid out with the node's own variable varying fastest.
 */
public class DiscreteCliqueSufficientStatistics implements SufficientStatistics {
	private final double[] counts;
	private final double smoothing;

	public DiscreteCliqueSufficientStatistics(int size, double smoothing) {
		counts = new double[size];
		this.smoothing = smoothing;
	}

	@Override
	public void reset() {
		Arrays.fill(counts, 0);
	}

	@Override
	public void add(Potential cliquePotential, double weight) {
		add(((Function) cliquePotential).getCells(), weight);
	}

	public void add(double[] belief, double weight) {
		for (int i = 0; i < counts.length; i++) {
			counts[i] += belief[i] * weight;
		}
	}

	@Override
	public void add(SufficientStatistics other) {
		double[] more = ((DiscreteCliqueSufficientStatistics) other).counts;
		for (int i = 0; i < counts.length; i++) {
			counts[i] += more[i];
		}
	}

	/**
	 * The counts plus smoothing, normalized for each parent configuration. A configuration
	 * without any count gets the uniform distribution.
	 */
	@Override
	public Function computePotential(DiscreteVariable variable, Collection<DiscreteVariable> parents) {
		List<DiscreteVariable> variables = new ArrayList<DiscreteVariable>(parents);
		variables.add(variable);
		Function potential = Function.createFunction(variables);
		double[] cells = potential.getCells();
		int cardinality = variable.getCardinality();
		for (int start = 0; start < cells.length; start += cardinality) {
			double sum = 0;
			for (int s = start; s < start + cardinality; s++) {
				cells[s] = counts[s] + smoothing;
				sum += cells[s];
			}
			for (int s = start; s < start + cardinality; s++) {
				cells[s] = sum > 0 ? cells[s] / sum : 1.0 / cardinality;
			}
		}
		return potential;
	}
}
