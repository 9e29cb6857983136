/*
 * Builds one tree model from several models by finding a maximum-weight spanning tree over their
 * pairwise weights and linking each model's node along its edges; the result is built once and
 * cached.
 */
package telvolin.learner.common;

import java.util.ArrayList;
import java.util.List;

import telvolin.graph.SpanningTreeFinder;
import telvolin.model.BeliefNode;
import telvolin.model.Gltm;
import telvolin.model.ModelManipulator;

public class SpanningTreeBuilder {

    private final List<Gltm> gmms;
    private final double[][] weights;

    private Gltm tree = null;

    public SpanningTreeBuilder(List<Gltm> gmms, double[][] weights) {
        this.gmms = gmms;
        this.weights = weights;
    }

    public Gltm build() {
        if (this.tree != null) {
            return this.tree;
        }
        // parents[i] is the index of model i's parent in the spanning tree; a negative entry marks
        // a node with no parent.
        int[] parents = SpanningTreeFinder.computeForMaxWeight(this.weights);
        this.tree = new Gltm();
        List<BeliefNode> latentNodes = new ArrayList<BeliefNode>(this.gmms.size());
        for (Gltm gmm : this.gmms) {
            // Each model is added to the tree, and the returned node stands for that model at the
            // same index used in parents.
            latentNodes.add(ModelManipulator.addToTarget(gmm, this.tree));
        }

        for (int i = 0; i < parents.length; i++) {
            if (parents[i] >= 0) {
                // The edge is given child first, then its parent's node.
                this.tree.addEdge(latentNodes.get(i), latentNodes.get(parents[i]));
            }
        }
        return this.tree;
    }

}
