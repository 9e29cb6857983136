/*
 * EM learner that gives every estimation the whole model through the simple estimation factory.
 * The constructors either take explicit settings or fall back to defaults, and all of them end in
 * use(parameters). convert rebuilds the learner for another data set with the same settings.
 */
package telvolin.learner.geast;

import telvolin.data.MixedDataSet;
import telvolin.model.Gltm;

public class FullEm extends EmFramework {
    public static EmParameters createDefaultParameters() {
        // Defaults: reuse parameters, 64 restarts, 500 maximum steps, 16 initial iterations and a
        // threshold of 0.01.
        return createParameters(true, 64, 500, 16, 0.01);
    }

    private static EmParameters createParameters(boolean reuseParameters, int restarts, int maxSteps,
            int initialIterations, double threshold) {
        // The second-stage step count is always fixed at 0 here.
        return new EmParameters(reuseParameters, restarts, 0, maxSteps, initialIterations, threshold);
    }

    public FullEm(MixedDataSet data, boolean reuseParameters,
            int restarts, int maxSteps, int initialIterations, double threshold) {
        this(data, createParameters(reuseParameters, restarts, maxSteps, initialIterations, threshold),
             createDefaultParameterGenerator(data), createDefaultCovarianceConstrainer(data));
    }

    public FullEm(MixedDataSet data, EmParameters parameters, ParameterGenerator generator,
            CovarianceConstrainer constrainer) {
        super(data, generator, constrainer);
        use(parameters);
    }

    public FullEm(MixedDataSet data) {
        this(data, createDefaultParameters(), createDefaultParameterGenerator(data),
             createDefaultCovarianceConstrainer(data));
    }

    @Override
    protected Estimation[] createEstimations(int size, Gltm model, Focus focus) {
        Estimation[] estimations = new Estimation[size];
        for (int i = 0; i < estimations.length; i++) {
            // The focus argument is not used; each estimation covers the whole model with the
            // configured smoothing.
            estimations[i] = estimationFactory().createSimple(model, data, parameters.smoothing);
        }
        return estimations;
    }

    @Override
    public EmFramework convert(MixedDataSet data) {
        EmFramework copy = new FullEm(data, parameters, generator(), constrainer());
        // Copying the factory makes the new learner create estimations the same way this one does.
        copy.setEstimationFactory(estimationFactory());
        return copy;
    }
}
