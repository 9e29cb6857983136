/*
 * Holds a model together with its log-likelihood and its AIC and BIC scores. ICL is computed only
 * when asked for, from data attached later. The scores are penalized log-likelihoods, so a higher
 * value is better. Call associateData before IclScore, because the ICL step propagates every
 * instance of that data set.
 */
package telvolin.learner.geast;

import telvolin.data.MixedDataSet;
import telvolin.model.Gltm;
import telvolin.reasoner.NaturalCliqueTreePropagation;
import telvolin.util.DiscreteVariable;
import telvolin.util.Function;
import telvolin.util.Utils;

public class ModelWithScore implements IModelWithScore {
    private final double loglikelihood;

    private final double aic;

    private final double bic;

    private final Gltm model;

    /**
     * The associated data set, used to compute the ICL score. It is not
     * set until {@link #associateData(MixedDataSet)} is called.
     */
    private MixedDataSet data;

    /**
     * Example: dimension 10, log-likelihood -1000 and size 100 give AIC -1010 and BIC -1000 -
     * 10*ln(100)/2, which is about -1023.03.
     */
    public static ModelWithScore createWithDataSize(Gltm model, double loglikelihood, double size) {
        double dim = model.computeDimension();
        double aic = loglikelihood - dim;
        double bic = loglikelihood - dim * Math.log(size) / 2;
        return create(model, loglikelihood, aic, bic);
    }

    public static ModelWithScore create(Gltm model, double loglikelihood, double aic, double bic) {
        return new ModelWithScore(model, loglikelihood, aic, bic);
    }

    private ModelWithScore(Gltm model, double loglikelihood, double aic, double bic) {
        this.model = model;
        this.loglikelihood = loglikelihood;
        this.aic = aic;
        this.bic = bic;
    }

    public void associateData(MixedDataSet data) {
        this.data = data;
        // The data is synchronized with this model so the propagations in IclScore can run against
        // it.
        data.synchronize(model);
    }

    @Override
    public double AicScore() {
        return aic;
    }

    @Override
    public double BicScore() {
        return bic;
    }

    @Override
    public double IclScore() {
        // The BIC score is corrected by subtracting the weighted entropy
        // of the posterior on the root variable.

        double logZ = 0.0;
        // The root must be discrete; otherwise this cast throws a ClassCastException.
        DiscreteVariable root = (DiscreteVariable) model().getRoot().getVariable();
        SharedTreePropagation propagation = new SharedTreePropagation(model(), data);
        for (int i = 0; i < data.size(); i++) {
            // Each instance gets its own propagation, and its weight scales that instance's
            // entropy term.
            NaturalCliqueTreePropagation ctp = propagation.compute(i);
            Function posterior = ctp.getMarginal(root);
            double weight = data.get(i).weight();
            logZ -= Utils.computeEntropy(posterior) * weight;
        }
        return BicScore() + logZ;
    }

    @Override
    public double loglikelihood() {
        return loglikelihood;
    }

    @Override
    public int messageCount() {
        // No messages are counted for this kind of score.
        return 0;
    }

    @Override
    public Gltm model() {
        return model;
    }

    @Override
    public Gltm origin() {
        // The model is its own origin, so IclUnitImprovementEvaluator scores it 0 against itself.
        return model;
    }
}
