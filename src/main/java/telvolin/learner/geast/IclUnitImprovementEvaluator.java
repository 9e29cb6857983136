/*
 * Rates a candidate by its ICL gain over a base model, divided by the number of parameters it
 * adds.
 */
package telvolin.learner.geast;

import telvolin.learner.geast.operators.SearchCandidate;
import telvolin.model.Gltm;
import telvolin.util.Evaluator;

public class IclUnitImprovementEvaluator implements Evaluator<SearchCandidate> {
    private final int baseDimension;

    private final double baseIcl;

    private final Gltm baseOrigin;

    public IclUnitImprovementEvaluator(IModelWithScore base) {
        baseDimension = base.model().computeDimension();
        baseIcl = base.IclScore();
        baseOrigin = base.origin();
    }

    /**
     * Builds the evaluator from raw values, without needing a scored base model.
     */
    IclUnitImprovementEvaluator(int dimension, double icl, Gltm origin) {
        baseDimension = dimension;
        baseIcl = icl;
        baseOrigin = origin;
    }

    @Override
    public double evaluate(SearchCandidate candidate) {
        IModelWithScore estimation = candidate.estimation();
        // This is a reference check: a candidate whose origin is the same object as the base's
        // origin scores 0.
        if (estimation.origin() == baseOrigin) {
            return 0.0;
        }

        // ICL improvement per additional model parameter.
        int dimensionDifference = estimation.model().computeDimension() - baseDimension;
        // The candidate is expected to add parameters and not to lower the ICL score.
        assert dimensionDifference > 0;
        double scoreDifference = estimation.IclScore() - baseIcl;
        assert scoreDifference >= 0.0;
        assert dimensionDifference != 0;
        // Example: base dimension 100 and ICL -5000, candidate dimension 120 and ICL -4900, gives
        // 100 / 20 = 5.
        return scoreDifference / dimensionDifference;
    }
}
