package telvolin.util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Information measures, in nats, over discrete distributions given as functions. The functions
 * need not be normalized.
 */
public class Utils {
	private Utils() {
	}

	/**
	 * The entropy -sum p log p of the normalized distribution; 0 log 0 counts as 0.
	 */
	public static double computeEntropy(Function distribution) {
		double sum = distribution.sum();
		double entropy = 0;
		for (double cell : distribution.getCells()) {
			if (cell > 0) {
				double p = cell / sum;
				entropy -= p * Math.log(p);
			}
		}
		return entropy;
	}

	/**
	 * The mutual information between the two variables of a joint distribution.
	 */
	public static double computeMutualInformation(Function joint) {
		List<DiscreteVariable> variables = joint.getVariables();
		return computeMutualInformation(joint,
				Collections.singletonList(variables.get(0)), variables.get(1));
	}

	/**
	 * The mutual information between the two variables of a joint distribution, divided by the
	 * geometric mean of their entropies, so that it lies in [0, 1]. It is 0 if either entropy is 0.
	 */
	public static double computeNormalizedMutualInformation(Function joint) {
		List<DiscreteVariable> variables = joint.getVariables();
		return computeNormalizedMutualInformation(joint,
				Collections.singletonList(variables.get(0)), variables.get(1));
	}

	/**
	 * The mutual information I(xs; y) = H(xs) + H(y) - H(xs, y) in the joint distribution, which
	 * may have other variables (they are summed out).
	 */
	public static double computeMutualInformation(Function joint, List<DiscreteVariable> xs,
			DiscreteVariable y) {
		double[] entropies = computeEntropies(joint, xs, y);
		return Math.max(0, entropies[0] + entropies[1] - entropies[2]);
	}

	/**
	 * I(xs; y) divided by the square root of H(xs) H(y).
	 */
	public static double computeNormalizedMutualInformation(Function joint,
			List<DiscreteVariable> xs, DiscreteVariable y) {
		double[] entropies = computeEntropies(joint, xs, y);
		double denominator = Math.sqrt(entropies[0] * entropies[1]);
		if (denominator <= 0) {
			return 0;
		}
		double mi = Math.max(0, entropies[0] + entropies[1] - entropies[2]);
		return Math.min(1, mi / denominator);
	}

	/**
	 * H(xs), H(y) and H(xs, y).
	 */
	private static double[] computeEntropies(Function joint, List<DiscreteVariable> xs,
			DiscreteVariable y) {
		List<DiscreteVariable> all = new ArrayList<DiscreteVariable>(xs);
		all.add(y);
		Function union = joint.project(all);
		return new double[] {
			computeEntropy(union.project(xs)),
			computeEntropy(union.project(Collections.singletonList(y))),
			computeEntropy(union)
		};
	}
}
