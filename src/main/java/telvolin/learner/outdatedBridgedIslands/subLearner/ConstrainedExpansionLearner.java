/*
 * Learns a submodel with a Geast search that runs a single expansion procedure. The operators are
 * state introduction, a node introducer capped at maximum internal nodes and, optionally, node
 * combination. The evaluation type chooses the evaluator that scores search candidates. Each learn
 * call first estimates the starting model with EM and then hands it to the search. The node
 * introducer comes from an overridable factory method, so subclasses can supply a different capped
 * introducer.
 */
package telvolin.learner.outdatedBridgedIslands.subLearner;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import telvolin.learner.geast.Geast;
import telvolin.learner.geast.IModelWithScore;
import telvolin.learner.geast.IclUnitImprovementEvaluator;
import telvolin.learner.geast.context.Context;
import telvolin.learner.geast.evaluators.BicEvaluationScheme;
import telvolin.learner.geast.operators.NodeCombiner;
import telvolin.learner.geast.operators.SearchCandidate;
import telvolin.learner.geast.operators.SearchOperator;
import telvolin.learner.geast.operators.StateIntroducer;
import telvolin.learner.geast.procedures.ExpandProcedure;
import telvolin.learner.geast.procedures.Procedure;
import telvolin.model.Gltm;
import telvolin.util.Evaluator;
import telvolin.util.Variable;

public class ConstrainedExpansionLearner implements SubmodelLearner {
    private final Geast geast;
    /**
     * The name is computed once in the constructor and then returned by the anonymous procedure;
     * for example, maximum 4 gives "ConstrainedExpProc4".
     */
    private final String procName;

    @Override
    public Context context() {
        return this.geast.context();
    }

    /**
     * DEFAULT keeps whatever evaluator ExpandProcedure uses. The other three values replace it in
     * getEvaluator.
     */
    public enum EvaluationType {ICL_UNIT_IMPROVEMENT, BIC_UNIT_IMPROVEMENT, BIC, DEFAULT}

    @SuppressWarnings("SameParameterValue")
    public ConstrainedExpansionLearner(Context context, int maximum, boolean combination) {
        // Short form with estimateBest true and the DEFAULT evaluation type.
        this(context, maximum, combination, true, EvaluationType.DEFAULT);
    }

    public static ConstrainedExpansionLearner create(Context context, int maximum, boolean combination,
                                                     boolean estimateBest, EvaluationType evaluationType) {
        return new ConstrainedExpansionLearner(context, maximum, combination, estimateBest, evaluationType);
    }

    /**
     * Same as create with ICL_UNIT_IMPROVEMENT, kept as a shortcut for that evaluator.
     */
    public static ConstrainedExpansionLearner createIclUnit(Context context, int maximum, boolean combination,
                                                            boolean estimateBest) {
        return new ConstrainedExpansionLearner(context, maximum, combination, estimateBest,
                EvaluationType.ICL_UNIT_IMPROVEMENT);
    }

    public ConstrainedExpansionLearner(Context context, int maximum, boolean combination, boolean estimateBest,
                                       final EvaluationType evaluationType) {
        List<SearchOperator> operators = new ArrayList<>(3);
        operators.add(new StateIntroducer(context, estimateBest));
        // This calls an overridable method from the constructor, so an override runs before any
        // field a subclass declares has been set.
        operators.add(createNodeIntroducer(context, maximum, estimateBest));
        if (combination) operators.add(new NodeCombiner(context, estimateBest));
        // procName must be assigned before the procedure below can report it. It reads the field
        // through the outer instance rather than capturing maximum.
        this.procName = "ConstrainedExpProc" + maximum;
        Procedure p = new ExpandProcedure(context, operators, estimateBest) {
            @Override
            public String name() {
                return ConstrainedExpansionLearner.this.procName;
            }

            @Override
            protected Evaluator<SearchCandidate> getEvaluator(IModelWithScore base) {
                // The evaluator is chosen again for each base model. The BIC evaluators come from
                // a shared scheme instance, and only the unit-improvement variants are built from
                // the base.
                switch (evaluationType) {
                    case ICL_UNIT_IMPROVEMENT:
                        return new IclUnitImprovementEvaluator(base);
                    case BIC_UNIT_IMPROVEMENT:
                        return BicEvaluationScheme.getInstance().unitImprovementEvaluator(base);
                    case BIC:
                        return BicEvaluationScheme.getInstance().baseEvaluator();
                    // DEFAULT, and any value not listed, falls back to the evaluator of the
                    // superclass.
                    default:
                        return super.getEvaluator(base);
                }
            }
        };
        // Geast runs only this expansion procedure, with no adjust or simplify step.
        this.geast = new Geast(context, new Procedure[]{p});
    }

    /**
     * Extension point used once during construction. It must return an introducer that respects
     * maximum if the cap is to hold.
     */
    protected ConstrainedNodeIntroducer createNodeIntroducer(Context context, int maximum, boolean estimateBest) {
        return new ConstrainedNodeIntroducer(context, maximum, estimateBest);
    }

    /**
     * Execute EM algorithm as first step, and then begin model search
     */
    @Override
    public IModelWithScore learn(Set<? extends Variable> variables) {
        return learn(Gltm.constructLocalIndependenceModel(variables));
    }

    public IModelWithScore learn(Gltm initial) {
        // At first, execute EM algorithm for complete data
        this.geast.context().log().writeTag("runEstimationEm", null, true);
        // The search needs an estimated, scored model, so EM is applied to the initial structure
        // first.
        IModelWithScore current = this.geast.context().estimationEm().estimate(initial);
        // Next, begin model search
        return this.geast.learnSubRoutine(current);
    }

}
