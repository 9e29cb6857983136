/*
 * Generates node-introduction search candidates for each internal discrete node of a mixed tree
 * model. A candidate inserts a new discrete node above one continuous child, above a pair of
 * children, or between the node's parent and one child. A Type decides which forms are allowed:
 * PAIR blocks single-child candidates, MIXED blocks pairs of two continuous children, and BOTH
 * blocks neither. When no Type is given, it is taken from the context. generateCandidates walks
 * the internal nodes and hands each node's copied child list to the single-child and two-node
 * generators, which append to one shared list.
 */
package telvolin.learner.bi;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import telvolin.graph.DirectedNode;
import telvolin.learner.geast.context.ISearchOperatorContext;
import telvolin.learner.geast.operators.NodeIntroducer;
import telvolin.learner.geast.operators.SearchCandidate;
import telvolin.model.BeliefNode;
import telvolin.model.ContinuousBeliefNode;
import telvolin.model.DiscreteBeliefNode;
import telvolin.model.Gltm;
import telvolin.util.Algorithm;
import telvolin.util.ContinuousVariable;
import telvolin.util.DiscreteVariable;
import telvolin.util.InstanceOfPredicate;
import telvolin.util.Variable;

public class MixedNodeIntroducer extends NodeIntroducer {

    protected final Type type;

    private final String name;

    /**
     * Candidate that inserts the introduced discrete node between an origin node and one of its
     * continuous children, editing the structure inherited from the base candidate.
     */
    public static class SingleChildCandidate extends NodeIntroducer.Candidate {

        public final ContinuousVariable child;

        private static final String ATTRIBUTES_FORMAT = "node='%s' child='%s'";

        public SingleChildCandidate(Gltm base, DiscreteVariable origin, ContinuousVariable child) {
            super(base, origin);
            this.child = child;
            // Both nodes are looked up in the candidate's own structure, not in the base model, so
            // the edits below touch only the candidate.
            BeliefNode childNode = this.structure.getNode(child);
            DiscreteBeliefNode parentNode = this.structure.getNode(origin);
            DiscreteBeliefNode newNode = this.structure.addNode(this.introduced);
            // The direct origin–child edge is replaced by child–new and new–origin, so the new
            // node sits between them; the new node and the child are then recorded as the modified
            // variables.
            this.structure.removeEdge(parentNode, childNode);
            this.structure.addEdge(childNode, newNode);
            this.structure.addEdge(newNode, parentNode);
            this.modification.add(newNode.getVariable());
            this.modification.add(childNode.getVariable());
        }

        @Override
        public String attributes() {
            return String.format(ATTRIBUTES_FORMAT, this.origin.getName(), this.child.getName());
        }

        @Override
        public String name() {
            return "NiChildCand";
        }

        @Override
        public List<Variable> getSiblings() {
            // Only the moved continuous child is reported as a sibling.
            return Collections.singletonList(this.child);
        }

    }

    public enum Type {
        PAIR,
        MIXED,
        BOTH;

        /**
         * Get the default type to be used.
         *
         * @return the default type.
         */
        public static Type defaultValue() {
            return PAIR;
        }

        /**
         * Introducing a node for a single child is disallowed for this type.
         *
         * @return <code>true</code> if single-child introduction should be disallowed.
         */
        public boolean disallowSingle() {
            return this.equals(PAIR);
        }

        /**
         * Introducing a node for two continuous nodes is disallowed for this type.
         *
         * @return <code>true</code> if the two nodes cannot be two continuous nodes
         * at the same time.
         */
        public boolean disallowBothContinuous () {
            return this.equals(MIXED);
        }

        /**
         * Convert the string to a type.
         *
         * @param value the string describing the type.
         * @return the type corresponding to the string, or the default type if the input cannot be
         * matched to a type.
         */
        public static Type convert(String value) {
            Type type = convertWithoutDefault(value);
            return type != null ? type : defaultValue();
        }

        /**
         * Convert the string to a type.
         *
         * @param value the string describing the type.
         * @return the type corresponding to the string, or <code>null</code> if the input cannot be
         * matched to a type.
         */
        public static Type convertWithoutDefault(String value) {
            // Matching is by constant name ignoring case, so "mixed" and "MIXED" both give MIXED;
            // an unknown string or null falls through to null.
            for (Type t : Type.values()) {
                if (t.toString().equalsIgnoreCase(value)) {
                    return t;
                }
            }
            return null;
        }

        /**
         * Display form used as the prefix of the operator's name.
         */
        public String getName() {
            if (this.equals(PAIR)) {
                return "Pair";
            } else if (this.equals(MIXED)) {
                return "Mixed";
            } else if (this.equals(BOTH)) {
                return "Both";
            } else {
                return null;
            }
        }
    }

    public MixedNodeIntroducer(ISearchOperatorContext context) {
        this(context, true);
    }

    public MixedNodeIntroducer(ISearchOperatorContext context, boolean estimateLast) {
        this(context, null, estimateLast);
    }

    /**
     * A null type means the context's node-introduction type is used. The operator's name then
     * joins the type's display name with the parent operator's name, for example "Pair" followed
     * by super.name().
     */
    protected MixedNodeIntroducer(ISearchOperatorContext context, Type type, boolean estimateLast) {
        super(context, estimateLast);
        if (type == null) {
            this.type = context.nodeIntroductionType();
        } else {
            this.type = type;
        }
        this.name = new StringBuilder(String.valueOf(this.type.getName())).append(super.name()).toString();
    }

    @Override
    public LinkedList<SearchCandidate> generateCandidates(Gltm base) {
        LinkedList<SearchCandidate> candidates = new LinkedList<SearchCandidate>();
        for (DiscreteBeliefNode node : base.getInternalNodes()) {

            // The children are copied into an indexable list so the pair generator can walk them
            // by position.
            List<DirectedNode> childNodes = new ArrayList<DirectedNode>(node.getChildren());
            this.generateWithSingleNode(base, node, childNodes, candidates);
            this.generateWithTwoMixedNodes(base, node, childNodes, candidates);
        }
        return candidates;
    }

    protected void generateWithSingleNode(Gltm base, DiscreteBeliefNode node, List<DirectedNode> childNodes, LinkedList<SearchCandidate> candidates) {
        if (!shouldGenerateForSingleNode(node, childNodes)) {
            return;
        }
        // One candidate per continuous child; discrete children are never moved alone.
        for (DirectedNode child : childNodes) {
            if (child instanceof ContinuousBeliefNode) {
                Candidate candidate = new SingleChildCandidate(base, node.getVariable(), ((ContinuousBeliefNode) child).getVariable());
                candidates.add(candidate);
            }

        }

    }

    protected boolean shouldGenerateForSingleNode(DiscreteBeliefNode node, List<DirectedNode> childNodes) {
        if (this.type.disallowSingle()) {
            return false;
        }
        // Moving a child out must leave the origin with other children. No child or one child
        // yields nothing. With exactly two children, both must be continuous, so one discrete plus
        // one continuous child gives no candidate, while three children of any kind pass.
        if (childNodes.size() <= 1) {
            return false;
        }
        //if only two children and they are not both continuous
        if (childNodes.size() == 2 && !Algorithm.all(childNodes, new InstanceOfPredicate<DirectedNode>(ContinuousBeliefNode.class))) {
            return false;
        }
        return true;
    }

    protected void generateWithTwoMixedNodes(Gltm base, DiscreteBeliefNode node, List<DirectedNode> childNodes, LinkedList<SearchCandidate> candidates) {
        // Nodes with three or fewer neighbours get no two-node candidates.
        if (node.getNeighbors().size() <= 3) {
            return;
        }
        // Every unordered pair i<j of children gives one child-child candidate, and each child
        // also pairs with the node's parent when one exists. For example, four children under a
        // non-root node give six pairs plus four parent-child candidates, with fewer pairs under
        // MIXED when both children are continuous.
        for (int i = 0; i < childNodes.size(); i++) {
            BeliefNode child1 = (BeliefNode) childNodes.get(i);
            for (int j = i + 1; j < childNodes.size(); j++) {
                BeliefNode child2 = (BeliefNode) childNodes.get(j);
                if (this.type.disallowBothContinuous()) {
                    if (child1 instanceof ContinuousBeliefNode && child2 instanceof ContinuousBeliefNode) {
                        continue;
                    }
                }

                Candidate candidate = new ChildChildCandidate(base, node.getVariable(), child1.getVariable(), child2.getVariable());
                candidates.add(candidate);
            }
            // A node without a parent gets only child-child candidates.
            BeliefNode parentNode = (BeliefNode) node.getParent();
            if (parentNode != null) {
                Candidate candidate = new ParentChildCandidate(base, node.getVariable(), parentNode.getVariable(), child1.getVariable());
                candidates.add(candidate);
            }

        }

    }

    @Override
    public String name() {
        return this.name;
    }
}
