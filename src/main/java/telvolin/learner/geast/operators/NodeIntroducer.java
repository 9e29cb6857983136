package telvolin.learner.geast.operators;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

import telvolin.graph.DirectedNode;
import telvolin.learner.geast.IModelWithScore;
import telvolin.learner.geast.context.ISearchOperatorContext;
import telvolin.learner.geast.evaluators.BicEvaluationScheme;
import telvolin.model.BeliefNode;
import telvolin.model.DiscreteBeliefNode;
import telvolin.model.Gltm;
import telvolin.util.DiscreteVariable;
import telvolin.util.Evaluator;
import telvolin.util.Variable;

/**
 * Node introduction: a new latent node, with the cardinality of a latent node Y, takes two of Y's
 * neighbours (two children, or the parent and a child) and is joined to Y. Only a node with more
 * than three neighbours is a candidate origin, so that it keeps at least three. The best
 * introduction is enhanced by relocating more of Y's children under the new node.
 */
public class NodeIntroducer extends SearchOperatorImpl {
    public NodeIntroducer(ISearchOperatorContext context, boolean estimateLast) {
        super(context, estimateLast);
    }

    /**
     * The best introduction, enhanced: the origin's other children move one by one under the new
     * node while that improves the BIC score. The result (an introduction or the last relocation)
     * is estimated over all parameters last, if estimateLast.
     */
    @Override
    public SearchCandidate search(IModelWithScore base, Evaluator<SearchCandidate> evaluator) {
        SearchCandidate best = screen(generateCandidates(base.model()), evaluator);
        if (best instanceof Candidate) {
            best = enhance(best, ((Candidate) best).origin, ((Candidate) best).introduced);
        }
        if (best != null && estimateBest) {
            best.estimateFully(context.estimationEm());
        }
        return best;
    }

    private SearchCandidate enhance(SearchCandidate introduction, DiscreteVariable origin,
            DiscreteVariable introduced) {
        Evaluator<SearchCandidate> bic = BicEvaluationScheme.getInstance().baseEvaluator();
        SearchCandidate current = introduction;
        while (true) {
            Gltm model = current.estimation().model();
            DiscreteBeliefNode originNode = model.getNode(origin);
            if (originNode.getNeighbors().size() <= 3) {
                return current;
            }
            List<SearchCandidate> moves = new ArrayList<SearchCandidate>();
            for (DirectedNode child : originNode.getChildren()) {
                Variable variable = ((BeliefNode) child).getVariable();
                if (variable != introduced && !child.getDescendants().contains(model.getNode(introduced))) {
                    NodeRelocator.Candidate move = new NodeRelocator.Candidate(model, variable, origin, introduced);
                    move.modification.add(introduced);
                    moves.add(move);
                }
            }
            SearchCandidate move = screen(moves, bic);
            if (move == null || bic.evaluate(move) <= bic.evaluate(current)) {
                return current;
            }
            current = move;
        }
    }

    @Override
    protected LinkedList<SearchCandidate> generateCandidates(Gltm base) {
        LinkedList<SearchCandidate> candidates = new LinkedList<SearchCandidate>();
        for (DiscreteBeliefNode node : base.getInternalNodes()) {
            if (node.getNeighbors().size() <= 3) {
                continue;
            }
            List<DirectedNode> children = new ArrayList<DirectedNode>(node.getChildren());
            BeliefNode parent = (BeliefNode) node.getParent();
            for (int i = 0; i < children.size(); i++) {
                Variable child1 = ((BeliefNode) children.get(i)).getVariable();
                for (int j = i + 1; j < children.size(); j++) {
                    Variable child2 = ((BeliefNode) children.get(j)).getVariable();
                    candidates.add(new ChildChildCandidate(base, node.getVariable(), child1, child2));
                }
                if (parent != null) {
                    candidates.add(new ParentChildCandidate(base, node.getVariable(), parent.getVariable(), child1));
                }
            }
        }
        return candidates;
    }

    /**
     * A node introduction at the origin. The introduced variable is made here; the subclass puts
     * it into the structure.
     */
    public abstract static class Candidate extends SearchCandidate {
        protected final DiscreteVariable origin;

        protected final DiscreteVariable introduced;

        public Candidate(Gltm base, DiscreteVariable origin) {
            super(base);
            this.origin = origin;
            this.introduced = new DiscreteVariable(origin.getCardinality());
        }

        /**
         * The variables placed under the new node.
         */
        public abstract List<Variable> getSiblings();

        @Override
        public String element() {
            return "introduceNode";
        }

        @Override
        public String attributes() {
            return String.format("node='%s' new='%s' siblings='%s'", origin.getName(),
                    introduced.getName(), Variable.getName(getSiblings(), ","));
        }
    }

    /**
     * The new node becomes a child of the origin and the parent of two of its children.
     */
    public static class ChildChildCandidate extends Candidate {
        public final Variable child1;

        public final Variable child2;

        public ChildChildCandidate(Gltm base, DiscreteVariable origin, Variable child1, Variable child2) {
            super(base, origin);
            this.child1 = child1;
            this.child2 = child2;
            DiscreteBeliefNode originNode = structure.getNode(origin);
            DiscreteBeliefNode newNode = structure.addNode(introduced);
            structure.addEdge(newNode, originNode);
            // Starts near the base model: the new node copies the origin, and the children keep
            // their tables.
            followParent(newNode);
            moveChild(structure, structure.getNode(child1), originNode, newNode, true);
            moveChild(structure, structure.getNode(child2), originNode, newNode, true);
            modification.add(introduced);
            modification.add(child1);
            modification.add(child2);
        }

        @Override
        public List<Variable> getSiblings() {
            return Arrays.asList(child1, child2);
        }
    }

    /**
     * The new node takes the origin's place under its parent, and becomes the parent of the origin
     * and of one of the origin's children.
     */
    public static class ParentChildCandidate extends Candidate {
        public final Variable parent;

        public final Variable child;

        public ParentChildCandidate(Gltm base, DiscreteVariable origin, Variable parent, Variable child) {
            super(base, origin);
            this.parent = parent;
            this.child = child;
            DiscreteBeliefNode originNode = structure.getNode(origin);
            BeliefNode parentNode = structure.getNode(parent);
            DiscreteBeliefNode newNode = structure.addNode(introduced);
            double[] table = originNode.potential().getCells().clone();
            structure.removeEdge(parentNode, originNode);
            structure.addEdge(newNode, parentNode);
            System.arraycopy(table, 0, newNode.potential().getCells(), 0, table.length);
            structure.addEdge(originNode, newNode);
            followParent(originNode);
            moveChild(structure, structure.getNode(child), originNode, newNode, true);
            modification.add(introduced);
            modification.add(origin);
            modification.add(child);
        }

        @Override
        public List<Variable> getSiblings() {
            return Arrays.<Variable>asList(origin, child);
        }

        @Override
        public String attributes() {
            return String.format("node='%s' new='%s' parent='%s' child='%s'", origin.getName(),
                    introduced.getName(), parent.getName(), child.getName());
        }
    }
}
