package telvolin.learner.geast.operators;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.IdentityHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;

import telvolin.learner.geast.EmFramework;
import telvolin.learner.geast.IModelWithScore;
import telvolin.learner.geast.context.ISearchOperatorContext;
import telvolin.model.Gltm;
import telvolin.util.Evaluator;

/**
 * An operator whose search screens all its candidates with a short local EM, evaluates the best
 * few with a longer one, and returns the best of those (estimated over all parameters if
 * estimateBest). The candidates are estimated on the context's threads.
 */
public abstract class SearchOperatorImpl implements SearchOperator {
    protected final ISearchOperatorContext context;

    protected final boolean estimateBest;

    protected SearchOperatorImpl(ISearchOperatorContext context, boolean estimateBest) {
        this.context = context;
        this.estimateBest = estimateBest;
    }

    /**
     * The candidates near the base model, not yet estimated.
     */
    protected abstract LinkedList<SearchCandidate> generateCandidates(Gltm base);

    @Override
    public String name() {
        return getClass().getSimpleName();
    }

    @Override
    public SearchCandidate search(IModelWithScore base, Evaluator<SearchCandidate> evaluator) {
        SearchCandidate best = screen(generateCandidates(base.model()), evaluator);
        if (best != null && estimateBest) {
            best.estimateFully(context.estimationEm());
        }
        return best;
    }

    /**
     * Screens the candidates with the short local EM, evaluates those that pass with the longer
     * one, and returns the best (null if there are no candidates).
     */
    protected SearchCandidate screen(List<SearchCandidate> candidates, Evaluator<SearchCandidate> evaluator) {
        if (candidates.isEmpty()) {
            return null;
        }
        estimateAll(candidates, true);
        candidates = best(candidates, evaluator, context.screeningSize());
        estimateAll(candidates, false);
        return best(candidates, evaluator, 1).get(0);
    }

    private void estimateAll(List<SearchCandidate> candidates, boolean screening) {
        List<Callable<Void>> tasks = new ArrayList<Callable<Void>>(candidates.size());
        for (final SearchCandidate candidate : candidates) {
            // Made here, in order, so that each EM gets its seed whatever the thread timing.
            final EmFramework em = screening ? context.screeningEm() : context.evaluationEm();
            tasks.add(new Callable<Void>() {
                @Override
                public Void call() {
                    candidate.estimate(em);
                    return null;
                }
            });
        }
        runAll(context.executor(), tasks);
    }

    /**
     * Runs the tasks on the executor (or here, if there is none) and waits for all of them.
     */
    static void runAll(ExecutorService executor, List<Callable<Void>> tasks) {
        try {
            if (executor == null || tasks.size() < 2) {
                for (Callable<Void> task : tasks) {
                    task.call();
                }
                return;
            }
            for (Future<Void> future : executor.invokeAll(tasks)) {
                future.get();
            }
        } catch (RuntimeException e) {
            throw e;
        } catch (ExecutionException e) {
            // A task failed: its own unchecked exception goes on.
            throw e.getCause() instanceof RuntimeException ? (RuntimeException) e.getCause()
                    : new IllegalStateException(e.getCause());
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The first candidates by the evaluator, best first; the earlier candidate on a tie.
     */
    private static List<SearchCandidate> best(List<SearchCandidate> candidates,
            Evaluator<SearchCandidate> evaluator, int count) {
        final Map<SearchCandidate, Double> scores = new IdentityHashMap<SearchCandidate, Double>();
        for (SearchCandidate candidate : candidates) {
            scores.put(candidate, evaluator.evaluate(candidate));
        }
        List<SearchCandidate> sorted = new ArrayList<SearchCandidate>(candidates);
        Collections.sort(sorted, new Comparator<SearchCandidate>() {
            @Override
            public int compare(SearchCandidate a, SearchCandidate b) {
                return Double.compare(scores.get(b), scores.get(a));
            }
        });
        return new ArrayList<SearchCandidate>(sorted.subList(0, Math.max(1, Math.min(count, sorted.size()))));
    }
}
