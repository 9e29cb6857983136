package telvolin.model;

import java.util.ArrayList;
import java.util.List;

import telvolin.graph.DirectedNode;
import telvolin.util.Converter;
import telvolin.util.DiscreteVariable;
import telvolin.util.Variable;

/**
 * A node of a {@link Gltm}: a variable with its distribution given the parent's variable. The
 * node has the name of its variable.
 */
public abstract class BeliefNode extends DirectedNode {
	public static final Converter<BeliefNode, Variable> VARIABLE_EXTRACTOR =
			new Converter<BeliefNode, Variable>() {
				@Override
				public Variable convert(BeliefNode node) {
					return node.getVariable();
				}
			};

	BeliefNode(Variable variable) {
		super(variable.getName());
	}

	public abstract Variable getVariable();

	/**
	 * The variables of the children, in the order the children were attached.
	 */
	public List<Variable> getChildVariables() {
		List<Variable> variables = new ArrayList<Variable>();
		for (DirectedNode child : getChildren()) {
			variables.add(((BeliefNode) child).getVariable());
		}
		return variables;
	}

	/**
	 * The variable of the parent, or null for a root.
	 */
	public DiscreteVariable getParentVariable() {
		BeliefNode parent = (BeliefNode) getParent();
		return parent == null ? null : (DiscreteVariable) parent.getVariable();
	}

	/**
	 * The number of free parameters of the node's distribution.
	 */
	public abstract int computeDimension();

	/**
	 * Reshapes the parameters for a new parent variable (null for none). The distribution averaged
	 * over the old parent states is given to every new parent state.
	 */
	abstract void adaptToParent(DiscreteVariable parent);

	/**
	 * Copies the parameters of a node of the same variable with a parent of the same cardinality.
	 */
	abstract void copyParameters(BeliefNode source);
}
