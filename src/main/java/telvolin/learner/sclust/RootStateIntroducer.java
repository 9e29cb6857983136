/*
 * Limits the inherited state introduction to at most one candidate, which adds a state to the
 * model's root. Other latent nodes are never offered.
 */
package telvolin.learner.sclust;

import java.util.LinkedList;

import telvolin.learner.geast.context.IProcedureAndOperatorContext;
import telvolin.learner.geast.operators.SearchCandidate;
import telvolin.learner.geast.operators.StateIntroducer;
import telvolin.model.BeliefNode;
import telvolin.model.DiscreteBeliefNode;
import telvolin.model.Gltm;

/**
 * State introduction for the root only.
 */
public class RootStateIntroducer extends StateIntroducer {
    public RootStateIntroducer(IProcedureAndOperatorContext context, boolean estimateBest) {
        super(context, estimateBest);
    }

    @Override
    protected LinkedList<SearchCandidate> generateCandidates(Gltm base) {
        LinkedList<SearchCandidate> candidates = new LinkedList<SearchCandidate>();
        BeliefNode root = base.getRoot();
        // A continuous root, or a root with no children, gives an empty list, so there is nothing
        // to search.
        if (root instanceof DiscreteBeliefNode && !root.isLeaf()) {
            candidates.add(new Candidate(base, ((DiscreteBeliefNode) root).getVariable()));
        }
        return candidates;
    }
}
