/*
 * A continuous variable with one part, itself, so getSingularVariables yields only this object.
 */
package telvolin.util;

import java.util.Collection;
import java.util.Collections;

/**
 * A one-dimensional real-valued variable.
 */
public class SingularContinuousVariable extends ContinuousVariable {
	public SingularContinuousVariable(String name) {
		super(name);
	}

	@Override
	public Collection<SingularContinuousVariable> variables() {
		// An immutable one-element list; adding to it throws.
		return Collections.singletonList(this);
	}
}
