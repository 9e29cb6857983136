package telvolin.learner.geast;

import telvolin.data.MixedDataSet;
import telvolin.model.Gltm;

/**
 * Makes the estimations of an EM run, each on its own copy of the model.
 */
public class EstimationFactory {
    /**
     * An estimation of every parameter of the model.
     */
    public Estimation createSimple(Gltm model, MixedDataSet data, double smoothing) {
        Gltm copy = model.clone();
        return new Estimation(copy, new SharedTreePropagation(copy, data), null, smoothing);
    }

    public SeparateTreePropagation.SharedData createSharedData(Gltm model, MixedDataSet data, Focus focus) {
        return new SeparateTreePropagation.SharedData(data, focus);
    }

    /**
     * An estimation of the parameters of the focus variables only.
     */
    public Estimation createRestricted(Gltm model, MixedDataSet data,
            SeparateTreePropagation.SharedData shared, double smoothing) {
        Gltm copy = model.clone();
        return new Estimation(copy, new SeparateTreePropagation(copy, shared), shared.focus(), smoothing);
    }
}
