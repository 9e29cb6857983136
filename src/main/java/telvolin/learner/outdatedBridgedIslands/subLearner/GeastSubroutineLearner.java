/*
 * Runs a given Geast instance as a subroutine, either from a structure that is first estimated
 * with EM or from a model that is already estimated. Subclasses supply the configured Geast
 * through the protected constructor.
 */
package telvolin.learner.outdatedBridgedIslands.subLearner;

import telvolin.learner.geast.Geast;
import telvolin.learner.geast.IModelWithScore;
import telvolin.model.Gltm;

public class GeastSubroutineLearner {
    private final Geast geast;

    protected GeastSubroutineLearner(Geast geast) {
        this.geast = geast;
    }

    public IModelWithScore learn(Gltm initial) {
        // At first, execute EM algorithm for complete data
        this.geast.context().log().writeTag("runEstimationEm", null, true);
        IModelWithScore current = this.geast.context().estimationEm().estimate(initial);
        // Next, begin model search
        return this.geast.learnSubRoutine(current);
    }

    /**
     * Skips EM, so the given model must already have usable parameters and a score.
     */
    public IModelWithScore learn(IModelWithScore initial) {
        return this.geast.learnSubRoutine(initial);
    }

}
