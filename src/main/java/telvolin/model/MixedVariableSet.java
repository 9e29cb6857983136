/*
 * Sorts variables into three insertion-ordered sets by runtime type. Any variable that is neither
 * discrete nor continuous goes to the binomial set.
 */
package telvolin.model;

import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Set;

import telvolin.util.ContinuousVariable;
import telvolin.util.DiscreteVariable;
import telvolin.util.Variable;

/**
 * A set of variables kept apart by kind: discrete, continuous and other (binomial) variables.
 */
public class MixedVariableSet {
	private final Set<DiscreteVariable> discrete = new LinkedHashSet<DiscreteVariable>();
	private final Set<ContinuousVariable> continuous = new LinkedHashSet<ContinuousVariable>();
	private final Set<Variable> binomial = new LinkedHashSet<Variable>();

	public MixedVariableSet() {
	}

	public MixedVariableSet(Collection<? extends Variable> variables) {
		for (Variable variable : variables) {
			add(variable);
		}
	}

	/**
	 * Returns false for a duplicate, as Set.add does, so adding the same variable twice keeps one
	 * copy.
	 */
	public boolean add(Variable variable) {
		if (variable instanceof DiscreteVariable) {
			return discrete.add((DiscreteVariable) variable);
		} else if (variable instanceof ContinuousVariable) {
			return continuous.add((ContinuousVariable) variable);
		}
		// The fallback catches every other Variable subtype, not only binomial ones.
		return binomial.add(variable);
	}

	public boolean contains(Variable variable) {
		return discrete.contains(variable) || continuous.contains(variable) || binomial.contains(variable);
	}

	/**
	 * The live field is returned, not a copy, so changes to it change this set.
	 */
	public Set<DiscreteVariable> discreteSet() {
		return discrete;
	}

	public Set<ContinuousVariable> continuousSet() {
		return continuous;
	}

	public Set<Variable> binomialSet() {
		return binomial;
	}
}
