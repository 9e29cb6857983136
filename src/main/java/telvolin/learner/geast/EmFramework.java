package telvolin.learner.geast;

import java.util.Random;

import telvolin.data.MixedDataSet;
import telvolin.model.Gltm;

/**
 * EM with restarts: every restart starts from parameters of the generator (the first may keep the
 * model's own) and runs a few steps; the best then runs until it converges. Subclasses decide
 * which parameters the estimations change.
 */
public abstract class EmFramework {
    /** The least Gaussian variance, as a fraction of the variable's variance in the data. */
    private static final double DEFAULT_VARIANCE_RATIO = 0.01;

    protected final MixedDataSet data;
    protected EmParameters parameters;

    private final ParameterGenerator generator;
    private final CovarianceConstrainer constrainer;
    private EstimationFactory estimationFactory = new EstimationFactory();

    protected EmFramework(MixedDataSet data, ParameterGenerator generator, CovarianceConstrainer constrainer) {
        this.data = data;
        this.generator = generator;
        this.constrainer = constrainer;
    }

    public static ParameterGenerator createDefaultParameterGenerator(MixedDataSet data) {
        return new ParameterGenerator(data, new Random());
    }

    public static CovarianceConstrainer createDefaultCovarianceConstrainer(MixedDataSet data) {
        return new CovarianceConstrainer(data, DEFAULT_VARIANCE_RATIO);
    }

    public void use(EmParameters parameters) {
        this.parameters = parameters;
    }

    public ParameterGenerator generator() {
        return generator;
    }

    public CovarianceConstrainer constrainer() {
        return constrainer;
    }

    public EstimationFactory estimationFactory() {
        return estimationFactory;
    }

    public void setEstimationFactory(EstimationFactory estimationFactory) {
        this.estimationFactory = estimationFactory;
    }

    /**
     * Makes one estimation for each restart.
     *
     * @param focus
     *            the variables whose parameters should be estimated; null for all
     */
    protected abstract Estimation[] createEstimations(int restarts, Gltm model, Focus focus);

    /**
     * The same EM on another data set.
     */
    public abstract EmFramework convert(MixedDataSet data);

    /**
     * Estimates every parameter of the model. The model itself is left unchanged.
     */
    public IModelWithScore estimate(Gltm model) {
        return estimate(model, null);
    }

    /**
     * Estimates the parameters of the model, those of the focus variables only if the subclass
     * restricts its estimations. The model itself is left unchanged; the result holds a copy.
     */
    public IModelWithScore estimate(Gltm model, Focus focus) {
        data.synchronize(model);
        Estimation[] estimations = createEstimations(Math.max(1, parameters.restarts), model, focus);
        for (int i = 0; i < estimations.length; i++) {
            if (i > 0 || !parameters.reuseParameters) {
                generator.generate(estimations[i].updatedNodes());
            }
        }

        Estimation best = null;
        for (Estimation estimation : estimations) {
            for (int step = 0; step < parameters.initialIterations && step < parameters.maxSteps; step++) {
                estimation.step(constrainer);
            }
            if (best == null || estimation.loglikelihood() > best.loglikelihood()) {
                best = estimation;
            }
        }

        long limit = (long) parameters.maxSteps - best.steps();
        if (parameters.secondStageSteps > 0) {
            limit = Math.min(limit, parameters.secondStageSteps);
        }
        double previous = best.loglikelihood();
        for (long step = 0; step < limit; step++) {
            double current = best.step(constrainer);
            if (step > 0 || best.steps() > 1) {
                if (current - previous < parameters.threshold) {
                    break;
                }
            }
            previous = current;
        }

        double loglikelihood = best.computeLoglikelihood();
        ModelWithScore result = ModelWithScore.createWithDataSize(best.model(), loglikelihood, data.totalWeight());
        result.associateData(data);
        return result;
    }
}
