/*
 * EM learner that restricts each estimation to a focus of the model. One shared-data object is
 * built per call from the model, the data and the focus, and is handed to every estimation it
 * creates. Constructors fill in default generator, constrainer or settings, then call
 * use(parameters). convert carries these settings and the estimation factory over to a new data
 * set.
 */
package telvolin.learner.geast;

import telvolin.data.MixedDataSet;
import telvolin.model.Gltm;

public class LocalEm extends EmFramework {
    public LocalEm(MixedDataSet data, boolean reuseParameters, int restarts, int secondStageSteps,
            int initialIterations, double threshold) {
        this(data, reuseParameters, restarts, secondStageSteps, initialIterations, threshold,
             createDefaultParameterGenerator(data), createDefaultCovarianceConstrainer(data));
    }

    public LocalEm(MixedDataSet data, boolean reuseParameters, int restarts, int secondStageSteps,
            int initialIterations, double threshold, ParameterGenerator generator,
            CovarianceConstrainer constrainer) {
        // The maximum step count is set to Integer.MAX_VALUE, and the caller's value becomes the
        // second-stage step count.
        this(data,
                new EmParameters(reuseParameters, restarts, secondStageSteps,
                        Integer.MAX_VALUE, initialIterations, threshold),
                generator, constrainer);
    }

    public LocalEm(MixedDataSet data, EmParameters parameters, ParameterGenerator generator,
            CovarianceConstrainer constrainer) {
        super(data, generator, constrainer);
        use(parameters);
    }

    public LocalEm(MixedDataSet data) {
        // Defaults: reuse parameters, 64 restarts, 50 second-stage steps, 16 initial iterations
        // and a threshold of 0.01.
        this(data, true, 64, 50, 16, 0.01);
    }

    @Override
    protected Estimation[] createEstimations(int size, Gltm model, Focus focus) {
        // The shared data is built once, outside the loop, so all size estimations work from the
        // same object.
        SeparateTreePropagation.SharedData sharedData = estimationFactory().createSharedData(model, data, focus);
        Estimation[] estimations = new Estimation[size];
        for (int i = 0; i < estimations.length; i++) {
            estimations[i] = estimationFactory().createRestricted(model, data, sharedData, parameters.smoothing);
        }
        return estimations;
    }

    @Override
    public EmFramework convert(MixedDataSet data) {
        EmFramework copy = new LocalEm(data, parameters, generator(), constrainer());
        // Copying the factory makes the new learner create estimations the same way this one does.
        copy.setEstimationFactory(estimationFactory());
        return copy;
    }
}
