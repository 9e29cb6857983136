/*
 * Accumulates per-parent-state statistics for a binomial potential and turns them into one success
 * probability per parent state. Call reset first, because the constructor leaves all three arrays
 * at zero and only reset seeds them with the smoothing value. Then add potentials, or merge other
 * statistics of the same kind. computePotential then divides successes by trials for each state.
 */
package telvolin.learner.geast;

import java.util.Arrays;
import java.util.Collection;

import telvolin.model.CBinomialPotential;
import telvolin.util.DiscreteVariable;
import telvolin.util.Function;
import telvolin.util.Potential;

public class CBinomialCliqueSufficientStatistics
        implements SufficientStatistics {
    /**
     * Total weight of each parent state; one slot per parent state, like trials and successes.
     */
    private final double[] counts;
    private final double[] trials;
    private final double[] successes;
    private final double smoothing;

    public CBinomialCliqueSufficientStatistics(int parentStates, double smoothing) {
        counts = new double[parentStates];
        trials = new double[parentStates];
        successes = new double[parentStates];
        this.smoothing = smoothing;
    }

    @Override
    public void reset() {
        // Seeding trials and successes with the same pseudo-count pulls each estimate toward 1
        // before data arrives: with smoothing 1 and no data, every parameter is 1/1 = 1.
        Arrays.fill(counts, smoothing);
        Arrays.fill(trials, smoothing);
        Arrays.fill(successes, smoothing);
    }

    @Override
    public void add(Potential f, double weight) {
        // Any other kind of potential fails this cast with a ClassCastException.
        add((CBinomialPotential) f, weight);
    }

    public void add(CBinomialPotential f, double weight) {
        for (int i = 0; i < counts.length; i++) {
            // f.weight(i) is the share of the observation given to parent state i; the caller's
            // weight scales all three sums equally.
            double count = f.weight(i);
            counts[i] += count * weight;
            // Each parent state receives the observed trials and successes in proportion to its
            // weight, so the estimates differ by state.
            trials[i] += count * f.observedTrials() * weight;
            successes[i] += count * f.observedSuccesses() * weight;
        }
    }

    public CBinomialPotential computePotential(DiscreteVariable parent) {
        double[] parameters = new double[counts.length];
        for (int i = 0; i < parameters.length; i++) {
            // Example: smoothing 1, one add with f.weight(i) 0.5, 10 trials, 3 successes and
            // weight 2 gives successes 1+3=4 and trials 1+10=11, so the parameter is 4/11.
            parameters[i] = successes[i] / trials[i];
        }
        return new CBinomialPotential(parent, parameters);
    }

    @Override
    public Function computePotential(DiscreteVariable variable, Collection<DiscreteVariable> parents) {
        // Only the single-parent overload above builds a potential from these statistics.
        throw new UnsupportedOperationException();
    }

    @Override
    public String toString() {
        return String.format("%s\ncounts: %s\ntrials: %s\nsuccesses: %s\n", getClass().getSimpleName(),
                             Arrays.toString(counts), Arrays.toString(trials), Arrays.toString(successes));
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        } else if (o == null) {
            return false;
        } else if (o instanceof CBinomialCliqueSufficientStatistics) {
            CBinomialCliqueSufficientStatistics other = (CBinomialCliqueSufficientStatistics) o;
            // Smoothing is not compared; only the three accumulated arrays decide equality.
            if (Arrays.equals(counts, other.counts) && Arrays.equals(trials, other.trials)
                    && Arrays.equals(successes, other.successes)) {
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        // Hashing only successes is consistent with equals, since equal objects have equal
        // successes arrays.
        return Arrays.hashCode(successes);
    }

    @Override
    public void add(SufficientStatistics other) {
        CBinomialCliqueSufficientStatistics os = (CBinomialCliqueSufficientStatistics) other;
        // The loop runs over the other object's length, so both must have the same number of
        // parent states; the other must be this same class or the cast throws.
        for (int i = 0; i < os.counts.length; i++) {
            counts[i] += os.counts[i];
            trials[i] += os.trials[i];
            successes[i] += os.successes[i];
        }
    }
}
