package telvolin.learner.geast.operators;

import java.util.ArrayList;
import java.util.List;

import telvolin.graph.DirectedNode;
import telvolin.learner.geast.EmFramework;
import telvolin.learner.geast.Focus;
import telvolin.learner.geast.IModelWithScore;
import telvolin.model.BeliefNode;
import telvolin.model.ContinuousBeliefNode;
import telvolin.model.DiscreteBeliefNode;
import telvolin.model.Gltm;
import telvolin.util.DiscreteVariable;

/**
 * A model proposed by a search operator: a changed copy of the base model (with its parameters)
 * and the variables whose parameters the change affects.
 */
public abstract class SearchCandidate {
    /** The candidate's own copy of the base model, changed by the subclass. */
    protected final Gltm structure;

    /** The variables whose parameters must be estimated again. */
    protected final Focus modification = new Focus();

    private IModelWithScore estimation;
    private boolean fullyEstimated = false;

    protected SearchCandidate(Gltm base) {
        this.structure = base.clone();
    }

    /** The log element of the change. */
    public abstract String element();

    /** The log attributes that describe the change. */
    public abstract String attributes();

    /** The name of the operator's change: its log element, such as "introduceState". */
    public String operatorName() {
        return element();
    }

    public String name() {
        return operatorName();
    }

    /**
     * The latest estimate of the candidate, or null before any.
     */
    public IModelWithScore estimation() {
        return estimation;
    }

    /**
     * Whether the latest estimate comes from EM over all parameters.
     */
    public boolean fullyEstimated() {
        return fullyEstimated;
    }

    /**
     * Estimates the parameters of the changed variables, starting from the latest estimate.
     */
    public void estimate(EmFramework em) {
        estimation = em.estimate(start(), modification);
        fullyEstimated = false;
    }

    /**
     * Estimates all parameters, starting from the latest estimate.
     */
    public void estimateFully(EmFramework em) {
        estimation = em.estimate(start());
        fullyEstimated = true;
    }

    private Gltm start() {
        return estimation == null ? structure : estimation.model();
    }

    /**
     * Puts a new variable in the place of a discrete variable of the structure, with the same
     * parent and children, and marks it and its children as changed. New state s takes the
     * parameters of old state s (of the first state if the old variable has no state s), in the
     * node's own table (renormalized) and in its children's.
     */
    protected void replace(DiscreteVariable old, DiscreteVariable replacement) {
        DiscreteBeliefNode node = structure.getNode(old);
        BeliefNode parent = (BeliefNode) node.getParent();
        List<BeliefNode> children = new ArrayList<BeliefNode>();
        List<double[][]> saved = new ArrayList<double[][]>();
        for (DirectedNode child : node.getChildren()) {
            children.add((BeliefNode) child);
            saved.add(parameters((BeliefNode) child));
        }
        int oldCardinality = old.getCardinality();
        double[] own = node.potential().getCells().clone();

        structure.removeNode(node);
        DiscreteBeliefNode fresh = structure.addNode(replacement);
        if (parent != null) {
            structure.addEdge(fresh, parent);
        }
        for (BeliefNode child : children) {
            structure.addEdge(child, fresh);
        }

        int cardinality = replacement.getCardinality();
        int[] map = new int[cardinality];
        for (int s = 0; s < cardinality; s++) {
            map[s] = s < oldCardinality ? s : 0;
        }
        double[] cells = fresh.potential().getCells();
        for (int row = 0; row < own.length / oldCardinality; row++) {
            double sum = 0;
            for (int s = 0; s < cardinality; s++) {
                cells[row * cardinality + s] = own[row * oldCardinality + map[s]];
                sum += cells[row * cardinality + s];
            }
            for (int s = 0; s < cardinality && sum > 0; s++) {
                cells[row * cardinality + s] /= sum;
            }
        }
        modification.add(replacement);
        for (int i = 0; i < children.size(); i++) {
            double[][] rows = saved.get(i);
            double[][] mapped = new double[cardinality][];
            for (int s = 0; s < cardinality; s++) {
                mapped[s] = rows[map[s]];
            }
            setParameters(children.get(i), mapped);
            modification.add(children.get(i).getVariable());
        }
    }

    /**
     * Makes the child a child of another node. With keepParameters (the two parents having the
     * same cardinality), the child keeps its distribution for each parent state.
     */
    protected static void moveChild(Gltm model, BeliefNode child, BeliefNode from, BeliefNode to,
            boolean keepParameters) {
        double[][] rows = parameters(child);
        model.removeEdge(from, child);
        model.addEdge(child, to);
        if (keepParameters) {
            setParameters(child, rows);
        }
    }

    /**
     * Makes the node's table over its parent's states close to the identity: the node mostly takes
     * the state of its parent, which must have the same cardinality.
     */
    protected static void followParent(DiscreteBeliefNode node) {
        int cardinality = node.getVariable().getCardinality();
        double[] cells = node.potential().getCells();
        for (int i = 0; i < cells.length; i++) {
            cells[i] = i / cardinality == i % cardinality ? 0.8 : 0.2 / (cardinality - 1);
        }
    }

    /**
     * The node's distribution for each parent state: a row of its table, or a mean and a
     * variance.
     */
    private static double[][] parameters(BeliefNode node) {
        DiscreteVariable parent = node.getParentVariable();
        int rows = parent == null ? 1 : parent.getCardinality();
        double[][] result = new double[rows][];
        if (node instanceof DiscreteBeliefNode) {
            double[] cells = ((DiscreteBeliefNode) node).potential().getCells();
            int width = cells.length / rows;
            for (int r = 0; r < rows; r++) {
                result[r] = new double[width];
                System.arraycopy(cells, r * width, result[r], 0, width);
            }
        } else {
            ContinuousBeliefNode continuous = (ContinuousBeliefNode) node;
            for (int r = 0; r < rows; r++) {
                result[r] = new double[] { continuous.getMean(r), continuous.getVariance(r) };
            }
        }
        return result;
    }

    private static void setParameters(BeliefNode node, double[][] rows) {
        if (node instanceof DiscreteBeliefNode) {
            double[] cells = ((DiscreteBeliefNode) node).potential().getCells();
            for (int r = 0; r < rows.length; r++) {
                System.arraycopy(rows[r], 0, cells, r * rows[r].length, rows[r].length);
            }
        } else {
            for (int r = 0; r < rows.length; r++) {
                ((ContinuousBeliefNode) node).setParameters(r, rows[r][0], rows[r][1]);
            }
        }
    }
}
