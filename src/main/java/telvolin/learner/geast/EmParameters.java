package telvolin.learner.geast;

/**
 * Settings of an EM run with restarts: every restart first runs initialIterations steps, then the
 * best one continues until the log-likelihood gains less than threshold in a step, for at most
 * secondStageSteps more steps (no such limit if 0) and at most maxSteps steps in all.
 */
public class EmParameters {
    /** Whether the first restart starts from the parameters the model already has. */
    public final boolean reuseParameters;
    public final int restarts;
    public final int secondStageSteps;
    public final int maxSteps;
    public final int initialIterations;
    public final double threshold;

    /** A pseudo-count added to every cell of a conditional probability table. */
    public double smoothing = 0;

    public EmParameters(boolean reuseParameters, int restarts, int secondStageSteps, int maxSteps,
            int initialIterations, double threshold) {
        this.reuseParameters = reuseParameters;
        this.restarts = restarts;
        this.secondStageSteps = secondStageSteps;
        this.maxSteps = maxSteps;
        this.initialIterations = initialIterations;
        this.threshold = threshold;
    }
}
