/*
 * Base for propagating a model over a data set one instance at a time. Subclasses supply the
 * clique tree structure and compute a propagation for a given instance index. Callers can loop
 * from 0 to size() and scale each result by weight(index).
 */
package telvolin.learner.geast;

import telvolin.data.MixedDataSet;
import telvolin.model.Gltm;
import telvolin.reasoner.NaturalCliqueTree;
import telvolin.reasoner.NaturalCliqueTreePropagation;

public abstract class DataPropagation {
    protected final Gltm model;

    protected MixedDataSet data;

    public DataPropagation(Gltm model, MixedDataSet data) {
        this.model = model;
        this.data = data;
    }

    public int size() {
        return data.size();
    }

    public double weight(int index) {
        return data.get(index).weight();
    }

    public abstract NaturalCliqueTree cliqueTreeStructure();

    public abstract NaturalCliqueTreePropagation compute(int index);
}
