package telvolin.model;

import telvolin.util.DiscreteVariable;
import telvolin.util.Potential;

/**
 * A binomial count variable conditioned on a discrete parent: one success probability for each
 * parent state. After an observation of trials and successes, weight(i) is the posterior of parent
 * state i under a uniform prior.
 */
public class CBinomialPotential implements Potential {
	private final double[] probabilities;
	private final double[] weights;
	private double trials;
	private double successes;

	public CBinomialPotential(DiscreteVariable parent, double[] probabilities) {
		this.probabilities = probabilities;
		this.weights = new double[probabilities.length];
		observe(0, 0);
	}

	/**
	 * Records an observation and sets the parent-state weights in proportion to its likelihood.
	 */
	public void observe(double trials, double successes) {
		this.trials = trials;
		this.successes = successes;
		double[] logs = new double[weights.length];
		double max = Double.NEGATIVE_INFINITY;
		for (int i = 0; i < weights.length; i++) {
			logs[i] = logTerm(successes, probabilities[i]) + logTerm(trials - successes, 1 - probabilities[i]);
			max = Math.max(max, logs[i]);
		}
		double sum = 0;
		for (int i = 0; i < weights.length; i++) {
			weights[i] = max == Double.NEGATIVE_INFINITY ? 1 : Math.exp(logs[i] - max);
			sum += weights[i];
		}
		for (int i = 0; i < weights.length; i++) {
			weights[i] /= sum;
		}
	}

	private static double logTerm(double count, double p) {
		return count == 0 ? 0 : count * Math.log(p);
	}

	public double weight(int parentState) {
		return weights[parentState];
	}

	public double observedTrials() {
		return trials;
	}

	public double observedSuccesses() {
		return successes;
	}
}
