/*
 * Lists as candidates every move of one child away from a latent node with more than three
 * neighbours, so that the node still keeps at least three, to any other latent node. Each
 * Candidate changes its own copy of the base model and marks only the moved variable for
 * estimation again.
 */
package telvolin.learner.geast.operators;

import java.util.LinkedList;

import telvolin.graph.DirectedNode;
import telvolin.learner.geast.context.ISearchOperatorContext;
import telvolin.model.BeliefNode;
import telvolin.model.DiscreteBeliefNode;
import telvolin.model.Gltm;
import telvolin.util.DiscreteVariable;
import telvolin.util.Variable;

/**
 * Node relocation: a child of a latent node with more than three neighbours moves under another
 * latent node (not one below the child).
 */
public class NodeRelocator extends SearchOperatorImpl {
    public NodeRelocator(ISearchOperatorContext context, boolean estimateBest) {
        super(context, estimateBest);
    }

    @Override
    protected LinkedList<SearchCandidate> generateCandidates(Gltm base) {
        LinkedList<SearchCandidate> candidates = new LinkedList<SearchCandidate>();
        for (DiscreteBeliefNode from : base.getInternalNodes()) {
            if (from.getNeighbors().size() <= 3) {
                continue;
            }
            for (DirectedNode child : from.getChildren()) {
                for (DiscreteBeliefNode to : base.getInternalNodes()) {
                    // Skipping the child itself and its descendants keeps the model a tree,
                    // because putting the child under one of its own descendants would close a
                    // cycle.
                    if (to != from && to != child && !child.getDescendants().contains(to)) {
                        candidates.add(new Candidate(base, ((BeliefNode) child).getVariable(),
                                from.getVariable(), to.getVariable()));
                    }
                }
            }
        }
        return candidates;
    }

    public static class Candidate extends SearchCandidate {
        public final Variable node;

        public final DiscreteVariable from;

        public final DiscreteVariable to;

        public Candidate(Gltm base, Variable node, DiscreteVariable from, DiscreteVariable to) {
            super(base);
            this.node = node;
            this.from = from;
            this.to = to;
            // When both parents have the same cardinality, the child keeps its table row by row:
            // state s of the new parent gets the distribution the child had under state s of the
            // old one. Otherwise moveChild does not copy the rows back.
            moveChild(structure, structure.getNode(node), structure.getNode(from), structure.getNode(to),
                    from.getCardinality() == to.getCardinality());
            // Only the moved node's distribution is conditioned on the changed parent, so it alone
            // is re-estimated.
            modification.add(node);
        }

        @Override
        public String element() {
            return "relocateNode";
        }

        @Override
        public String attributes() {
            return String.format("node='%s' from='%s' to='%s'", node.getName(), from.getName(), to.getName());
        }
    }
}
