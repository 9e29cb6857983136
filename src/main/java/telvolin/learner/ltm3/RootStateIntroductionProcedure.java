/*
 * Builds an expand procedure whose only operator is a RootStateIntroducer, made with the same
 * context and the estimateBest flag; the procedure reports its name as "RootProc".
 */
package telvolin.learner.ltm3;

import java.util.Collections;

import telvolin.learner.geast.context.IProcedureAndOperatorContext;
import telvolin.learner.geast.procedures.ExpandProcedure;
import telvolin.learner.sclust.RootStateIntroducer;

public class RootStateIntroductionProcedure extends ExpandProcedure {

    public RootStateIntroductionProcedure(IProcedureAndOperatorContext context, boolean estimateBest) {
        super(context, Collections.singletonList(new RootStateIntroducer(context, estimateBest)));
    }

    @Override
    public String name() {
        return "RootProc";
    }
}
