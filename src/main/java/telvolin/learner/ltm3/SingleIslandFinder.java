package telvolin.learner.ltm3;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import telvolin.data.MixedDataSet;
import telvolin.graph.DirectedNode;
import telvolin.learner.geast.IModelWithScore;
import telvolin.learner.geast.context.Context;
import telvolin.model.BeliefNode;
import telvolin.model.SiblingClusterHelper;
import telvolin.util.Algorithm;
import telvolin.util.Variable;

/**
 * Splits the observed variables into islands one by one. Each island is a sibling cluster grown by
 * mutual information and checked with the unidimensionality tester, and an LCM is learned on it.
 */
public class SingleIslandFinder {

    private static final String NAME = "SingleIslandFinder";

    /**
     * Represents the state of a cluster being extended.
     */
    private class ClusterState {

        // prepare for the first add after reset
        private List<Variable> base = null;

        private Set<Variable> cluster;
        private Set<Variable> considering;

        public void reset() {
            // Every grow starts from a copy of the variables not yet placed in an island.
            considering = new HashSet<>(remainingVariables.keySet());
            cluster = new HashSet<>(considering.size());
            base = null;
        }

        /**
         * Adds variables to the cluster according to the mutual information matrix.
         */
        public void grow() {
            // On the first grow, both variables of the pair are new. Later, pair.get(0) is already
            // in the cluster and only pair.get(1) is new.
            List<Variable> pair = null;

            // first add
            if (cluster.size() == 0) {
                // Needs at least two considering variables, otherwise findMaxPair finds no pair
                // and returns null. findNextSiblingCluster ensures this by returning early when
                // one variable or none remains.
                pair = findMaxPair(considering, considering, remainingVariables);
                // Keeps the two starting variables so that sibling detection can later check
                // whether they share a latent parent.
                base = new ArrayList<>(pair);
            }
            // other adds
            else {
                pair = findMaxPair(cluster, considering, remainingVariables);
            }

            String attribute = String.format("current='%s' added='%s'",
                    pair.get(0).getName(),
                    pair.get(1).getName());
            context.log().writeTag("closestPair", attribute, true);

            considering.removeAll(pair);
            cluster.addAll(pair);
        }
    }

    private final Context context;
    /**
     * Maps each observed variable to its row and column in mi. Entries are removed as islands are
     * taken, which drives hasNext.
     */
    private final Map<Variable, Integer> remainingVariables;
    private final double[][] mi;
    private final ClusterState clusterState = new ClusterState();
    private final UnidimensionalityTestUsingBayesFactor tester;
    private final LearnerFactory lcmLearnerFactory;

    /**
     * Creates a <code>SingleIslandFinder</code>.
     *
     * @param observedVariables
     *            the observed variables associated with the <code>mi</code> matrix
     * @param mi
     *            the mutual information matrix
     * @param lcmLearnerFactory
     *            the factory for creating learner for learning LCMs
     */
    public SingleIslandFinder(Context context,
            List<Variable> observedVariables, double[][] mi,
            UnidimensionalityTestUsingBayesFactor tester, LearnerFactory lcmLearnerFactory) {
        this.context = context;
        this.tester = tester;
        this.lcmLearnerFactory = lcmLearnerFactory;

        this.mi = mi;

        // Index i in mi must be the i-th observed variable, so mi must be at least as large as the
        // list.
        remainingVariables = new HashMap<>(observedVariables.size());
        for (int i = 0; i < observedVariables.size(); i++) {
            remainingVariables.put(observedVariables.get(i), i);
        }
    }

    public boolean hasNext() {
        if (remainingVariables.size() > 0) {
            return true;
        } else {
            return false;
        }
    }

    public IModelWithScore next() {
        if (!hasNext()) {
            return null;
        }

        context.log().writeStartTag(NAME, null);

        // find the variables forming an island
        Set<Variable> cluster = findNextSiblingCluster();

        // learn a model for the sub island
        MixedDataSet projected = context.data().project(new ArrayList<>(cluster));
        IModelWithScore subModel = lcmLearnerFactory.create(projected).learn(cluster);

        // remove variables from remaining
        for (Variable v : cluster) {
            // Singular parts of a clustered variable are removed too, so they are not offered
            // again.
            remainingVariables.keySet().removeAll(v.getSingularVariables());
            remainingVariables.keySet().remove(v);
        }

        context.log().writeElementWithEstimationToFile("subModel", subModel, "subModel", false);

        context.log().writeEndTag(NAME);

        return subModel;
    }

    /**
     * Finds the next sibling cluster in the model of current data.
     *
     * @return the next sibling cluster
     */
    private Set<Variable> findNextSiblingCluster() {
        // if there's at most one variable left, return directly
        if (remainingVariables.size() <= 1) {
            return remainingVariables.keySet();
        }

        Set<Variable> nextCluster = null;

        clusterState.reset();
        // Grows by one variable per step until the test fails or every remaining variable is in
        // the cluster.
        while (clusterState.considering.size() > 0) {
            clusterState.grow();

            // test if the current variables cluster
            UdTestResult result = tester.test(clusterState.cluster);

            // if variables do not cluster, find the siblings and return
            if (!result.unidimensional()) {
                // check the cluster state for the parents of the 2 initial
                // variables
                Set<DirectedNode> parentsOfBase = new HashSet<>(2);
                for (Variable base : clusterState.base) {
                    parentsOfBase.add(result.model().getNode(base).getParent());
                }

                // find sibling variables
                SiblingClusterHelper helper = new SiblingClusterHelper(result.model());

                Set<BeliefNode> siblings;
                // If both base variables hang under one latent, the island is their leaf siblings.
                // Otherwise it is the largest sibling group in the failed model.
                if (parentsOfBase.size() == 1) {
                    siblings = helper.findLeafSiblings(clusterState.base.get(0), false);
                } else {
                    siblings = helper.findLargestSiblingCluster();
                }

                nextCluster = Algorithm.convertAdd(siblings,
                        new HashSet<Variable>(), BeliefNode.VARIABLE_EXTRACTOR);
                break;
            }

            // otherwise, the variables are still clustering
        }

        // when there's no sibling cluster found, return all the variables
        // in the cluster for a strict LTM
        if (nextCluster == null) {
            // Every remaining variable stayed unidimensional, so all of them form the island.
            nextCluster = clusterState.cluster;
        }

        String attribute = String.format("base='%s' cluster='%s'",
                Variable.getName(clusterState.base, ", "),
                Variable.getName(nextCluster, ","));
        context.log().writeTag("siblingCluster", attribute, true);

        return nextCluster;
    }

    /**
     * Finds the pair with the largest mutual information between the two sets of variables
     * according to the mutual information matrix.
     *
     * @param variables1
     *            source set of variables
     * @param variables2
     *            destination set of variables
     * @return the pair with the largest mutual information
     * @pre the variables are indexed by the indexing map.
     */
    private List<Variable> findMaxPair(
            Set<Variable> variables1,
            Set<Variable> variables2,
            Map<Variable, Integer> map) {

        List<Variable> result = null;
        // Pairs are compared by strict '>', so on ties the first pair met is kept. The result is
        // null if no pair of two distinct variables exists.
        double max = Double.NEGATIVE_INFINITY;

        for (Variable v1 : variables1) {
            for (Variable v2 : variables2) {
                // ignore same variable
                if (v1 == v2)
                    continue;

                double value = mi[map.get(v1)][map.get(v2)];
                if (value > max) {
                    result = Arrays.asList(v1, v2);
                    max = value;
                }
            }
        }

        return result;
    }
}
