package telvolin.model;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import telvolin.util.DiscreteVariable;
import telvolin.util.Function;

/**
 * A node of a discrete variable. Its conditional probability table is a function over the parent
 * variable and its own variable (or its own variable only, for a root), its own varying fastest.
 */
public class DiscreteBeliefNode extends BeliefNode {
	private final DiscreteVariable variable;

	private Function potential;

	DiscreteBeliefNode(DiscreteVariable variable) {
		super(variable);
		this.variable = variable;
		adaptToParent(null);
	}

	@Override
	public DiscreteVariable getVariable() {
		return variable;
	}

	/**
	 * The conditional probability table (not a copy).
	 */
	public Function potential() {
		return potential;
	}

	@Override
	public int computeDimension() {
		return (variable.getCardinality() - 1) * (potential.getDomainSize() / variable.getCardinality());
	}

	@Override
	void adaptToParent(DiscreteVariable parent) {
		int cardinality = variable.getCardinality();
		double[] distribution = new double[cardinality];
		if (potential == null) {
			Arrays.fill(distribution, 1.0 / cardinality);
		} else {
			double[] cells = potential.getCells();
			int rows = cells.length / cardinality;
			for (int i = 0; i < cells.length; i++) {
				distribution[i % cardinality] += cells[i] / rows;
			}
		}
		List<DiscreteVariable> variables = parent == null
				? Collections.singletonList(variable) : Arrays.asList(parent, variable);
		potential = Function.createFunction(variables);
		double[] cells = potential.getCells();
		for (int i = 0; i < cells.length; i++) {
			cells[i] = distribution[i % cardinality];
		}
	}

	@Override
	void copyParameters(BeliefNode source) {
		double[] from = ((DiscreteBeliefNode) source).potential.getCells();
		System.arraycopy(from, 0, potential.getCells(), 0, from.length);
	}
}
