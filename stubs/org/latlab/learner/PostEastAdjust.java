// A small replacement for the org.latlab library (which can't be had), written for this project
// from its callers.
package org.latlab.learner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.latlab.model.BayesNet;
import org.latlab.model.BeliefNode;
import org.latlab.reasoner.CliqueTreePropagation;
import org.latlab.util.Function;
import org.latlab.util.Variable;

import telvolin.graph.AbstractNode;

/**
 * Adjustments of a learned model that leave its distribution over the manifest variables as it
 * is.
 */
public class PostEastAdjust {

	private PostEastAdjust() {
	}

	/**
	 * Returns a copy of the network (of the same class) in which the states of each latent
	 * (internal) variable are in the canonical order: by decreasing prior probability, equal ones
	 * in their former order. A state keeps its name, except that states named state0, state1, ...
	 * in order are named so again in the new order. The tables are permuted to match, so the
	 * distribution is the same. The given network is left unchanged, and applying this to the
	 * result changes nothing more.
	 */
	public static BayesNet reorderStates(BayesNet network) {
		CliqueTreePropagation ctp = new CliqueTreePropagation(network);
		ctp.propagate();

		// for each reordered variable, its replacement and the old state of each new state
		Map<Variable, Variable> replacements = new HashMap<Variable, Variable>();
		Map<Variable, Integer[]> orders = new HashMap<Variable, Integer[]>();
		for (Variable latent : network.getInternalVars()) {
			final double[] prior = ctp.computeBelief(latent).getCells();
			Integer[] order = new Integer[prior.length];
			for (int i = 0; i < order.length; i++) {
				order[i] = i;
			}
			Arrays.sort(order, new Comparator<Integer>() {
				public int compare(Integer a, Integer b) {
					return Double.compare(prior[b], prior[a]);
				}
			});

			boolean moved = false;
			for (int i = 0; i < order.length; i++) {
				moved |= order[i] != i;
			}
			if (!moved) {
				continue;
			}

			List<String> old = latent.getStates();
			boolean generic = true;
			for (int i = 0; i < old.size(); i++) {
				generic &= old.get(i).equals("state" + i);
			}
			List<String> states = new ArrayList<String>(old.size());
			for (int i = 0; i < order.length; i++) {
				states.add(generic ? old.get(i) : old.get(order[i]));
			}
			replacements.put(latent, new Variable(latent.getName(), states));
			orders.put(latent, order);
		}

		BayesNet result = network.clone(network, replacements);
		for (AbstractNode node : network.getNodes()) {
			result.getNodeByName(node.getName()).setCpt(
					permute(((BeliefNode) node).getCpt(), replacements, orders));
		}
		return result;
	}

	/**
	 * The table over the replaced variables, with the cells moved to the new state indices.
	 */
	private static Function permute(Function table, Map<Variable, Variable> replacements,
			Map<Variable, Integer[]> orders) {
		List<Variable> variables = table.getVariables();
		int n = variables.size();
		List<Variable> domain = new ArrayList<Variable>(n);
		// for each variable, the new index of each old state
		int[][] newIndex = new int[n][];
		int[] strides = new int[n];
		int stride = 1;
		for (int k = n - 1; k >= 0; k--) {
			strides[k] = stride;
			stride *= variables.get(k).getCardinality();
		}
		for (int k = 0; k < n; k++) {
			Variable variable = variables.get(k);
			Variable replacement = replacements.get(variable);
			domain.add(replacement == null ? variable : replacement);
			newIndex[k] = new int[variable.getCardinality()];
			Integer[] order = orders.get(variable);
			for (int s = 0; s < newIndex[k].length; s++) {
				if (order == null) {
					newIndex[k][s] = s;
				} else {
					newIndex[k][order[s]] = s;
				}
			}
		}

		Function result = Function.createFunction(domain);
		double[] from = table.getCells();
		double[] to = result.getCells();
		for (int i = 0; i < from.length; i++) {
			int j = 0;
			for (int k = 0; k < n; k++) {
				j += newIndex[k][(i / strides[k]) % variables.get(k).getCardinality()]
						* strides[k];
			}
			to[j] = from[i];
		}
		return result;
	}
}
