package telvolin.learner.geast;

import java.util.Collection;

import telvolin.util.DiscreteVariable;
import telvolin.util.Function;
import telvolin.util.Potential;

/**
 * Expected counts of one clique, gathered over the instances in the E-step of EM.
 */
public interface SufficientStatistics {
    /**
     * Starts a new count.
     */
    void reset();

    /**
     * Adds the posterior of the clique for one instance with that weight.
     */
    void add(Potential cliquePotential, double weight);

    /**
     * Adds the counts of another object of the same clique.
     */
    void add(SufficientStatistics other);

    /**
     * The conditional distribution of the variable given the parents that the counts give.
     */
    Function computePotential(DiscreteVariable variable, Collection<DiscreteVariable> parents);
}
