/*
 * Search operator that proposes at most one change for one target continuous variable. It inserts
 * a new discrete node between the target and its discrete parent. The nested Candidate carries out
 * the change on its structure when it is constructed, and it records which variables were
 * modified. Candidate generation offers this only when the parent has at least one other
 * continuous child.
 */
package telvolin.learner.outdatedBridgedIslands.subLearner;

import java.util.LinkedList;

import telvolin.graph.DirectedNode;
import telvolin.learner.geast.context.ISearchOperatorContext;
import telvolin.learner.geast.operators.SearchCandidate;
import telvolin.learner.geast.operators.SearchOperatorImpl;
import telvolin.model.BeliefNode;
import telvolin.model.ContinuousBeliefNode;
import telvolin.model.DiscreteBeliefNode;
import telvolin.model.Gltm;
import telvolin.util.ContinuousVariable;
import telvolin.util.DiscreteVariable;

public class ControlledSinglyNodeIntroducer extends SearchOperatorImpl {
    /**
     * The continuous variable whose link to its parent is the only one this operator rewrites.
     */
    private final ContinuousVariable target;

    /**
     * Candidate that places a new discrete variable between the parent and the child, so that the
     * child hangs under the new node.
     */
    public static class Candidate extends SearchCandidate {
        private static final String ELEMENT = "singlyIntroduceNode";
        private static final String OPERATOR_NAME = "SNI";
        private static final String ATTRIBUTES_FORMAT = "parent='%s' new='%s' child='%s'";
        public final ContinuousVariable child;
        public final DiscreteVariable parent;
        public final DiscreteVariable introduced;

        public Candidate(Gltm base, DiscreteVariable parent, ContinuousVariable child) {
            super(base);
            this.parent = parent;
            this.child = child;
            // Candidateを作成
            this.introduced = new DiscreteVariable(parent.getCardinality());
            // The new variable needs a name distinct from the parent's; this is checked only when
            // assertions are enabled.
            assert !parent.getName().equals(this.introduced.getName());
            // node for child variable
            BeliefNode childNode = this.structure.getNode(child);
            // node for parent variable
            DiscreteBeliefNode parentNode = this.structure.getNode(parent);

            // The new node copies the parent's cardinality. It replaces the direct parent–child
            // edge with two edges: one from the child to the new node, and one from the new node
            // to the parent.
            DiscreteBeliefNode newNode = this.structure.addNode(this.introduced);
            this.structure.removeEdge(parentNode, childNode);
            this.structure.addEdge(childNode, newNode);
            this.structure.addEdge(newNode, parentNode);
            // Only the new variable and the child are recorded as modified; the parent is not
            // listed.
            this.modification.add(newNode.getVariable());
            this.modification.add(childNode.getVariable());
        }

        @Override
        public String element() {
            return ELEMENT;
        }

        @Override
        public String operatorName() {
            return OPERATOR_NAME;
        }

        /**
         * Fills the format with the parent, new and child names in that order, for use in log
         * output.
         */
        @Override
        public String attributes() {
            return String.format(
                    ATTRIBUTES_FORMAT,
                    this.parent.getName(),
                    this.introduced.getName(),
                    this.child.getName()
            );
        }

        @Override
        public String name() {
            return "SinglyNiCand";
        }
    }


    public ControlledSinglyNodeIntroducer(ISearchOperatorContext context, boolean estimateLast,
                                          ContinuousVariable target) {
        super(context, estimateLast);
        this.target = target;
    }

    @Override
    protected LinkedList<SearchCandidate> generateCandidates(Gltm base) {
        LinkedList<SearchCandidate> candidates = new LinkedList<>();
        ContinuousBeliefNode childNode = base.getNode(this.target);
        // The target's parent is assumed to be discrete, and the cast throws if it is not.
        DiscreteBeliefNode parentNode = (DiscreteBeliefNode) childNode.getParent();
        boolean anyOtherChild = false;
        // Discrete children do not count, only continuous ones other than the target; for example,
        // a parent whose other children are all discrete yields no candidate.
        for (DirectedNode c : parentNode.getChildren()) {
            if (c instanceof ContinuousBeliefNode && c != childNode) {
                anyOtherChild = true;
                break;
            }
        }
        // When the target is the parent's only continuous child, no change is offered.
        if (!anyOtherChild) {
            return candidates;
        }

        // Exactly one candidate is produced, for the target and its current parent.
        Candidate candidate = new Candidate(base, parentNode.getVariable(), childNode.getVariable());
        candidates.add(candidate);
        return candidates;
    }
}
