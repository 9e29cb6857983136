/*
 * Climbs with the operators the caller gives and takes the best candidate over all of them at each
 * step. getEvaluator overrides Procedure's: when the context asks for unit improvement, candidates
 * are ranked by BIC gain per added parameter; otherwise they are ranked by plain BIC.
 */
package telvolin.learner.geast.procedures;

import java.util.List;

import telvolin.learner.geast.IModelWithScore;
import telvolin.learner.geast.context.IProcedureAndOperatorContext;
import telvolin.learner.geast.evaluators.BicEvaluationScheme;
import telvolin.learner.geast.operators.SearchCandidate;
import telvolin.learner.geast.operators.SearchOperator;
import telvolin.util.Evaluator;

/**
 * Expansion: the operators that make a model larger, with candidates ranked by BIC gain per added
 * parameter (or by BIC, as the context says).
 */
public class ExpandProcedure extends Procedure {
    private final List<? extends SearchOperator> operators;

    public ExpandProcedure(IProcedureAndOperatorContext context, List<? extends SearchOperator> operators) {
        // Defaults estimateBest to true, so the chosen candidate is fully estimated before its BIC
        // is compared with the current model's.
        this(context, operators, true);
    }

    public ExpandProcedure(IProcedureAndOperatorContext context, List<? extends SearchOperator> operators,
            boolean estimateBest) {
        super(context, estimateBest);
        this.operators = operators;
    }

    @Override
    public String name() {
        return "ExpandProc";
    }

    @Override
    protected Evaluator<SearchCandidate> getEvaluator(IModelWithScore base) {
        // climb calls this again each round with the current model, so the per-parameter evaluator
        // is always built around the latest accepted model.
        if (context.unitImprovement()) {
            return BicEvaluationScheme.getInstance().unitImprovementEvaluator(base);
        }
        return BicEvaluationScheme.getInstance().baseEvaluator();
    }

    @Override
    public Result run(IModelWithScore base) {
        context.log().writeStartTag(name(), null);
        try {
            return climb(base, operators);
        } finally {
            context.log().writeEndTag(name());
        }
    }
}
