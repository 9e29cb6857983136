/*
 * Runs two climbs in turn, NodeDeletor then StateDeletor, each starting from the model the
 * previous one ended with. The result holds the last model and counts as improved if either climb
 * accepted a candidate.
 */
package telvolin.learner.geast.procedures;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import telvolin.learner.geast.IModelWithScore;
import telvolin.learner.geast.context.IProcedureAndOperatorContext;
import telvolin.learner.geast.operators.NodeDeletor;
import telvolin.learner.geast.operators.SearchOperator;
import telvolin.learner.geast.operators.StateDeletor;

/**
 * Simplification: first latent nodes, then latent states are deleted while the BIC score
 * improves. (Combined nodes, which pouch would split again, do not occur in these models.)
 */
public class SimplifyProcedure extends Procedure {
    private final List<SearchOperator> operators;

    public SimplifyProcedure(IProcedureAndOperatorContext context, boolean pouch, boolean estimateBest) {
        super(context, estimateBest);
        // The order of this list sets the order of the phases, and node deletion is not tried
        // again after states are removed.
        this.operators = Arrays.<SearchOperator>asList(
                new NodeDeletor(context, estimateBest), new StateDeletor(context, estimateBest));
    }

    @Override
    public String name() {
        return "SimplifyProc";
    }

    @Override
    public Result run(IModelWithScore base) {
        context.log().writeStartTag(name(), null);
        try {
            IModelWithScore current = base;
            boolean improved = false;
            for (SearchOperator operator : operators) {
                // With one operator per climb, candidates of the two operators are never compared
                // in the same round.
                Result result = climb(current, Collections.singletonList(operator));
                current = result.estimation();
                // OR keeps a gain from the first phase even when the second accepts nothing.
                improved |= result.improved();
            }
            return new Result(current, improved);
        } finally {
            context.log().writeEndTag(name());
        }
    }
}
