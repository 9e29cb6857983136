// A small replacement for the org.latlab library (which can't be had), written for this project
// from its callers.
package org.latlab.util;

import org.latlab.model.BayesNet;
import org.latlab.model.BeliefNode;
import org.latlab.reasoner.CliqueTreePropagation;

import telvolin.graph.AbstractNode;
import telvolin.graph.DirectedNode;

/**
 * Scores of a network on data. Higher is better; all are in natural-log units.
 */
public class ScoreCalculator {

	/**
	 * Log-likelihood minus half the number of free parameters times the log of the total weight
	 * of the data.
	 */
	public static final String BIC = "BIC";

	/**
	 * Log-likelihood minus the number of free parameters.
	 */
	public static final String AIC = "AIC";

	/**
	 * The log-likelihood of the data.
	 */
	public static final String LOGLIKELIHOOD = "Loglikelihood";

	private ScoreCalculator() {
	}

	/**
	 * The names of the scores {@link #computeScore} computes.
	 */
	public static String[] getAvailableScores() {
		return new String[] { BIC, AIC, LOGLIKELIHOOD };
	}

	/**
	 * Computes the named score (one of {@link #getAvailableScores()}) of the network on the data.
	 * Data variables the network lacks are ignored.
	 */
	public static double computeScore(BayesNet network, DataSet data, String score) {
		double loglikelihood = computeLoglikelihood(network, data);
		if (LOGLIKELIHOOD.equals(score)) {
			return loglikelihood;
		}
		double dimension = computeDimension(network);
		return loglikelihood
				- (BIC.equals(score) ? dimension * Math.log(data.getTotalWeight()) / 2 : dimension);
	}

	private static double computeLoglikelihood(BayesNet network, DataSet data) {
		CliqueTreePropagation ctp = new CliqueTreePropagation(network);
		Variable[] variables = data.getVariables();
		double loglikelihood = 0;
		for (DataSet.DataCase datum : data.getData()) {
			ctp.setEvidence(variables, datum.getStates());
			loglikelihood += datum.getWeight() * ctp.propagate();
		}
		return loglikelihood;
	}

	/**
	 * The number of free parameters: for each node, (cardinality - 1) times the number of joint
	 * states of its parents.
	 */
	private static long computeDimension(BayesNet network) {
		long dimension = 0;
		for (AbstractNode node : network.getNodes()) {
			long free = ((BeliefNode) node).getVariable().getCardinality() - 1;
			for (DirectedNode parent : ((BeliefNode) node).getParents()) {
				free *= ((BeliefNode) parent).getVariable().getCardinality();
			}
			dimension += free;
		}
		return dimension;
	}
}
