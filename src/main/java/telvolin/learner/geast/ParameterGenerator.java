/*
 * Overwrites the parameters of belief nodes in place with random starting values for EM restarts.
 * generate sends each node to the discrete or the continuous case. The continuous case reads the
 * data mean and variance of each variable from moments, which computes them once and keeps them in
 * the map given to it. The map of this generator is filled as variables are first met and is never
 * cleared.
 */
package telvolin.learner.geast;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import cern.colt.matrix.DoubleFactory1D;
import cern.colt.matrix.DoubleMatrix1D;
import telvolin.data.MixedDataSet;
import telvolin.model.BeliefNode;
import telvolin.model.ContinuousBeliefNode;
import telvolin.model.DiscreteBeliefNode;
import telvolin.util.Variable;

/**
 * Draws the starting parameters of EM restarts: each row of a conditional probability table
 * uniformly from the probability simplex, and each Gaussian mean around the data mean (one data
 * standard deviation apart on average) with the data variance.
 */
public class ParameterGenerator {
    private final MixedDataSet data;
    private final Random random;
    private final Map<Variable, double[]> moments = new HashMap<Variable, double[]>();

    public ParameterGenerator(MixedDataSet data, Random random) {
        this.data = data;
        this.random = random;
    }

    public void generate(Collection<? extends BeliefNode> nodes) {
        for (BeliefNode node : nodes) {
            if (node instanceof DiscreteBeliefNode) {
                generate((DiscreteBeliefNode) node);
            } else {
                generate((ContinuousBeliefNode) node);
            }
        }
    }

    private void generate(DiscreteBeliefNode node) {
        double[] cells = node.potential().getCells();
        int cardinality = node.getVariable().getCardinality();
        // Each row is a block of cardinality consecutive cells, one block per parent
        // configuration.
        for (int start = 0; start < cells.length; start += cardinality) {
            double sum = 0;
            for (int s = start; s < start + cardinality; s++) {
                // 1 - nextDouble lies in (0, 1], so the log is finite and the draw is
                // non-negative. Normalizing such exponential draws gives a uniform point on the
                // simplex. For example, draws 0.5 and 1.5 become 0.25 and 0.75.
                cells[s] = -Math.log(1 - random.nextDouble());
                sum += cells[s];
            }
            for (int s = start; s < start + cardinality; s++) {
                cells[s] /= sum;
            }
        }
    }

    private void generate(ContinuousBeliefNode node) {
        double[] m = moments(data, node.getVariable(), moments);
        int size = node.getParent() == null ? 1 : node.getParentVariable().getCardinality();
        double deviation = Math.sqrt(m[1]);
        for (int t = 0; t < size; t++) {
            // All components share the data variance and only their means differ. With mean 10 and
            // variance 4 the deviation is 2, so a Gaussian draw of 0.5 gives mean 11.
            node.setParameters(t, m[0] + deviation * random.nextGaussian(), m[1]);
        }
    }

    /**
     * The weighted mean and variance of the variable in the data; 0 and 1 if it has no observed
     * value there, and a variance of 1 instead of 0.
     */
    static double[] moments(MixedDataSet data, Variable variable, Map<Variable, double[]> cache) {
        // On a cache hit the same array is handed to every caller, so callers must not change it.
        double[] result = cache.get(variable);
        if (result != null) {
            return result;
        }
        result = new double[] { 0, 1 };
        int column = data.indexOf(variable);
        if (column >= 0) {
            MeanVarianceSufficientStatistics statistics = new MeanVarianceSufficientStatistics(1);
            DoubleMatrix1D observation = DoubleFactory1D.dense.make(1);
            for (int i = 0; i < data.size(); i++) {
                observation.set(0, data.get(i).value(column));
                statistics.add(observation, data.get(i).weight());
            }
            DoubleMatrix1D mean = statistics.computeMean();
            double variance = statistics.computeVariance(mean).get(0);
            // If P.get(0) is not positive, the defaults 0 and 1 stay.
            if (statistics.P.get(0) > 0) {
                result[0] = mean.get(0);
                // A column with zero variance keeps its mean but gets variance 1.
                result[1] = variance > 0 ? variance : 1;
            }
        }
        // The defaults are cached as well, so a variable absent from the data is not looked up
        // again.
        cache.put(variable, result);
        return result;
    }
}
