/*
 * Learns a submodel by first fitting a starting model with EM and then running a Geast search
 * built from three procedures: expand, adjust and simplify. The expand procedure combines state
 * introduction, a node introducer that offers nothing once the model has the given maximum of
 * internal nodes, and node combination when the pouch flag is set. The Geast instance is built
 * once in the constructor and reused by every learn call, and its context supplies both the log
 * and the EM estimator.
 */
package telvolin.learner.outdatedBridgedIslands.subLearner;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import telvolin.learner.geast.Geast;
import telvolin.learner.geast.IModelWithScore;
import telvolin.learner.geast.context.Context;
import telvolin.learner.geast.operators.NodeCombiner;
import telvolin.learner.geast.operators.SearchOperator;
import telvolin.learner.geast.operators.StateIntroducer;
import telvolin.learner.geast.procedures.AdjustProcedure;
import telvolin.learner.geast.procedures.ExpandProcedure;
import telvolin.learner.geast.procedures.Procedure;
import telvolin.learner.geast.procedures.SimplifyProcedure;
import telvolin.model.Gltm;
import telvolin.util.Variable;

public class ConstrainedEastLearner implements SubmodelLearner {
    private final Geast geast;

    @Override
    public Context context() {
        return this.geast.context();
    }

    @SuppressWarnings("SameParameterValue")
    public ConstrainedEastLearner(Context context, int maximum, boolean pouch) {
        // Defaults estimateBest to true, so this constructor is the same as passing true
        // explicitly.
        this(context, maximum, pouch, true);
    }

    public ConstrainedEastLearner(Context context, int maximum, boolean pouch, boolean estimateBest) {
        // Geast receives the procedures in the order expand, adjust, simplify, and every one of
        // them shares the same context and estimateBest flag.
        Procedure[] procedures = {
                constructExpandProcedure(context, maximum, pouch, estimateBest),
                new AdjustProcedure(context, estimateBest),
                new SimplifyProcedure(context, pouch, estimateBest)
        };
        this.geast = new Geast(context, procedures);
    }

    private static ExpandProcedure constructExpandProcedure(Context context, final int maximum, boolean pouch,
                                                            boolean estimateBest) {

        List<SearchOperator> operators = new ArrayList<>(3);
        operators.add(new StateIntroducer(context, estimateBest));
        operators.add(new ConstrainedNodeIntroducer(context, maximum, estimateBest));
        // The list is sized for three operators, but the combiner is added only when pouch is
        // true, so it may hold two.
        if (pouch) operators.add(new NodeCombiner(context, estimateBest));
        // The anonymous subclass only changes the procedure name so that it carries the cap; for
        // example, maximum 3 gives "ConstrainedExpansionProcedure3".
        return new ExpandProcedure(context, operators, estimateBest) {
            @Override
            public String name() {
                return "ConstrainedExpansionProcedure" + maximum;
            }
        };
    }

    /**
     * Execute EM algorithm as first step, and then begin model search
     */
    @Override
    public IModelWithScore learn(Set<? extends Variable> variables) {
        // The starting point is the local independence model over the given variables, which the
        // Gltm overload then estimates and searches.
        return learn(Gltm.constructLocalIndependenceModel(variables));
    }

    public IModelWithScore learn(Gltm initial) {
        // At first, execute EM algorithm for complete data
        this.geast.context().log().writeTag("runEstimationEm", null, true);
        // EM runs before the search so that Geast starts from a model that already has estimated
        // parameters and a score.
        IModelWithScore current = this.geast.context().estimationEm().estimate(initial);
        // Next, begin model search
        return this.geast.learnSubRoutine(current);
    }
}
