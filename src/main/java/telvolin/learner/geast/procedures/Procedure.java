package telvolin.learner.geast.procedures;

import java.util.List;

import telvolin.learner.geast.IModelWithScore;
import telvolin.learner.geast.Log;
import telvolin.learner.geast.context.IProcedureAndOperatorContext;
import telvolin.learner.geast.evaluators.BicEvaluationScheme;
import telvolin.learner.geast.operators.SearchCandidate;
import telvolin.learner.geast.operators.SearchOperator;
import telvolin.util.Evaluator;

/**
 * A step of the search: it climbs from a model by the candidates of its operators while the BIC
 * score improves.
 */
public abstract class Procedure {
    /** The smallest BIC gain that counts as an improvement. */
    private static final double EPSILON = 1e-6;

    protected final IProcedureAndOperatorContext context;

    /** Whether a chosen candidate is estimated over all parameters before it is accepted. */
    protected final boolean estimateBest;

    protected Procedure(IProcedureAndOperatorContext context, boolean estimateBest) {
        this.context = context;
        this.estimateBest = estimateBest;
    }

    public abstract String name();

    /**
     * Runs the procedure from an estimated model.
     */
    public abstract Result run(IModelWithScore base);

    /**
     * The evaluator that ranks the candidates near the base model.
     */
    protected Evaluator<SearchCandidate> getEvaluator(IModelWithScore base) {
        return BicEvaluationScheme.getInstance().baseEvaluator();
    }

    /**
     * Whether the procedure ends after accepting the candidate.
     */
    protected boolean shouldStop(SearchCandidate accepted) {
        return false;
    }

    /**
     * Repeatedly takes the best candidate of the operators while it has a higher BIC score than
     * the current model.
     */
    protected Result climb(IModelWithScore start, List<? extends SearchOperator> operators) {
        Log log = context.log();
        IModelWithScore current = start;
        boolean improved = false;
        while (true) {
            Evaluator<SearchCandidate> evaluator = getEvaluator(current);
            SearchCandidate best = null;
            double bestScore = Double.NEGATIVE_INFINITY;
            for (SearchOperator operator : operators) {
                SearchCandidate candidate = operator.search(current, evaluator);
                if (candidate != null) {
                    double score = evaluator.evaluate(candidate);
                    if (best == null || score > bestScore) {
                        best = candidate;
                        bestScore = score;
                    }
                }
            }
            if (best == null) {
                break;
            }
            if (estimateBest && !best.fullyEstimated()) {
                best.estimateFully(context.estimationEm());
            }
            boolean accepted = best.estimation().BicScore() > current.BicScore() + EPSILON;
            log.writeTag(best.element(), String.format("%s accepted='%b' bic='%s'",
                    best.attributes(), accepted, best.estimation().BicScore()), true);
            if (!accepted) {
                break;
            }
            current = best.estimation();
            improved = true;
            if (shouldStop(best)) {
                break;
            }
        }
        return new Result(current, improved);
    }

    /**
     * The model a procedure ends with.
     */
    public static class Result {
        private final IModelWithScore estimation;
        private final boolean improved;

        public Result(IModelWithScore estimation, boolean improved) {
            this.estimation = estimation;
            this.improved = improved;
        }

        public IModelWithScore estimation() {
            return estimation;
        }

        /**
         * Whether the procedure accepted any candidate.
         */
        public boolean improved() {
            return improved;
        }
    }
}
