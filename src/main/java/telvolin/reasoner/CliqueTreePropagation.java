package telvolin.reasoner;

import telvolin.model.Gltm;
import telvolin.util.DiscreteVariable;
import telvolin.util.Function;

/**
 * Inference with hard evidence on discrete variables.
 */
public class CliqueTreePropagation extends NaturalCliqueTreePropagation {
	public CliqueTreePropagation(Gltm model) {
		super(model);
	}

	/**
	 * Observes the states; a negative state leaves its variable unobserved.
	 */
	public void setEvidence(DiscreteVariable[] variables, int[] states) {
		Evidences evidences = new Evidences();
		for (int i = 0; i < variables.length; i++) {
			if (states[i] >= 0) {
				evidences.add(variables[i], states[i]);
			}
		}
		use(evidences);
	}

	/**
	 * The posterior of any discrete variable of the model, latent ones included.
	 */
	public Function computeBelief(DiscreteVariable variable) {
		return getMarginal(variable);
	}
}
