// A small replacement for the org.latlab library (which can't be had), written for this project
// from its callers.
package org.latlab.model;

import java.util.Arrays;

import org.latlab.reasoner.CliqueTreePropagation;
import org.latlab.util.Utils;

/**
 * Computes the mutual information between the variables of two nodes under the joint
 * distribution of a network (natural logarithm).
 */
public class MutualInformationComputer {

	private final CliqueTreePropagation ctp;

	public MutualInformationComputer(BayesNet network) {
		ctp = new CliqueTreePropagation(network);
		ctp.propagate();
	}

	/**
	 * The mutual information between the two nodes' variables; the nodes need not be adjacent.
	 */
	public double compute(BeliefNode first, BeliefNode second) {
		return Utils.computeMutualInformation(ctp.computeBelief(Arrays.asList(first
				.getVariable(), second.getVariable())));
	}
}
