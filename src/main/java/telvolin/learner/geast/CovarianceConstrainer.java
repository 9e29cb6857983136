package telvolin.learner.geast;

import java.util.HashMap;
import java.util.Map;

import telvolin.data.MixedDataSet;
import telvolin.util.Variable;

/**
 * Keeps every Gaussian variance at least a fixed fraction of the variable's variance in the data,
 * so that no component shrinks onto a few points.
 */
public class CovarianceConstrainer {
    private final MixedDataSet data;
    private final double ratio;
    private final Map<Variable, double[]> moments = new HashMap<Variable, double[]>();

    public CovarianceConstrainer(MixedDataSet data, double ratio) {
        this.data = data;
        this.ratio = ratio;
    }

    public double constrain(Variable variable, double variance) {
        double bound = ratio * ParameterGenerator.moments(data, variable, moments)[1];
        return Math.max(variance, bound);
    }
}
