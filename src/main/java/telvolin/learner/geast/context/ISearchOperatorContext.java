package telvolin.learner.geast.context;

import java.util.concurrent.ExecutorService;

import telvolin.learner.bi.MixedNodeIntroducer;
import telvolin.learner.geast.EmFramework;

/**
 * What a search operator needs: the EM runs that screen, evaluate and finally estimate its
 * candidates, and the threads to run them on.
 */
public interface ISearchOperatorContext {
    /**
     * The kinds of node introduction allowed when an introducer does not name its own.
     */
    MixedNodeIntroducer.Type nodeIntroductionType();

    /**
     * A short local EM (restricted to the changed variables) run on every candidate.
     */
    EmFramework screeningEm();

    /**
     * A longer local EM that continues from the screening estimate of the candidates that pass.
     */
    EmFramework evaluationEm();

    /**
     * EM with restarts over all parameters of a model.
     */
    EmFramework estimationEm();

    /**
     * How many candidates of an operator pass the screening.
     */
    int screeningSize();

    /**
     * The threads that estimate candidates side by side; null to estimate them one by one.
     */
    ExecutorService executor();
}
