package telvolin.learner.ltm3;

import java.util.ArrayList;
import java.util.Set;

import telvolin.data.MixedDataSet;
import telvolin.learner.geast.IModelWithScore;
import telvolin.learner.geast.Log;
import telvolin.util.Algorithm;
import telvolin.util.ContinuousVariable;
import telvolin.util.InstanceOfPredicate;
import telvolin.util.Variable;

/**
 * Decides unidimensionality by comparing BIC scores of a two-latent model and an LCM on the same
 * variables.
 */
public class UnidimensionalityTestUsingBayesFactor {

    public UnidimensionalityTestUsingBayesFactor(MixedDataSet data, LearnerFactory lcmLearnerFactory,
            LearnerFactory ltm2LearnerFactory,
            double threshold, Log log) {
        this.data = data;
        this.lcmLearnerFactory = lcmLearnerFactory;
        this.ltm2LearnerFactory = ltm2LearnerFactory;
        this.threshold = threshold;
        this.log = log;
    }

    /**
     * Determines whether the given set of variables is unidimensional.
     *
     * @param variables
     *            the given set of variables
     * @return a <code>UdTestResult</code> instance representing the test result
     */
    public UdTestResult test(Set<Variable> variables) {
        if (skip(variables)) {
            return new UdTestResult(null);
        }

        MixedDataSet projected = data.project(new ArrayList<>(variables));

        // start with a 2-LTM
        IModelWithScore model2 = ltm2LearnerFactory.create(projected).learn(variables);

        UdTestResult result2 = new UdTestResult(model2);
        // the current variables are already unidimensional
        if (result2.unidimensional()) {
            logResult(true, null, model2);
            return result2;
        }

        // the current variables are not unidimensional
        IModelWithScore model1 = lcmLearnerFactory.create(projected).learn(variables);

        // Non-unidimensional only if the two-latent model beats the LCM by more than threshold.
        // For example, BIC scores of −1000 and −1002 give a diff of 2, which at threshold 3 counts
        // as unidimensional.
        boolean unidimensional =
                model2.BicScore() - model1.BicScore() <= threshold;

        logResult(unidimensional, model1, model2);

        // return the better accepted model
        if (unidimensional) {
            // The LCM is returned so that the result has one internal node and reads as
            // unidimensional.
            return new UdTestResult(model1);
        } else {
            return result2;
        }
    }

    private void logResult(boolean unidimensional,
            IModelWithScore model1, IModelWithScore model2) {
        if (log == null)
            return;

        double score1 = model1 == null ? Double.NaN : model1.BicScore();
        double score2 = model2 == null ? Double.NaN : model2.BicScore();
        // If model1 is null, both score1 and diff are NaN.
        double diff = score2 - score1;

        String attribute = String.format("unidimensional='%b' model1='%f' model2='%f' diff='%f'",
                unidimensional, score1, score2, diff);
        log.writeTag("udTest", attribute, true);
    }

    /**
     * Skip the test if the current set of variables contains fewer than 3 variables and has no
     * continuous variables.
     *
     * @param variables
     *            the variables for unidimensionality test
     * @return true if the test should be skipped
     */
    protected boolean skip(Set<Variable> variables) {
        // Fewer than three discrete variables are taken as unidimensional without learning any
        // model.
        if (variables.size() < 3 && !containsContinuousVariable(variables)) {
            return true;
        }
        return false;
    }

    private static boolean containsContinuousVariable(Set<Variable> variables) {
        return Algorithm.contains(variables, new InstanceOfPredicate<>(ContinuousVariable.class));
    }

    // the data set for learning
    private final MixedDataSet data;

    // the factory for learner
    private final LearnerFactory lcmLearnerFactory;

    protected final LearnerFactory ltm2LearnerFactory;

    // the threshold used for testing unidimensionality
    private final double threshold;

    // the logger
    private final Log log;
}
