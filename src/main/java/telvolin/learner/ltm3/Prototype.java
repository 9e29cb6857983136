package telvolin.learner.ltm3;

import java.util.Collection;
import java.util.List;

import telvolin.util.Variable;

/**
 * The plan of a model under a new root: the direct leaves hang from the root, and each cluster's
 * submodel, without the direct leaves, hangs from the root by its latent root.
 */
public class Prototype {
    public final Collection<Variable> directLeaves;

    public final List<SiblingCluster> clusters;

    public Prototype(Collection<Variable> directLeaves, List<SiblingCluster> clusters) {
        this.directLeaves = directLeaves;
        this.clusters = clusters;
    }
}
