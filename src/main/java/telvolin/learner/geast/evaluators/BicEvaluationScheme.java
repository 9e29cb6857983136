package telvolin.learner.geast.evaluators;

import telvolin.learner.geast.IModelWithScore;
import telvolin.learner.geast.operators.SearchCandidate;
import telvolin.util.Evaluator;

/**
 * Evaluators of search candidates by their BIC score.
 */
public class BicEvaluationScheme {
    private static final BicEvaluationScheme INSTANCE = new BicEvaluationScheme();

    private static final Evaluator<SearchCandidate> BASE = new Evaluator<SearchCandidate>() {
        @Override
        public double evaluate(SearchCandidate candidate) {
            return candidate.estimation().BicScore();
        }
    };

    private BicEvaluationScheme() {
    }

    public static BicEvaluationScheme getInstance() {
        return INSTANCE;
    }

    /**
     * The BIC score of the candidate.
     */
    public Evaluator<SearchCandidate> baseEvaluator() {
        return BASE;
    }

    /**
     * The BIC gain over the base model per added parameter. A candidate that gains without adding
     * parameters comes before all others.
     */
    public Evaluator<SearchCandidate> unitImprovementEvaluator(IModelWithScore base) {
        final double baseBic = base.BicScore();
        final int baseDimension = base.model().computeDimension();
        return new Evaluator<SearchCandidate>() {
            @Override
            public double evaluate(SearchCandidate candidate) {
                IModelWithScore estimation = candidate.estimation();
                double gain = estimation.BicScore() - baseBic;
                int added = estimation.model().computeDimension() - baseDimension;
                if (added <= 0) {
                    return gain > 0 ? Double.POSITIVE_INFINITY : gain;
                }
                return gain / added;
            }
        };
    }
}
