/*
 * Node introducer that stops offering candidates once the model has reached a given number of
 * internal nodes; below that number it defers entirely to MixedNodeIntroducer.
 */
package telvolin.learner.outdatedBridgedIslands.subLearner;

import java.util.LinkedList;

import telvolin.learner.bi.MixedNodeIntroducer;
import telvolin.learner.geast.context.ISearchOperatorContext;
import telvolin.learner.geast.operators.SearchCandidate;
import telvolin.model.Gltm;

public class ConstrainedNodeIntroducer extends MixedNodeIntroducer {
    protected int maximumLatentVariable;
    private final String name;

    public ConstrainedNodeIntroducer(ISearchOperatorContext context, int maximum, boolean estimateBest) {
        super(context, estimateBest);
        this.maximumLatentVariable = maximum;
        // The name combines the inherited name with the cap, so introducers with different caps
        // can be told apart in logs.
        this.name = super.name() + maximum;
    }

    @Override
    public LinkedList<SearchCandidate> generateCandidates(Gltm base) {
        // With a cap of 2, a base with 2 internal nodes yields an empty list, while a base with 1
        // gets the inherited candidates; a cap of 0 or less never yields any candidate.
        if (base.getInternalNodes().size() >= this.maximumLatentVariable) return new LinkedList<>();
        return super.generateCandidates(base);
    }

    @Override
    public String name() {
        return this.name;
    }
}
