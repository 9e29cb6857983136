package telvolin.learner.geast.operators;

import java.util.LinkedList;

import telvolin.learner.geast.context.ISearchOperatorContext;
import telvolin.model.Gltm;

/**
 * Node combination (pouching): two continuous sibling leaves joined into one node with a joint
 * Gaussian distribution. The model classes hold one-dimensional Gaussian nodes only, so no pair
 * can be combined and this operator proposes no candidate.
 */
public class NodeCombiner extends SearchOperatorImpl {
    public NodeCombiner(ISearchOperatorContext context) {
        this(context, true);
    }

    public NodeCombiner(ISearchOperatorContext context, boolean estimateBest) {
        super(context, estimateBest);
    }

    @Override
    protected LinkedList<SearchCandidate> generateCandidates(Gltm base) {
        return new LinkedList<SearchCandidate>();
    }
}
