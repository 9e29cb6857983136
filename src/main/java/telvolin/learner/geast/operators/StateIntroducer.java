package telvolin.learner.geast.operators;

import java.util.LinkedList;

import telvolin.graph.DirectedNode;
import telvolin.learner.geast.context.ISearchOperatorContext;
import telvolin.model.BeliefNode;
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
            int cardinality = origin.getCardinality();
            this.introduced = new DiscreteVariable(cardinality + 1);
            int[] map = new int[cardinality + 1];
            for (int s = 0; s < cardinality; s++) {
                map[s] = s;
            }
            DiscreteBeliefNode node = replace(structure, origin, introduced, map);
            modification.add(introduced);
            for (DirectedNode child : node.getChildren()) {
                modification.add(((BeliefNode) child).getVariable());
            }
        }

        @Override
        public String element() {
            return "introduceState";
        }

        @Override
        public String operatorName() {
            return "SI";
        }

        @Override
        public String attributes() {
            return String.format("node='%s' new='%s' cardinality='%d'", origin.getName(),
                    introduced.getName(), introduced.getCardinality());
        }
    }
}
