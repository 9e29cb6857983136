package hk.zendeto.cse.lantern.model;

import org.latlab.util.Variable;

import telvolin.util.Predicate;

/**
 * True for the variables whose name is exactly the given one.
 */
public class VariableNamePredicate implements Predicate<Variable> {

	private final String name;

	public VariableNamePredicate(String name) {
		this.name = name;
	}

	public boolean evaluate(Variable variable) {
		return name.equals(variable.getName());
	}
}
