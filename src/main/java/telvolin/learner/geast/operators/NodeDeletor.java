/*
 * Proposes, for each latent node, deletions that merge it into an adjacent latent node: its parent
 * if it has one, and each of its children that is discrete and not a leaf. Each Candidate works on
 * its own copy of the base model. It removes the deleted node, attaches the node's other
 * neighbours to the remaining one, and records in modification the variables whose parent changed,
 * so that only their parameters are estimated again.
 */
package telvolin.learner.geast.operators;

import java.util.LinkedList;

import telvolin.graph.DirectedNode;
import telvolin.learner.geast.context.ISearchOperatorContext;
import telvolin.model.BeliefNode;
import telvolin.model.DiscreteBeliefNode;
import telvolin.model.Gltm;
import telvolin.util.DiscreteVariable;

/**
 * Node deletion: a latent node is removed and a latent neighbour takes its other neighbours.
 */
public class NodeDeletor extends SearchOperatorImpl {
    public NodeDeletor(ISearchOperatorContext context, boolean estimateBest) {
        super(context, estimateBest);
    }

    @Override
    protected LinkedList<SearchCandidate> generateCandidates(Gltm base) {
        LinkedList<SearchCandidate> candidates = new LinkedList<SearchCandidate>();
        for (DiscreteBeliefNode node : base.getInternalNodes()) {
            BeliefNode parent = (BeliefNode) node.getParent();
            if (parent != null) {
                candidates.add(new Candidate(base, node.getVariable(), (DiscreteVariable) parent.getVariable()));
            }
            for (DirectedNode child : node.getChildren()) {
                // Only discrete children that are not leaves can take the deleted node's place as
                // the remaining latent node.
                if (child instanceof DiscreteBeliefNode && !child.isLeaf()) {
                    candidates.add(new Candidate(base, node.getVariable(), ((DiscreteBeliefNode) child).getVariable()));
                }
            }
        }
        return candidates;
    }

    /**
     * The deleted node's parent and children are joined to the remaining neighbour instead.
     */
    public static class Candidate extends SearchCandidate {
        public final DiscreteVariable deleted;

        public final DiscreteVariable remaining;

        public Candidate(Gltm base, DiscreteVariable deleted, DiscreteVariable remaining) {
            super(base);
            this.deleted = deleted;
            this.remaining = remaining;
            DiscreteBeliefNode node = structure.getNode(deleted);
            DiscreteBeliefNode keeper = structure.getNode(remaining);
            BeliefNode parent = (BeliefNode) node.getParent();
            // The keeper is left out of the moved children, since joining it to itself would make
            // a self-loop.
            LinkedList<BeliefNode> others = new LinkedList<BeliefNode>();
            for (DirectedNode child : node.getChildren()) {
                if (child != keeper) {
                    others.add((BeliefNode) child);
                }
            }
            structure.removeNode(node);
            // When the keeper was the parent, it stays in place and keeps its table. When the
            // deleted node was the root, the keeper loses its parent and becomes the root, so its
            // table must be estimated again.
            if (parent != null && parent != keeper) {
                structure.addEdge(keeper, parent);
                modification.add(remaining);
            } else if (parent == null) {
                modification.add(remaining);
            }
            for (BeliefNode other : others) {
                structure.addEdge(other, keeper);
                modification.add(other.getVariable());
            }
        }

        @Override
        public String element() {
            return "deleteNode";
        }

        @Override
        public String attributes() {
            return String.format("node='%s' into='%s'", deleted.getName(), remaining.getName());
        }
    }
}
