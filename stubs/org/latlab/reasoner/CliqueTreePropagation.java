// A small replacement for the org.latlab library (which can't be had), written for this project
// from its callers.
package org.latlab.reasoner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.latlab.model.BayesNet;
import org.latlab.model.BeliefNode;
import org.latlab.util.Function;
import org.latlab.util.Variable;

import telvolin.graph.AbstractNode;
import telvolin.graph.DirectedNode;

/**
 * Exact inference on a discrete Bayesian network by propagation in a clique tree (junction
 * tree): the moral graph is triangulated by greedy elimination (fewest fill-in edges first), the
 * maximal cliques are joined by a maximum-weight spanning tree, and the tables are combined by
 * collecting towards and distributing from the root of each tree.
 * <p>
 * The tree follows the network's structure at construction time. The tables are read again by
 * {@link #propagate()} whenever they have changed.
 * </p>
 */
public class CliqueTreePropagation {

	private final BeliefNode[] nodes;

	private final Variable[] variables;

	private final int[] cardinalities;

	private final Map<Variable, Integer> identityIndex = new IdentityHashMap<Variable, Integer>();

	private final Map<Variable, Integer> equalIndex = new HashMap<Variable, Integer>();

	/**
	 * The variable indices of each clique, ascending, and their strides in the clique's cells.
	 */
	private int[][] cliqueVariables;

	private int[][] cliqueStrides;

	private int[] cliqueSizes;

	/**
	 * The parent clique in the tree (-1 for a root), and the cliques with every parent before
	 * its children.
	 */
	private int[] parents;

	private int[] order;

	/**
	 * For each non-root clique, the separator index of each of its cells and of each of its
	 * parent's cells.
	 */
	private int[][] separatorOfChild;

	private int[][] separatorOfParent;

	private int[] separatorSizes;

	/**
	 * For each variable, the smallest clique holding it, and the smallest holding its family.
	 */
	private int[] variableCliques;

	private int[] familyCliques;

	/**
	 * For each variable, the cliques holding it.
	 */
	private int[][] cliquesOf;

	/**
	 * The tables read at the last loading, their cells at that time, and the product of the
	 * tables assigned to each clique.
	 */
	private final Function[] loadedCpts;

	private final double[][] loadedCells;

	private double[][] potentials;

	private int[] evidence;

	private Calibration current;

	/**
	 * Clique beliefs (each normalized) under some evidence, and the log-probability of that
	 * evidence.
	 */
	private static class Calibration {
		private double[][] beliefs;
		private double loglikelihood;
	}

	public CliqueTreePropagation(BayesNet network) {
		List<AbstractNode> list = network.getNodes();
		int n = list.size();
		nodes = new BeliefNode[n];
		variables = new Variable[n];
		cardinalities = new int[n];
		for (int i = 0; i < n; i++) {
			nodes[i] = (BeliefNode) list.get(i);
			variables[i] = nodes[i].getVariable();
			cardinalities[i] = variables[i].getCardinality();
			identityIndex.put(variables[i], i);
			equalIndex.put(variables[i], i);
		}
		loadedCpts = new Function[n];
		loadedCells = new double[n][];
		evidence = new int[n];
		Arrays.fill(evidence, -1);
		buildTree();
	}

	/**
	 * Sets the evidence, replacing any earlier one: variable i is observed in state i (-1 for
	 * unobserved). Variables the network lacks are ignored.
	 */
	public synchronized void setEvidence(Variable[] observed, int[] states) {
		evidence = new int[variables.length];
		Arrays.fill(evidence, -1);
		for (int i = 0; i < observed.length; i++) {
			int index = find(observed[i]);
			if (index >= 0 && states[i] >= 0) {
				evidence[index] = states[i];
			}
		}
		current = null;
	}

	/**
	 * Propagates the evidence through the tree.
	 * 
	 * @return the natural logarithm of the probability of the evidence
	 */
	public synchronized double propagate() {
		loadPotentials();
		current = calibrate(evidence);
		return current.loglikelihood;
	}

	/**
	 * The posterior distribution of the variable given the evidence.
	 */
	public synchronized Function computeBelief(Variable variable) {
		return computeBelief(Collections.singletonList(variable));
	}

	/**
	 * The joint posterior distribution of the variables given the evidence, over the variables in
	 * the given order. They need not lie in one clique.
	 */
	public synchronized Function computeBelief(Collection<Variable> query) {
		if (current == null) {
			propagate();
		}
		int[] indices = new int[query.size()];
		List<Variable> domain = new ArrayList<Variable>(query.size());
		int k = 0;
		for (Variable variable : query) {
			indices[k] = find(variable);
			domain.add(variables[indices[k++]]);
		}
		Function belief = Function.createFunction(domain);
		double[] cells = joint(indices, evidence, current);
		System.arraycopy(cells, 0, belief.getCells(), 0, cells.length);
		belief.normalize();
		return belief;
	}

	private int find(Variable variable) {
		Integer index = identityIndex.get(variable);
		if (index == null) {
			index = equalIndex.get(variable);
		}
		return index == null ? -1 : index;
	}

	/**
	 * The joint posterior of the variables (row-major in the given order) under the evidence,
	 * whose calibration is given. When no clique holds them all, the first one is observed in
	 * each of its states in turn.
	 */
	private double[] joint(int[] query, int[] given, Calibration calibration) {
		int clique = findClique(query);
		if (clique >= 0) {
			return marginal(calibration.beliefs[clique], clique, query);
		}
		int first = query[0];
		int[] rest = Arrays.copyOfRange(query, 1, query.length);
		double[] prior = marginal(calibration.beliefs[variableCliques[first]],
				variableCliques[first], new int[] { first });
		int restSize = 1;
		for (int variable : rest) {
			restSize *= cardinalities[variable];
		}
		double[] result = new double[prior.length * restSize];
		for (int state = 0; state < prior.length; state++) {
			if (prior[state] <= 0) {
				continue;
			}
			int[] extended = given.clone();
			extended[first] = state;
			double[] conditional = joint(rest, extended, calibrate(extended));
			for (int i = 0; i < restSize; i++) {
				result[state * restSize + i] = prior[state] * conditional[i];
			}
		}
		return result;
	}

	/**
	 * The smallest clique holding all the variables, or -1.
	 */
	private int findClique(int[] query) {
		if (query.length == 1 && variableCliques != null) {
			return variableCliques[query[0]];
		}
		int best = -1;
		for (int c : cliquesOf[query[0]]) {
			boolean holds = true;
			for (int i = 1; i < query.length && holds; i++) {
				holds = position(c, query[i]) >= 0;
			}
			if (holds && (best < 0 || cliqueSizes[c] < cliqueSizes[best])) {
				best = c;
			}
		}
		return best;
	}

	private int position(int clique, int variable) {
		int[] members = cliqueVariables[clique];
		for (int i = 0; i < members.length; i++) {
			if (members[i] == variable) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Sums the clique's cells onto the variables (row-major in the given order).
	 */
	private double[] marginal(double[] cells, int clique, int[] query) {
		int[] targetStrides = new int[query.length];
		int size = 1;
		for (int i = query.length - 1; i >= 0; i--) {
			targetStrides[i] = size;
			size *= cardinalities[query[i]];
		}
		int[] members = cliqueVariables[clique];
		int[] strides = new int[members.length];
		for (int i = 0; i < query.length; i++) {
			strides[position(clique, query[i])] = targetStrides[i];
		}
		int[] map = indexMap(members, strides);
		double[] result = new double[size];
		for (int i = 0; i < cells.length; i++) {
			result[map[i]] += cells[i];
		}
		return result;
	}

	/**
	 * For each joint state of the variables (row-major, the last varying fastest), the index
	 * given by the other strides.
	 */
	private int[] indexMap(int[] members, int[] otherStrides) {
		Variable[] domain = new Variable[members.length];
		for (int i = 0; i < members.length; i++) {
			domain[i] = variables[members[i]];
		}
		return Function.indexMap(domain, otherStrides);
	}

	/**
	 * Builds the clique tree from the moral graph of the network.
	 */
	private void buildTree() {
		int n = variables.length;
		boolean[][] adjacent = new boolean[n][n];
		for (int i = 0; i < n; i++) {
			List<Integer> family = new ArrayList<Integer>();
			family.add(i);
			for (DirectedNode parent : nodes[i].getParents()) {
				family.add(find(((BeliefNode) parent).getVariable()));
			}
			for (int a : family) {
				for (int b : family) {
					adjacent[a][b] |= a != b;
				}
			}
		}

		// greedy elimination: fewest fill-in edges, then smallest clique
		List<int[]> candidates = new ArrayList<int[]>();
		boolean[] eliminated = new boolean[n];
		for (int step = 0; step < n; step++) {
			int best = -1;
			long bestFill = Long.MAX_VALUE;
			double bestWeight = Double.MAX_VALUE;
			for (int v = 0; v < n; v++) {
				if (eliminated[v]) {
					continue;
				}
				List<Integer> neighbors = neighbors(adjacent, eliminated, v);
				long fill = 0;
				double weight = cardinalities[v];
				for (int a = 0; a < neighbors.size(); a++) {
					weight *= cardinalities[neighbors.get(a)];
					for (int b = a + 1; b < neighbors.size(); b++) {
						if (!adjacent[neighbors.get(a)][neighbors.get(b)]) {
							fill++;
						}
					}
				}
				if (fill < bestFill || fill == bestFill && weight < bestWeight) {
					best = v;
					bestFill = fill;
					bestWeight = weight;
				}
			}
			List<Integer> neighbors = neighbors(adjacent, eliminated, best);
			for (int a : neighbors) {
				for (int b : neighbors) {
					adjacent[a][b] |= a != b;
				}
			}
			int[] clique = new int[neighbors.size() + 1];
			clique[0] = best;
			for (int i = 0; i < neighbors.size(); i++) {
				clique[i + 1] = neighbors.get(i);
			}
			Arrays.sort(clique);
			candidates.add(clique);
			eliminated[best] = true;
		}

		// keep the maximal cliques
		List<int[]> cliques = new ArrayList<int[]>();
		for (int i = 0; i < candidates.size(); i++) {
			boolean maximal = true;
			for (int j = 0; j < candidates.size() && maximal; j++) {
				int[] a = candidates.get(i);
				int[] b = candidates.get(j);
				if (i != j && contains(b, a) && (a.length < b.length || j < i)) {
					maximal = false;
				}
			}
			if (maximal) {
				cliques.add(candidates.get(i));
			}
		}

		int m = cliques.size();
		cliqueVariables = cliques.toArray(new int[m][]);
		cliqueStrides = new int[m][];
		cliqueSizes = new int[m];
		for (int c = 0; c < m; c++) {
			int[] members = cliqueVariables[c];
			cliqueStrides[c] = new int[members.length];
			int size = 1;
			for (int i = members.length - 1; i >= 0; i--) {
				cliqueStrides[c][i] = size;
				size *= cardinalities[members[i]];
			}
			cliqueSizes[c] = size;
		}

		connectCliques();

		cliquesOf = new int[n][];
		for (int v = 0; v < n; v++) {
			List<Integer> holders = new ArrayList<Integer>();
			for (int c = 0; c < m; c++) {
				if (Arrays.binarySearch(cliqueVariables[c], v) >= 0) {
					holders.add(c);
				}
			}
			cliquesOf[v] = new int[holders.size()];
			for (int i = 0; i < cliquesOf[v].length; i++) {
				cliquesOf[v][i] = holders.get(i);
			}
		}

		int[] smallest = new int[n];
		familyCliques = new int[n];
		for (int v = 0; v < n; v++) {
			smallest[v] = findClique(new int[] { v });
			List<Integer> family = new ArrayList<Integer>();
			family.add(v);
			for (DirectedNode parent : nodes[v].getParents()) {
				family.add(find(((BeliefNode) parent).getVariable()));
			}
			int[] members = new int[family.size()];
			for (int i = 0; i < members.length; i++) {
				members[i] = family.get(i);
			}
			familyCliques[v] = findClique(members);
		}
		variableCliques = smallest;
	}

	private static List<Integer> neighbors(boolean[][] adjacent, boolean[] eliminated, int v) {
		List<Integer> neighbors = new ArrayList<Integer>();
		for (int u = 0; u < adjacent.length; u++) {
			if (adjacent[v][u] && !eliminated[u]) {
				neighbors.add(u);
			}
		}
		return neighbors;
	}

	/**
	 * Whether the sorted array a holds every element of the sorted array b.
	 */
	private static boolean contains(int[] a, int[] b) {
		for (int x : b) {
			if (Arrays.binarySearch(a, x) < 0) {
				return false;
			}
		}
		return true;
	}

	private static int[] intersection(int[] a, int[] b) {
		int[] common = new int[Math.min(a.length, b.length)];
		int size = 0;
		for (int x : a) {
			if (Arrays.binarySearch(b, x) >= 0) {
				common[size++] = x;
			}
		}
		return Arrays.copyOf(common, size);
	}

	/**
	 * Joins the cliques by a spanning tree (a forest when the network is not connected) of
	 * largest separators, roots each tree at its first clique and prepares the separator maps.
	 */
	private void connectCliques() {
		final int m = cliqueVariables.length;
		List<int[]> pairs = new ArrayList<int[]>();
		final Map<int[], Integer> weights = new HashMap<int[], Integer>();
		for (int a = 0; a < m; a++) {
			for (int b = a + 1; b < m; b++) {
				int weight = intersection(cliqueVariables[a], cliqueVariables[b]).length;
				if (weight > 0) {
					int[] pair = { a, b };
					pairs.add(pair);
					weights.put(pair, weight);
				}
			}
		}
		Collections.sort(pairs, new Comparator<int[]>() {
			public int compare(int[] p, int[] q) {
				return weights.get(q) - weights.get(p);
			}
		});

		int[] components = new int[m];
		for (int c = 0; c < m; c++) {
			components[c] = c;
		}
		List<List<Integer>> neighbors = new ArrayList<List<Integer>>();
		for (int c = 0; c < m; c++) {
			neighbors.add(new ArrayList<Integer>());
		}
		for (int[] pair : pairs) {
			int a = root(components, pair[0]);
			int b = root(components, pair[1]);
			if (a != b) {
				components[a] = b;
				neighbors.get(pair[0]).add(pair[1]);
				neighbors.get(pair[1]).add(pair[0]);
			}
		}

		parents = new int[m];
		Arrays.fill(parents, -2);
		order = new int[m];
		int size = 0;
		for (int start = 0; start < m; start++) {
			if (parents[start] != -2) {
				continue;
			}
			parents[start] = -1;
			LinkedList<Integer> pending = new LinkedList<Integer>();
			pending.add(start);
			while (!pending.isEmpty()) {
				int c = pending.removeFirst();
				order[size++] = c;
				for (int d : neighbors.get(c)) {
					if (parents[d] == -2) {
						parents[d] = c;
						pending.add(d);
					}
				}
			}
		}

		separatorOfChild = new int[m][];
		separatorOfParent = new int[m][];
		separatorSizes = new int[m];
		for (int c = 0; c < m; c++) {
			if (parents[c] < 0) {
				continue;
			}
			int[] separator = intersection(cliqueVariables[c], cliqueVariables[parents[c]]);
			int[] strides = new int[separator.length];
			int sepSize = 1;
			for (int i = separator.length - 1; i >= 0; i--) {
				strides[i] = sepSize;
				sepSize *= cardinalities[separator[i]];
			}
			separatorSizes[c] = sepSize;
			separatorOfChild[c] = separatorMap(c, separator, strides);
			separatorOfParent[c] = separatorMap(parents[c], separator, strides);
		}
	}

	private int[] separatorMap(int clique, int[] separator, int[] strides) {
		int[] members = cliqueVariables[clique];
		int[] other = new int[members.length];
		for (int i = 0; i < separator.length; i++) {
			other[position(clique, separator[i])] = strides[i];
		}
		return indexMap(members, other);
	}

	private static int root(int[] components, int c) {
		while (components[c] != c) {
			c = components[c];
		}
		return c;
	}

	/**
	 * Multiplies the nodes' tables into the clique potentials again if any table changed since
	 * the last time.
	 */
	private void loadPotentials() {
		boolean changed = potentials == null;
		for (int v = 0; v < nodes.length && !changed; v++) {
			Function cpt = nodes[v].getCpt();
			changed = cpt != loadedCpts[v] || !Arrays.equals(cpt.getCells(), loadedCells[v]);
		}
		if (!changed) {
			return;
		}
		potentials = new double[cliqueVariables.length][];
		for (int c = 0; c < potentials.length; c++) {
			potentials[c] = new double[cliqueSizes[c]];
			Arrays.fill(potentials[c], 1.0);
		}
		for (int v = 0; v < nodes.length; v++) {
			Function cpt = nodes[v].getCpt();
			loadedCpts[v] = cpt;
			loadedCells[v] = cpt.getCells().clone();
			int clique = familyCliques[v];
			List<Variable> domain = cpt.getVariables();
			int[] strides = new int[cliqueVariables[clique].length];
			int stride = 1;
			for (int i = domain.size() - 1; i >= 0; i--) {
				strides[position(clique, find(domain.get(i)))] = stride;
				stride *= domain.get(i).getCardinality();
			}
			int[] map = indexMap(cliqueVariables[clique], strides);
			double[] potential = potentials[clique];
			for (int i = 0; i < potential.length; i++) {
				potential[i] *= loadedCells[v][map[i]];
			}
		}
	}

	/**
	 * Collects towards the roots and distributes back under the given evidence.
	 */
	private Calibration calibrate(int[] given) {
		int m = cliqueVariables.length;
		double[][] work = new double[m][];
		for (int c = 0; c < m; c++) {
			work[c] = potentials[c].clone();
		}
		for (int v = 0; v < given.length; v++) {
			if (given[v] < 0) {
				continue;
			}
			int clique = variableCliques[v];
			int stride = cliqueStrides[clique][position(clique, v)];
			double[] cells = work[clique];
			for (int i = 0; i < cells.length; i++) {
				if (i / stride % cardinalities[v] != given[v]) {
					cells[i] = 0;
				}
			}
		}

		double loglikelihood = 0;
		double[][] upward = new double[m][];
		for (int k = m - 1; k >= 0; k--) {
			int c = order[k];
			if (parents[c] < 0) {
				loglikelihood += Math.log(normalize(work[c]));
				continue;
			}
			double[] message = new double[separatorSizes[c]];
			int[] map = separatorOfChild[c];
			for (int i = 0; i < map.length; i++) {
				message[map[i]] += work[c][i];
			}
			loglikelihood += Math.log(normalize(message));
			upward[c] = message;
			double[] parent = work[parents[c]];
			int[] parentMap = separatorOfParent[c];
			for (int i = 0; i < parent.length; i++) {
				parent[i] *= message[parentMap[i]];
			}
		}

		for (int k = 0; k < m; k++) {
			int c = order[k];
			if (parents[c] < 0) {
				continue;
			}
			double[] downward = new double[separatorSizes[c]];
			int[] parentMap = separatorOfParent[c];
			double[] parent = work[parents[c]];
			for (int i = 0; i < parent.length; i++) {
				downward[parentMap[i]] += parent[i];
			}
			int[] map = separatorOfChild[c];
			double[] cells = work[c];
			for (int i = 0; i < cells.length; i++) {
				double old = upward[c][map[i]];
				cells[i] = old > 0 ? cells[i] * downward[map[i]] / old : 0;
			}
			normalize(cells);
		}

		Calibration calibration = new Calibration();
		calibration.beliefs = work;
		calibration.loglikelihood = loglikelihood;
		return calibration;
	}

	/**
	 * Scales the cells to sum to one (leaves them when they sum to zero) and returns their sum.
	 */
	private static double normalize(double[] cells) {
		double sum = 0;
		for (double cell : cells) {
			sum += cell;
		}
		if (sum > 0) {
			for (int i = 0; i < cells.length; i++) {
				cells[i] /= sum;
			}
		}
		return sum;
	}
}
