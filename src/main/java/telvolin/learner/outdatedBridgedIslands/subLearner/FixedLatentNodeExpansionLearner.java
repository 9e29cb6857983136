/*
 * Geast-based learner whose search runs a single expansion procedure with only state introduction
 * and node combination. Since that procedure has no node introducer, it never proposes adding a
 * latent node.
 */
package telvolin.learner.outdatedBridgedIslands.subLearner;

import java.util.Arrays;

import telvolin.learner.geast.Geast;
import telvolin.learner.geast.context.Context;
import telvolin.learner.geast.context.IProcedureAndOperatorContext;
import telvolin.learner.geast.operators.NodeCombiner;
import telvolin.learner.geast.operators.SearchOperatorImpl;
import telvolin.learner.geast.operators.StateIntroducer;
import telvolin.learner.geast.procedures.ExpandProcedure;
import telvolin.learner.geast.procedures.Procedure;

public class FixedLatentNodeExpansionLearner extends GeastSubroutineLearner {
    private static class FixedProc extends ExpandProcedure {
        public FixedProc(IProcedureAndOperatorContext context) {
            // Both operators use their context-only constructors, and the procedure is built the
            // same way.
            super(context,
                    Arrays.asList(new SearchOperatorImpl[]{new StateIntroducer(context), new NodeCombiner(context)}));
        }
    }

    public FixedLatentNodeExpansionLearner(Context context) {
        super(new Geast(context, new Procedure[]{new FixedProc(context)}));
    }
}
