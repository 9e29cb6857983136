package telvolin.learner.geast;

import java.util.Collection;

import telvolin.model.MixedVariableSet;
import telvolin.util.Variable;

public class Focus extends MixedVariableSet {
    public Focus() {
        super();
    }

    public Focus(Collection<? extends Variable> variables) {
        super(variables);
    }

    /**
     * Returns a representative variable of the focus: the first discrete,
     * else continuous, else binomial variable, or null if the focus is empty.
     */
    public Variable pivot() {
        // Discrete variables take precedence, so a mixed focus always yields a discrete pivot when
        // it has one.
        if (discreteSet().size() > 0) {
            return discreteSet().iterator().next();
        } else if (continuousSet().size() > 0) {
            return continuousSet().iterator().next();
        } else if (binomialSet().size() > 0) {
            return binomialSet().iterator().next();
        }
        return null;
    }
}
