/*
 * Proposes state deletions for the search. generateCandidates makes one candidate for each
 * internal node whose variable has more than two states, and the inherited search of
 * SearchOperatorImpl screens, evaluates and picks among them. With no such node the list is empty,
 * so search returns null.
 */
package telvolin.learner.geast.operators;

import java.util.LinkedList;

import telvolin.learner.geast.context.ISearchOperatorContext;
import telvolin.model.DiscreteBeliefNode;
import telvolin.model.Gltm;
import telvolin.util.DiscreteVariable;

/**
 * State deletion: one state fewer for a latent variable with more than two states.
 */
public class StateDeletor extends SearchOperatorImpl {
    public StateDeletor(ISearchOperatorContext context, boolean estimateBest) {
        super(context, estimateBest);
    }

    @Override
    protected LinkedList<SearchCandidate> generateCandidates(Gltm base) {
        LinkedList<SearchCandidate> candidates = new LinkedList<SearchCandidate>();
        for (DiscreteBeliefNode node : base.getInternalNodes()) {
            // A 3-state variable gives a 2-state candidate and a 2-state variable gives none, so
            // deletion never leaves a latent variable with fewer than two states.
            if (node.getVariable().getCardinality() > 2) {
                candidates.add(new Candidate(base, node.getVariable()));
            }
        }
        return candidates;
    }

    /**
     * The latent variable replaced by a new one without its last state.
     */
    public static class Candidate extends SearchCandidate {
        public final DiscreteVariable origin;

        public final DiscreteVariable reduced;

        public Candidate(Gltm base, DiscreteVariable origin) {
            super(base);
            this.origin = origin;
            // The new variable has one state fewer than origin, and replace, inherited from
            // SearchCandidate, puts it where origin was in the candidate's model.
            this.reduced = new DiscreteVariable(origin.getCardinality() - 1);
            replace(origin, reduced);
        }

        @Override
        public String element() {
            return "deleteState";
        }

        @Override
        public String attributes() {
            return String.format("node='%s' new='%s' cardinality='%d'", origin.getName(),
                    reduced.getName(), reduced.getCardinality());
        }
    }
}
