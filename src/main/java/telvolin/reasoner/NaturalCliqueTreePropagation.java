package telvolin.reasoner;

import java.util.Arrays;
import java.util.Collections;

import telvolin.model.BeliefNode;
import telvolin.model.ContinuousBeliefNode;
import telvolin.model.DiscreteBeliefNode;
import telvolin.model.Gltm;
import telvolin.util.DiscreteVariable;
import telvolin.util.Function;

/**
 * Exact inference on a {@link Gltm} by message passing along its tree: evidence may be discrete
 * states and continuous values. Messages are rescaled as they go, and the scales are summed into
 * the log-likelihood of the evidence.
 */
public class NaturalCliqueTreePropagation {
	private final NaturalCliqueTree tree;

	private Evidences evidences = new Evidences();

	private final double[][] cpts;
	/** Local evidence of each discrete node, including its continuous children. */
	private final double[][] lambda;
	/** Evidence from the subtree of each node. */
	private final double[][] beta;
	/** Message from each node to its parent, over the parent's states. */
	private final double[][] up;
	/** Distribution of each node given the evidence outside its subtree. */
	private final double[][] pi;
	/** For each non-root node, its parent's distribution given the evidence outside the node's subtree. */
	private final double[][] outside;

	private double loglikelihood = Double.NaN;

	public NaturalCliqueTreePropagation(Gltm model) {
		this(new NaturalCliqueTree(model));
	}

	public NaturalCliqueTreePropagation(NaturalCliqueTree tree) {
		this.tree = tree;
		int size = tree.size();
		cpts = new double[size][];
		lambda = new double[size][];
		beta = new double[size][];
		up = new double[size][];
		pi = new double[size][];
		outside = new double[size][];
		for (int i = 0; i < size; i++) {
			int cardinality = tree.discreteNodes[i].getVariable().getCardinality();
			lambda[i] = new double[cardinality];
			beta[i] = new double[cardinality];
			pi[i] = new double[cardinality];
			int parent = tree.parents[i];
			if (parent >= 0) {
				int parentCardinality = tree.discreteNodes[parent].getVariable().getCardinality();
				up[i] = new double[parentCardinality];
				outside[i] = new double[parentCardinality];
			}
		}
	}

	public Gltm model() {
		return tree.model();
	}

	/**
	 * Sets the evidence for the next propagation.
	 */
	public void use(Evidences evidences) {
		this.evidences = evidences;
	}

	/**
	 * Propagates the evidence with the current parameters of the model.
	 *
	 * @return the log-likelihood of the evidence
	 */
	public double propagate() {
		int size = tree.size();
		double logScale = 0;

		for (ContinuousBeliefNode node : tree.continuousRoots) {
			double x = evidences.value(node.getVariable());
			if (!Double.isNaN(x)) {
				logScale += node.computeLogDensity(0, x);
			}
		}

		for (int i = 0; i < size; i++) {
			DiscreteBeliefNode node = tree.discreteNodes[i];
			cpts[i] = node.potential().getCells();
			logScale += computeLocalEvidence(i, node);
		}

		// Upward pass: children before parents.
		for (int i = size - 1; i >= 0; i--) {
			double[] b = beta[i];
			System.arraycopy(lambda[i], 0, b, 0, b.length);
			for (int child : tree.children[i]) {
				multiply(b, up[child]);
			}
			logScale += rescale(b);
			double[] cpt = cpts[i];
			int cardinality = b.length;
			if (tree.parents[i] >= 0) {
				double[] message = up[i];
				for (int t = 0; t < message.length; t++) {
					double sum = 0;
					for (int s = 0; s < cardinality; s++) {
						sum += cpt[t * cardinality + s] * b[s];
					}
					message[t] = sum;
				}
				logScale += rescale(message);
			} else {
				double sum = 0;
				for (int s = 0; s < cardinality; s++) {
					sum += cpt[s] * b[s];
				}
				logScale += Math.log(sum);
			}
		}

		// Downward pass: parents before children.
		for (int i = 0; i < size; i++) {
			int parent = tree.parents[i];
			double[] p = pi[i];
			double[] cpt = cpts[i];
			if (parent < 0) {
				System.arraycopy(cpt, 0, p, 0, p.length);
			} else {
				computeOutside(i, parent);
				double[] out = outside[i];
				Arrays.fill(p, 0);
				for (int t = 0; t < out.length; t++) {
					for (int s = 0; s < p.length; s++) {
						p[s] += out[t] * cpt[t * p.length + s];
					}
				}
			}
			normalize(p);
		}

		loglikelihood = logScale;
		return loglikelihood;
	}

	/**
	 * Fills lambda[i] with the evidence on the node and on its continuous children.
	 *
	 * @return the log of the factor taken out
	 */
	private double computeLocalEvidence(int i, DiscreteBeliefNode node) {
		double[] l = lambda[i];
		Arrays.fill(l, 0);
		double observed = evidences.value(node.getVariable());
		if (!Double.isNaN(observed)) {
			for (int s = 0; s < l.length; s++) {
				if (s != (int) observed) {
					l[s] = Double.NEGATIVE_INFINITY;
				}
			}
		}
		for (ContinuousBeliefNode child : tree.continuousChildren[i]) {
			double x = evidences.value(child.getVariable());
			if (!Double.isNaN(x)) {
				for (int s = 0; s < l.length; s++) {
					l[s] += child.computeLogDensity(s, x);
				}
			}
		}
		double max = Double.NEGATIVE_INFINITY;
		for (double value : l) {
			max = Math.max(max, value);
		}
		for (int s = 0; s < l.length; s++) {
			l[s] = max == Double.NEGATIVE_INFINITY ? 0 : Math.exp(l[s] - max);
		}
		return max;
	}

	/**
	 * The parent's distribution given the evidence outside the subtree of node i.
	 */
	private void computeOutside(int i, int parent) {
		double[] out = outside[i];
		double[] message = up[i];
		boolean divisible = true;
		for (int t = 0; t < out.length && divisible; t++) {
			divisible = message[t] > 0;
		}
		if (divisible) {
			for (int t = 0; t < out.length; t++) {
				out[t] = pi[parent][t] * beta[parent][t] / message[t];
			}
		} else {
			for (int t = 0; t < out.length; t++) {
				out[t] = pi[parent][t] * lambda[parent][t];
			}
			for (int sibling : tree.children[parent]) {
				if (sibling != i) {
					multiply(out, up[sibling]);
				}
			}
		}
		normalize(out);
	}

	public double loglikelihood() {
		return loglikelihood;
	}

	/**
	 * The posterior distribution of a discrete variable of the model, normalized.
	 */
	public Function getMarginal(DiscreteVariable variable) {
		int i = tree.position(variable);
		Function marginal = Function.createFunction(Collections.singletonList(variable));
		double[] cells = marginal.getCells();
		for (int s = 0; s < cells.length; s++) {
			cells[s] = pi[i][s] * beta[i][s];
		}
		marginal.normalize();
		return marginal;
	}

	/**
	 * The posterior of the node's family, normalized, laid out like its parameters: for a discrete
	 * node the joint of parent and node (node fastest, or the node alone for a root), for a
	 * continuous node the distribution of its parent.
	 */
	public double[] computeFamilyBelief(BeliefNode node) {
		if (node instanceof ContinuousBeliefNode) {
			int parent = tree.position(node.getVariable());
			double[] belief = new double[pi[parent].length];
			for (int t = 0; t < belief.length; t++) {
				belief[t] = pi[parent][t] * beta[parent][t];
			}
			normalize(belief);
			return belief;
		}
		int i = tree.position(node.getVariable());
		int cardinality = beta[i].length;
		double[] belief = new double[cpts[i].length];
		if (tree.parents[i] < 0) {
			for (int s = 0; s < cardinality; s++) {
				belief[s] = pi[i][s] * beta[i][s];
			}
		} else {
			double[] out = outside[i];
			for (int t = 0; t < out.length; t++) {
				for (int s = 0; s < cardinality; s++) {
					belief[t * cardinality + s] = out[t] * cpts[i][t * cardinality + s] * beta[i][s];
				}
			}
		}
		normalize(belief);
		return belief;
	}

	private static void multiply(double[] target, double[] factor) {
		for (int s = 0; s < target.length; s++) {
			target[s] *= factor[s];
		}
	}

	/**
	 * Divides by the largest entry.
	 *
	 * @return the log of that entry
	 */
	private static double rescale(double[] values) {
		double max = 0;
		for (double value : values) {
			max = Math.max(max, value);
		}
		if (max == 0) {
			return Double.NEGATIVE_INFINITY;
		}
		for (int s = 0; s < values.length; s++) {
			values[s] /= max;
		}
		return Math.log(max);
	}

	private static void normalize(double[] values) {
		double sum = 0;
		for (double value : values) {
			sum += value;
		}
		if (sum > 0) {
			for (int s = 0; s < values.length; s++) {
				values[s] /= sum;
			}
		}
	}
}
