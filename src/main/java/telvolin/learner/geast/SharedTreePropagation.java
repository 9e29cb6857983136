/*
 * Propagates the evidence of one data instance at a time through a single clique tree built from
 * the model. Every instance's evidence is read once into an array indexed like the data. compute
 * sets one entry on the shared propagation and propagates it, then returns that same object, so
 * its results hold only until the next compute call.
 */
package telvolin.learner.geast;

import telvolin.data.MixedDataSet;
import telvolin.model.Gltm;
import telvolin.reasoner.Evidences;
import telvolin.reasoner.NaturalCliqueTree;
import telvolin.reasoner.NaturalCliqueTreePropagation;

/**
 * One propagation object shared by all instances: each call of {@link #compute(int)} propagates
 * that instance's evidence with the current parameters and returns the same object.
 */
public class SharedTreePropagation extends DataPropagation {
    private final NaturalCliqueTree tree;
    private final NaturalCliqueTreePropagation propagation;
    private final Evidences[] evidences;

    public SharedTreePropagation(Gltm model, MixedDataSet data) {
        this(model, data, collectEvidences(data));
    }

    /**
     * Takes evidence that was already collected, so that propagations over different models can
     * share one array, as SeparateTreePropagation does with its SharedData.
     */
    SharedTreePropagation(Gltm model, MixedDataSet data, Evidences[] evidences) {
        super(model, data);
        this.tree = new NaturalCliqueTree(model);
        this.propagation = new NaturalCliqueTreePropagation(tree);
        this.evidences = evidences;
    }

    static Evidences[] collectEvidences(MixedDataSet data) {
        Evidences[] evidences = new Evidences[data.size()];
        for (int i = 0; i < evidences.length; i++) {
            evidences[i] = data.getEvidences(i);
        }
        return evidences;
    }

    @Override
    public NaturalCliqueTree cliqueTreeStructure() {
        return tree;
    }

    @Override
    public NaturalCliqueTreePropagation compute(int index) {
        propagation.use(evidences[index]);
        propagation.propagate();
        return propagation;
    }
}
