/*
 * Expansion procedure whose operator list is fixed when it is constructed: state introduction, a
 * node introducer capped at maximum internal nodes, and node combination when pouch is true. The
 * cap also appears in the name, so maximum 2 gives "ConstrainedExpansionProc2".
 */
package telvolin.learner.outdatedBridgedIslands.subLearner;

import java.util.ArrayList;
import java.util.List;

import telvolin.learner.geast.context.IProcedureAndOperatorContext;
import telvolin.learner.geast.operators.NodeCombiner;
import telvolin.learner.geast.operators.SearchOperator;
import telvolin.learner.geast.operators.StateIntroducer;
import telvolin.learner.geast.procedures.ExpandProcedure;

public class ConstrainedExpandProcedure extends ExpandProcedure {
    private final int maximum;

    public ConstrainedExpandProcedure(IProcedureAndOperatorContext context, int maximum, boolean pouch,
                                      boolean estimateBest) {
        // The operators must be built by a static helper because they are needed as an argument to
        // super, before any field of this object is set.
        super(context, createOperators(context, maximum, pouch, estimateBest));
        // The cap is stored only so that name() can report it; the operators already received it.
        this.maximum = maximum;
    }

    @Override
    public String name() {
        return "ConstrainedExpansionProc" + this.maximum;
    }

    private static List<SearchOperator> createOperators(IProcedureAndOperatorContext context, final int maximum,
                                                        boolean pouch, boolean estimateBest) {
        List<SearchOperator> operators = new ArrayList<>(3);
        operators.add(new StateIntroducer(context, estimateBest));
        operators.add(new ConstrainedNodeIntroducer(context, maximum, estimateBest));
        // Without pouch, the procedure can only add states or introduce nodes, so nodes are never
        // merged.
        if (pouch) operators.add(new NodeCombiner(context, estimateBest));
        return operators;
    }
}
