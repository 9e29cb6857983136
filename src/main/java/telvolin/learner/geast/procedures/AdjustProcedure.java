/*
 * Climbs with a single NodeRelocator between a start and an end log tag. Procedure's climb ranks
 * relocations with the default BIC evaluator and accepts them while the BIC gain exceeds its
 * epsilon.
 */
package telvolin.learner.geast.procedures;

import java.util.Collections;

import telvolin.learner.geast.IModelWithScore;
import telvolin.learner.geast.context.IProcedureAndOperatorContext;
import telvolin.learner.geast.operators.NodeRelocator;

/**
 * Adjustment: nodes are relocated while the BIC score improves.
 */
public class AdjustProcedure extends Procedure {
    private final NodeRelocator relocator;

    public AdjustProcedure(IProcedureAndOperatorContext context, boolean estimateBest) {
        super(context, estimateBest);
        this.relocator = new NodeRelocator(context, estimateBest);
    }

    @Override
    public String name() {
        return "AdjustProc";
    }

    @Override
    public Result run(IModelWithScore base) {
        context.log().writeStartTag(name(), null);
        try {
            return climb(base, Collections.singletonList(relocator));
        } finally {
            // The end tag is written in finally, so the log stays balanced even if the climb
            // throws.
            context.log().writeEndTag(name());
        }
    }
}
