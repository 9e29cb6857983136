package telvolin.util;

import java.util.Collection;
import java.util.Collections;

/**
 * A named random variable. Two variables are the same only if they are the same object, so a
 * model and a data set agree on a variable after the data set is synchronized with the model.
 */
public abstract class Variable {
	private final String name;

	protected Variable(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	/**
	 * Joins the names of the variables with the separator, e.g. "A, B".
	 */
	public static String getName(Collection<? extends Variable> variables, String separator) {
		StringBuilder builder = new StringBuilder();
		for (Variable variable : variables) {
			if (builder.length() > 0) {
				builder.append(separator);
			}
			builder.append(variable.getName());
		}
		return builder.toString();
	}

	/**
	 * The one-dimensional variables this variable is made of; a plain variable is made of itself.
	 */
	public Collection<? extends Variable> getSingularVariables() {
		return Collections.singletonList(this);
	}

	@Override
	public String toString() {
		return name;
	}
}
