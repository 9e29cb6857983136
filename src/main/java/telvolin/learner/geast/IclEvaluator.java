/*
 * Scores a search candidate by the ICL score of its estimation.
 */
package telvolin.learner.geast;

import telvolin.learner.geast.operators.SearchCandidate;
import telvolin.util.Evaluator;

public class IclEvaluator implements Evaluator<SearchCandidate> {
    @Override
    public double evaluate(SearchCandidate candidate) {
        return candidate.estimation().IclScore();
    }
}
