package telvolin.learner.ltm3;

import telvolin.data.MixedDataSet;
import telvolin.learner.geast.context.Context;
import telvolin.learner.outdatedBridgedIslands.subLearner.ConstrainedEastLearner;
import telvolin.learner.outdatedBridgedIslands.subLearner.SubmodelLearner;

/**
 * Makes GEAST learners of models with at most a given number of latent variables (1 for latent
 * class models, 2 for the two-latent models of the unidimensionality test) on some data.
 */
public class LearnerFactory {
    private final Context context;
    private final int maximum;
    private final boolean unitImprovement;

    /**
     * @param unitImprovement
     *            whether expansion ranks candidates by BIC gain per added parameter
     */
    public LearnerFactory(Context context, int maximum, boolean unitImprovement) {
        this.context = context;
        this.maximum = maximum;
        this.unitImprovement = unitImprovement;
    }

    /**
     * A learner on the data (usually a projection of the context's data).
     */
    public SubmodelLearner create(MixedDataSet data) {
        return new ConstrainedEastLearner(context.convert(data, unitImprovement), maximum, false);
    }
}
