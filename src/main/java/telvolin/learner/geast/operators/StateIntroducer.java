/*
 * Proposes state introductions. generateCandidates makes one candidate for each internal node,
 * widened by one state, and the inherited search screens them, evaluates the best few and returns
 * the best. The one-argument constructor turns estimateBest on, so the chosen candidate is also
 * estimated over all parameters.
 */
package telvolin.learner.geast.operators;

import java.util.LinkedList;

import telvolin.learner.geast.context.ISearchOperatorContext;
import telvolin.model.DiscreteBeliefNode;
import telvolin.model.Gltm;
import telvolin.util.DiscreteVariable;

/**
 * State introduction: one more state for a latent variable.
 */
public class StateIntroducer extends SearchOperatorImpl {
    public StateIntroducer(ISearchOperatorContext context) {
        this(context, true);
    }

    public StateIntroducer(ISearchOperatorContext context, boolean estimateBest) {
        super(context, estimateBest);
    }

    @Override
    protected LinkedList<SearchCandidate> generateCandidates(Gltm base) {
        LinkedList<SearchCandidate> candidates = new LinkedList<SearchCandidate>();
        for (DiscreteBeliefNode node : base.getInternalNodes()) {
            // No cardinality bound applies here, so every internal node gives a candidate. A model
            // with no internal nodes gives an empty list, and search then returns null.
            candidates.add(new Candidate(base, node.getVariable()));
        }
        return candidates;
    }

    /**
     * The latent variable replaced by a new one with one more state, which starts as a copy of
     * the first state.
     */
    public static class Candidate extends SearchCandidate {
        public final DiscreteVariable origin;

        public final DiscreteVariable introduced;

        public Candidate(Gltm base, DiscreteVariable origin) {
            super(base);
            this.origin = origin;
            // A 2-state variable becomes a 3-state one, which replace puts where origin was in the
            // candidate's model.
            this.introduced = new DiscreteVariable(origin.getCardinality() + 1);
            replace(origin, introduced);
        }

        @Override
        public String element() {
            return "introduceState";
        }

        @Override
        public String attributes() {
            return String.format("node='%s' new='%s' cardinality='%d'", origin.getName(),
                    introduced.getName(), introduced.getCardinality());
        }
    }
}
