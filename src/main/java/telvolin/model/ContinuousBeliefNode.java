package telvolin.model;

import java.util.Arrays;

import telvolin.util.ContinuousVariable;
import telvolin.util.DiscreteVariable;

/**
 * A node of a one-dimensional continuous variable with a Gaussian distribution for each state of
 * its parent.
 */
public class ContinuousBeliefNode extends BeliefNode {
	private static final double LOG_2PI = Math.log(2 * Math.PI);

	private final ContinuousVariable variable;

	private double[] means = { 0 };
	private double[] variances = { 1 };

	ContinuousBeliefNode(ContinuousVariable variable) {
		super(variable);
		this.variable = variable;
	}

	@Override
	public ContinuousVariable getVariable() {
		return variable;
	}

	public double getMean(int parentState) {
		return means[parentState];
	}

	public double getVariance(int parentState) {
		return variances[parentState];
	}

	public void setParameters(int parentState, double mean, double variance) {
		means[parentState] = mean;
		variances[parentState] = variance;
	}

	/**
	 * The log of the Gaussian density at x given the parent state.
	 */
	public double computeLogDensity(int parentState, double x) {
		double difference = x - means[parentState];
		double variance = variances[parentState];
		return -0.5 * (LOG_2PI + Math.log(variance) + difference * difference / variance);
	}

	@Override
	public int computeDimension() {
		// A mean and a variance for each parent state.
		return 2 * means.length;
	}

	@Override
	void adaptToParent(DiscreteVariable parent) {
		double mean = 0;
		double variance = 0;
		for (int i = 0; i < means.length; i++) {
			mean += means[i] / means.length;
			variance += variances[i] / means.length;
		}
		int size = parent == null ? 1 : parent.getCardinality();
		means = new double[size];
		variances = new double[size];
		Arrays.fill(means, mean);
		Arrays.fill(variances, variance);
	}

	@Override
	void copyParameters(BeliefNode source) {
		ContinuousBeliefNode node = (ContinuousBeliefNode) source;
		means = node.means.clone();
		variances = node.variances.clone();
	}
}
