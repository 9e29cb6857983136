package telvolin.learner.geast.context;

import telvolin.learner.geast.Log;

/**
 * What a search procedure needs besides what its operators need.
 */
public interface IProcedureAndOperatorContext extends ISearchOperatorContext {
    Log log();

    /**
     * Whether expansion compares candidates by their BIC gain per added parameter (otherwise by
     * their BIC).
     */
    boolean unitImprovement();
}
