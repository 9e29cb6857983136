package telvolin.learner.ltm3;

import java.util.List;

import telvolin.learner.geast.IModelWithScore;
import telvolin.model.Gltm;
import telvolin.util.Variable;

/**
 * A group of observed variables with one latent parent: its submodel (a latent class model), the
 * submodel's latent root and its leaves.
 */
public class SiblingCluster {
    public final Gltm submodel;

    public final Variable latentroot;

    public final List<Variable> leaves;

    public SiblingCluster(IModelWithScore submodel) {
        this.submodel = submodel.model();
        this.latentroot = this.submodel.getRoot().getVariable();
        this.leaves = this.submodel.getLeafVariables();
    }
}
