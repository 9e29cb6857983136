package telvolin.learner.ltm3;

import telvolin.learner.geast.IModelWithScore;
import telvolin.model.Gltm;

/**
 * Represents the result of unidimensionality test.
 *
 */
public class UdTestResult {

    /**
     * The resulting estimation. Not necessarily a non-unidimensional model.
     */
    public final IModelWithScore estimation;

    public UdTestResult(IModelWithScore estimation) {
        this.estimation = estimation;
    }

    /**
     * Requires a non-null estimation, so it must not be called on a skipped result.
     */
    public Gltm model() {
        return estimation.model();
    }

    /**
     * True when the test was skipped or the model has exactly one internal node.
     */
    public boolean unidimensional() {
        // estimation == null means the set of variables is skipped due to
        // no enough number of variables, hence they are considered
        // unidimensional.
        if (estimation != null && model().getInternalNodes().size() != 1) {
            return false;
        } else {
            return true;
        }
    }
}
