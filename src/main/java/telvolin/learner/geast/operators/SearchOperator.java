package telvolin.learner.geast.operators;

import telvolin.learner.geast.IModelWithScore;
import telvolin.util.Evaluator;

/**
 * A way of changing a model: it proposes candidate models near a base model and finds the best.
 */
public interface SearchOperator {
    String name();

    /**
     * The best estimated candidate by the evaluator, or null if the operator has none for the base.
     */
    SearchCandidate search(IModelWithScore base, Evaluator<SearchCandidate> evaluator);
}
