/*
 * Learns a model with a Geast search limited to one expansion procedure. The node-introduction
 * operator in that procedure is aimed at a single given pair of variables. The type of the added
 * variable chooses the operator set: a continuous variable gets a singly node introducer for that
 * variable, and any other variable gets a node introducer that pairs it with the base variable.
 * learn() starts from the local independence model over the stored variables, estimates it with EM
 * and then searches.
 */
package telvolin.learner.outdatedBridgedIslands.subLearner;

import java.util.Arrays;
import java.util.List;
import java.util.Set;

import telvolin.learner.Learner;
import telvolin.learner.geast.Geast;
import telvolin.learner.geast.IModelWithScore;
import telvolin.learner.geast.context.Context;
import telvolin.learner.geast.context.IProcedureAndOperatorContext;
import telvolin.learner.geast.operators.NodeCombiner;
import telvolin.learner.geast.operators.SearchOperatorImpl;
import telvolin.learner.geast.operators.StateIntroducer;
import telvolin.learner.geast.procedures.ExpandProcedure;
import telvolin.learner.geast.procedures.Procedure;
import telvolin.model.Gltm;
import telvolin.util.ContinuousVariable;
import telvolin.util.Variable;

public class ControlledExpansionLearner implements Learner {
    private final Geast geast;
    /**
     * The variable set is only used by learn() to build the starting model.
     */
    private final Set<Variable> variables;

    /**
     * Wraps the operator list in a procedure so that it can be passed to Geast.
     */
    private static class RestrictedExpandProcedure extends ExpandProcedure {
        public RestrictedExpandProcedure(IProcedureAndOperatorContext context,
                                         Variable base, Variable added, boolean combination) {
            super(context, createOperators(context, base, added, combination));
        }
    }

    private static List<SearchOperatorImpl> createOperators(IProcedureAndOperatorContext context,
                                                            Variable base, Variable added, boolean combination) {
        // A continuous added variable is handed to the singly introducer as its target, and the
        // base variable plays no part in this branch.
        if (added instanceof ContinuousVariable) {
            // The combination flag is consulted only in this branch; the other branch always
            // includes NodeCombiner.
            if (combination)
                return Arrays.asList(
                        new StateIntroducer(context),
                        new ControlledSinglyNodeIntroducer(context, false, (ContinuousVariable) added),
                        new NodeCombiner(context)
                );
            return Arrays.asList(
                    new StateIntroducer(context),
                    new ControlledSinglyNodeIntroducer(context, false, (ContinuousVariable) added)
            );
        } else {
            // Arrays.asList returns a fixed-size list, so operators cannot be added to or removed
            // from any of these lists later.
            return Arrays.asList(
                    new StateIntroducer(context),
                    new ControlledNodeIntroducer(context, false, base, added),
                    new NodeCombiner(context)
            );
        }
    }

    public ControlledExpansionLearner(Context context, Set<Variable> variables,
                                      Variable base, Variable added, boolean combination) {
        Procedure p = new RestrictedExpandProcedure(context, base, added, combination);
        this.geast = new Geast(context, new Procedure[]{p});
        this.variables = variables;
    }

    /**
     * Execute EM algorithm as first step, and then begin model search
     */
    @Override
    public IModelWithScore learn() {
        // Uses the variable set given to the constructor, not a set chosen at call time.
        return learn(Gltm.constructLocalIndependenceModel(variables));
    }

    @Override
    public IModelWithScore learn(Gltm initial) {
        // At first, execute EM algorithm for complete data
        this.geast.context().log().writeTag("runEstimationEm", null, true);
        IModelWithScore current = this.geast.context().estimationEm().estimate(initial);
        // Next, begin model search
        return this.geast.learnSubRoutine(current);
    }

    @Override
    public IModelWithScore learn(IModelWithScore initial) {
        // Passes only the structure on, so the given model is estimated again by EM before the
        // search.
        return learn(initial.model());
    }
}
