package telvolin.learner.geast;

import java.util.ArrayList;
import java.util.List;

import telvolin.data.Instance;
import telvolin.model.BeliefNode;
import telvolin.model.ContinuousBeliefNode;
import telvolin.model.DiscreteBeliefNode;
import telvolin.model.Gltm;
import telvolin.reasoner.NaturalCliqueTreePropagation;
import telvolin.util.DiscreteVariable;

/**
 * One EM run on its own copy of a model: each step computes the expected counts over the data
 * with the current parameters (E-step), then sets the parameters of the updated nodes from them
 * (M-step).
 */
public class Estimation {
    private final Gltm model;
    private final DataPropagation propagation;
    private final List<BeliefNode> updated;
    private final double smoothing;

    private double loglikelihood = Double.NEGATIVE_INFINITY;
    private int steps = 0;

    /**
     * @param focus
     *            the variables whose parameters are estimated; null for all
     */
    public Estimation(Gltm model, DataPropagation propagation, Focus focus, double smoothing) {
        this.model = model;
        this.propagation = propagation;
        this.smoothing = smoothing;
        List<BeliefNode> nodes = new ArrayList<BeliefNode>();
        for (BeliefNode node : model.getBeliefNodes()) {
            if (focus == null || focus.contains(node.getVariable())) {
                nodes.add(node);
            }
        }
        this.updated = nodes;
    }

    public Gltm model() {
        return model;
    }

    /**
     * The nodes whose parameters the steps change.
     */
    public List<BeliefNode> updatedNodes() {
        return updated;
    }

    /**
     * The log-likelihood found by the last step or computation.
     */
    public double loglikelihood() {
        return loglikelihood;
    }

    public int steps() {
        return steps;
    }

    /**
     * Runs one EM step.
     *
     * @return the log-likelihood of the parameters before the step
     */
    public double step(CovarianceConstrainer constrainer) {
        int size = updated.size();
        // Expected counts of each discrete family, laid out like its table (own variable fastest).
        double[][] counts = new double[size][];
        double[][][] moments = new double[size][][];
        int[] columns = new int[size];
        for (int n = 0; n < size; n++) {
            BeliefNode node = updated.get(n);
            if (node instanceof DiscreteBeliefNode) {
                counts[n] = new double[((DiscreteBeliefNode) node).potential().getDomainSize()];
            } else {
                DiscreteVariable parent = node.getParentVariable();
                moments[n] = new double[3][parent == null ? 1 : parent.getCardinality()];
                columns[n] = propagation.data.indexOf(node.getVariable());
            }
        }

        double sum = 0;
        for (int i = 0; i < propagation.size(); i++) {
            double weight = propagation.weight(i);
            NaturalCliqueTreePropagation ctp = propagation.compute(i);
            sum += ctp.loglikelihood() * weight;
            Instance instance = propagation.data.get(i);
            for (int n = 0; n < size; n++) {
                if (counts[n] != null) {
                    double[] belief = ctp.computeFamilyBelief(updated.get(n));
                    for (int k = 0; k < belief.length; k++) {
                        counts[n][k] += belief[k] * weight;
                    }
                } else if (columns[n] >= 0 && !Double.isNaN(instance.value(columns[n]))) {
                    double x = instance.value(columns[n]);
                    double[] belief = ctp.computeFamilyBelief(updated.get(n));
                    for (int t = 0; t < belief.length; t++) {
                        double w = belief[t] * weight;
                        moments[n][0][t] += w;
                        moments[n][1][t] += w * x;
                        moments[n][2][t] += w * x * x;
                    }
                }
            }
        }

        for (int n = 0; n < size; n++) {
            BeliefNode node = updated.get(n);
            if (counts[n] != null) {
                // The counts plus smoothing, normalized for each parent state; a parent state
                // without any count gets the uniform distribution.
                double[] cells = ((DiscreteBeliefNode) node).potential().getCells();
                int cardinality = ((DiscreteBeliefNode) node).getVariable().getCardinality();
                for (int start = 0; start < cells.length; start += cardinality) {
                    double total = 0;
                    for (int s = start; s < start + cardinality; s++) {
                        total += counts[n][s] + smoothing;
                    }
                    for (int s = start; s < start + cardinality; s++) {
                        cells[s] = total > 0 ? (counts[n][s] + smoothing) / total : 1.0 / cardinality;
                    }
                }
            } else {
                ContinuousBeliefNode continuous = (ContinuousBeliefNode) node;
                double[][] m = moments[n];
                for (int t = 0; t < m[0].length; t++) {
                    if (m[0][t] > 0) {
                        double mean = m[1][t] / m[0][t];
                        double variance = m[2][t] / m[0][t] - mean * mean;
                        continuous.setParameters(t, mean,
                                constrainer.constrain(continuous.getVariable(), variance));
                    }
                }
            }
        }

        steps++;
        loglikelihood = sum;
        return sum;
    }

    /**
     * Computes the log-likelihood of the current parameters without changing them.
     */
    public double computeLoglikelihood() {
        double sum = 0;
        for (int i = 0; i < propagation.size(); i++) {
            sum += propagation.compute(i).loglikelihood() * propagation.weight(i);
        }
        loglikelihood = sum;
        return sum;
    }
}
