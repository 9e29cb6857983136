// A small replacement for the org.latlab library (which can't be had), written for this project
// from its callers.
package org.latlab.util;

import java.util.List;

/**
 * Information measures of distributions given as functions (natural logarithm, in nats).
 */
public class Utils {

	private Utils() {
	}

	/**
	 * The mutual information between the two variables of a joint distribution (normalized
	 * first if its cells do not sum to one).
	 */
	public static double computeMutualInformation(Function joint) {
		List<Variable> variables = joint.getVariables();
		double[] cells = joint.getCells();
		int rows = variables.get(0).getCardinality();
		int columns = variables.get(1).getCardinality();
		double total = 0;
		double[] rowSums = new double[rows];
		double[] columnSums = new double[columns];
		for (int r = 0; r < rows; r++) {
			for (int c = 0; c < columns; c++) {
				double p = cells[r * columns + c];
				rowSums[r] += p;
				columnSums[c] += p;
				total += p;
			}
		}
		if (total <= 0) {
			return 0;
		}
		double mi = 0;
		for (int r = 0; r < rows; r++) {
			for (int c = 0; c < columns; c++) {
				double p = cells[r * columns + c];
				if (p > 0) {
					mi += p / total * Math.log(p * total / (rowSums[r] * columnSums[c]));
				}
			}
		}
		return Math.max(mi, 0);
	}

	/**
	 * The entropy of a distribution.
	 */
	public static double computeEntropy(Function distribution) {
		double entropy = 0;
		for (double p : distribution.getCells()) {
			if (p > 0) {
				entropy -= p * Math.log(p);
			}
		}
		return entropy;
	}
}
