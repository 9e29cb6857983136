/*
 * Learns a submodel in two fixed stages after an EM fit. An expansion stage capped at two internal
 * nodes, with node combination on, is followed by an adjustment stage that only relocates and
 * combines nodes. The result of each stage's estimation is passed to the next. Both stages score
 * candidates with an ICL unit-improvement evaluator when useIcl is set, and with their default
 * evaluator otherwise.
 */
package telvolin.learner.outdatedBridgedIslands.subLearner;

import java.util.Arrays;
import java.util.Set;

import telvolin.learner.geast.IModelWithScore;
import telvolin.learner.geast.IclUnitImprovementEvaluator;
import telvolin.learner.geast.context.Context;
import telvolin.learner.geast.operators.NodeCombiner;
import telvolin.learner.geast.operators.NodeIntroducer;
import telvolin.learner.geast.operators.NodeRelocator;
import telvolin.learner.geast.operators.SearchCandidate;
import telvolin.learner.geast.operators.SearchOperatorImpl;
import telvolin.learner.geast.procedures.ExpandProcedure;
import telvolin.model.Gltm;
import telvolin.util.Evaluator;
import telvolin.util.Variable;

public class ExpandAdjustLearner implements SubmodelLearner {
    private final ConstrainedExpandProcedure expandProc;
    /**
     * Declared as ExpandProcedure, but it serves as the adjustment stage, since its only operators
     * are relocation and combination.
     */
    private final ExpandProcedure adjustProc;
    private final Context context;

    @SuppressWarnings("SameParameterValue")
    public ExpandAdjustLearner(Context context) {
        // Defaults to estimateBest true and useIcl false.
        this(context, true, false);
    }

    public ExpandAdjustLearner(Context context, boolean estimateBest, final boolean useIcl)
    {
        super();
        this.context = context;
        // This combiner and the relocator are used only by the adjustment stage; the expansion
        // stage builds its own operators.
        NodeCombiner combiner = new NodeCombiner(context, estimateBest);
        NodeRelocator relocator = new NodeRelocator(context, estimateBest);
        this.expandProc = new ConstrainedExpandProcedure(context, 2, true, estimateBest) {
            @Override
            protected boolean shouldStop(SearchCandidate candidate) {
                return isNodeIntroductionCandidate(candidate);
            }

            @Override
            protected Evaluator<SearchCandidate> getEvaluator(IModelWithScore base) {
                if (useIcl) return new IclUnitImprovementEvaluator(base);
                return super.getEvaluator(base);
            }
        };
        // Unlike the expansion stage, this procedure is not given estimateBest.
        this.adjustProc = new ExpandProcedure(context, Arrays.asList(new SearchOperatorImpl[]{relocator, combiner})) {
            @Override
            public String name() {
                return "AdjustProc";
            }

            @Override
            protected Evaluator<SearchCandidate> getEvaluator(IModelWithScore base) {
                if (useIcl) return new IclUnitImprovementEvaluator(base);
                return super.getEvaluator(base);
            }
        };
    }

    @Override
    public Context context() {
        return this.context;
    }

    @Override
    public IModelWithScore learn(Set<? extends Variable> variables) {
        return learn(Gltm.constructLocalIndependenceModel(variables));
    }

    /**
     * Runs EM, then expansion, then adjustment. Each run(...).estimation() result becomes the
     * input of the next stage.
     */
    private IModelWithScore learn(Gltm initial) {
        // At first, execute EM algorithm for complete data
        context().log().writeTag("runEstimationEm", null, true);
        IModelWithScore current = context().estimationEm().estimate(initial);
        // Next, begin model search
        current = this.expandProc.run(current).estimation();
        current = this.adjustProc.run(current).estimation();
        return current;
    }

    /**
     * True for NodeIntroducer and NodeRelocator candidates, and false for any other candidate,
     * such as state introduction or combination.
     */
    private static boolean isNodeIntroductionCandidate(SearchCandidate candidate) {
        return (candidate instanceof NodeIntroducer.Candidate)
                || (candidate instanceof NodeRelocator.Candidate);

    }
}
