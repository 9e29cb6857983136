package telvolin.learner.outdatedBridgedIslands.subLearner;

import java.util.Set;

import telvolin.learner.geast.IModelWithScore;
import telvolin.learner.geast.context.Context;
import telvolin.util.Variable;

/**
 * Learns a model over some of the variables of its context's data.
 */
public interface SubmodelLearner {
    Context context();

    IModelWithScore learn(Set<? extends Variable> variables);
}
