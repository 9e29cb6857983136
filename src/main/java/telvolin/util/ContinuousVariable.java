package telvolin.util;

import java.util.Collection;

/**
 * A real-valued variable, made of one or more one-dimensional parts.
 */
public abstract class ContinuousVariable extends Variable {
	protected ContinuousVariable(String name) {
		super(name);
	}

	public abstract Collection<SingularContinuousVariable> variables();

	@Override
	public Collection<? extends Variable> getSingularVariables() {
		return variables();
	}
}
