package telvolin.reasoner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import telvolin.graph.DirectedNode;
import telvolin.model.BeliefNode;
import telvolin.model.ContinuousBeliefNode;
import telvolin.model.DiscreteBeliefNode;
import telvolin.model.Gltm;
import telvolin.util.Variable;

/**
 * The clique tree that follows the model's own tree: one clique per family, so the discrete nodes
 * are visited parent before child, and each continuous node is folded into the clique of its
 * discrete parent.
 */
public class NaturalCliqueTree {
	private final Gltm model;

	final DiscreteBeliefNode[] discreteNodes;
	final int[] parents;
	final int[][] children;
	final ContinuousBeliefNode[][] continuousChildren;
	final ContinuousBeliefNode[] continuousRoots;
	private final Map<Variable, Integer> positions = new HashMap<Variable, Integer>();

	/**
	 * Takes the structure of the model as it is now; parameters are read at each propagation.
	 */
	public NaturalCliqueTree(Gltm model) {
		this.model = model;
		List<DiscreteBeliefNode> order = new ArrayList<DiscreteBeliefNode>();
		List<ContinuousBeliefNode> roots = new ArrayList<ContinuousBeliefNode>();
		for (BeliefNode node : model.getBeliefNodes()) {
			if (!node.isRoot()) {
				continue;
			}
			if (node instanceof ContinuousBeliefNode) {
				roots.add((ContinuousBeliefNode) node);
				continue;
			}
			LinkedList<DiscreteBeliefNode> pending = new LinkedList<DiscreteBeliefNode>();
			pending.add((DiscreteBeliefNode) node);
			while (!pending.isEmpty()) {
				DiscreteBeliefNode next = pending.removeFirst();
				positions.put(next.getVariable(), order.size());
				order.add(next);
				for (DirectedNode child : next.getChildren()) {
					if (child instanceof DiscreteBeliefNode) {
						pending.add((DiscreteBeliefNode) child);
					}
				}
			}
		}
		int size = order.size();
		discreteNodes = order.toArray(new DiscreteBeliefNode[size]);
		continuousRoots = roots.toArray(new ContinuousBeliefNode[roots.size()]);
		parents = new int[size];
		children = new int[size][];
		continuousChildren = new ContinuousBeliefNode[size][];
		for (int i = 0; i < size; i++) {
			BeliefNode parent = (BeliefNode) discreteNodes[i].getParent();
			parents[i] = parent == null ? -1 : positions.get(parent.getVariable());
			List<Integer> discrete = new ArrayList<Integer>();
			List<ContinuousBeliefNode> continuous = new ArrayList<ContinuousBeliefNode>();
			for (DirectedNode child : discreteNodes[i].getChildren()) {
				if (child instanceof DiscreteBeliefNode) {
					discrete.add(positions.get(((DiscreteBeliefNode) child).getVariable()));
				} else {
					ContinuousBeliefNode node = (ContinuousBeliefNode) child;
					positions.put(node.getVariable(), i);
					continuous.add(node);
				}
			}
			children[i] = new int[discrete.size()];
			for (int j = 0; j < children[i].length; j++) {
				children[i][j] = discrete.get(j);
			}
			continuousChildren[i] = continuous.toArray(new ContinuousBeliefNode[continuous.size()]);
		}
	}

	public Gltm model() {
		return model;
	}

	int size() {
		return discreteNodes.length;
	}

	/**
	 * The position of a discrete variable, or of the discrete parent of a continuous variable.
	 */
	int position(Variable variable) {
		return positions.get(variable);
	}
}
