package telvolin.learner.geast;

import telvolin.model.Gltm;

/**
 * A trained model with a score. Greedy methods need some criterion to
 * compare between different model neighbourhoods. Typically, this is
 * some variant of scoring loglikelihood to correct for model
 * complexity.
 */
public interface IModelWithScore {
    /**
     * Greedy search compares candidates by one of these scores.
     */
    public abstract Gltm model();

    public abstract double loglikelihood();

    public abstract double BicScore();

    public abstract double AicScore();

    public abstract double IclScore();

    public abstract Gltm origin();

    public abstract int messageCount();
}
