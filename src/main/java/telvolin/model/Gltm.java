package telvolin.model;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import telvolin.graph.AbstractNode;
import telvolin.graph.DirectedAcyclicGraph;
import telvolin.graph.Edge;
import telvolin.util.ContinuousVariable;
import telvolin.util.DiscreteVariable;
import telvolin.util.Variable;

/**
 * A latent tree model over discrete and Gaussian variables: every node has at most one parent, a
 * parent is always discrete, and a continuous node has a Gaussian distribution for each parent
 * state. While a model is put together it may be a forest.
 */
public class Gltm extends DirectedAcyclicGraph {
	private final Map<Variable, BeliefNode> nodes = new LinkedHashMap<Variable, BeliefNode>();

	public Gltm() {
	}

	/**
	 * A latent class model: a new binary latent root with every variable as a child.
	 */
	public static Gltm constructLocalIndependenceModel(Set<? extends Variable> variables) {
		Gltm model = new Gltm();
		DiscreteBeliefNode root = model.addNode(new DiscreteVariable(2));
		for (Variable variable : variables) {
			model.addEdge(model.addNode(variable), root);
		}
		return model;
	}

	public DiscreteBeliefNode addNode(DiscreteVariable variable) {
		return register(new DiscreteBeliefNode(variable));
	}

	public ContinuousBeliefNode addNode(ContinuousVariable variable) {
		return register(new ContinuousBeliefNode(variable));
	}

	public BeliefNode addNode(Variable variable) {
		return variable instanceof DiscreteVariable
				? addNode((DiscreteVariable) variable) : addNode((ContinuousVariable) variable);
	}

	private <N extends BeliefNode> N register(N node) {
		addNode(node);
		nodes.put(node.getVariable(), node);
		return node;
	}

	/**
	 * The node of the variable, or null.
	 */
	public BeliefNode getNode(Variable variable) {
		return nodes.get(variable);
	}

	public DiscreteBeliefNode getNode(DiscreteVariable variable) {
		return (DiscreteBeliefNode) nodes.get(variable);
	}

	public ContinuousBeliefNode getNode(ContinuousVariable variable) {
		return (ContinuousBeliefNode) nodes.get(variable);
	}

	/**
	 * Makes the tail (a discrete node) the parent of the head, which has no parent yet. The head's
	 * distribution is given the new parent states, each with the old distribution.
	 */
	@Override
	public Edge addEdge(AbstractNode head, AbstractNode tail) {
		Edge edge = super.addEdge(head, tail);
		((BeliefNode) head).adaptToParent(((DiscreteBeliefNode) tail).getVariable());
		return edge;
	}

	/**
	 * Removes the edge between the two nodes, whichever is the parent.
	 */
	public void removeEdge(BeliefNode parent, BeliefNode child) {
		removeEdge(parent.getEdge(child));
	}

	/**
	 * Removes the edge; the child becomes a root and keeps its distribution averaged over the old
	 * parent states.
	 */
	@Override
	public void removeEdge(Edge edge) {
		super.removeEdge(edge);
		((BeliefNode) edge.getHead()).adaptToParent(null);
	}

	@Override
	public void removeNode(AbstractNode node) {
		super.removeNode(node);
		nodes.remove(((BeliefNode) node).getVariable());
	}

	/**
	 * The root (the first one added, while the model is a forest), or null for an empty model.
	 */
	public BeliefNode getRoot() {
		for (BeliefNode node : nodes.values()) {
			if (node.isRoot()) {
				return node;
			}
		}
		return null;
	}

	/**
	 * The nodes in the order they were added.
	 */
	public List<BeliefNode> getBeliefNodes() {
		return new ArrayList<BeliefNode>(nodes.values());
	}

	/**
	 * The discrete nodes that have children: the latent nodes of a learned model.
	 */
	public Collection<DiscreteBeliefNode> getInternalNodes() {
		List<DiscreteBeliefNode> internal = new ArrayList<DiscreteBeliefNode>();
		for (BeliefNode node : nodes.values()) {
			if (node instanceof DiscreteBeliefNode && !node.isLeaf()) {
				internal.add((DiscreteBeliefNode) node);
			}
		}
		return internal;
	}

	/**
	 * The variables of the nodes without children (the manifest variables).
	 */
	public List<Variable> getLeafVariables() {
		List<Variable> leaves = new ArrayList<Variable>();
		for (BeliefNode node : nodes.values()) {
			if (node.isLeaf()) {
				leaves.add(node.getVariable());
			}
		}
		return leaves;
	}

	/**
	 * The number of free parameters.
	 */
	public int computeDimension() {
		int dimension = 0;
		for (BeliefNode node : nodes.values()) {
			dimension += node.computeDimension();
		}
		return dimension;
	}

	/**
	 * A copy with new nodes of the same variables, the same edges (children in the same order) and
	 * the same parameters.
	 */
	@Override
	public Gltm clone() {
		Gltm copy = new Gltm();
		ModelManipulator.addToTarget(this, copy);
		return copy;
	}
}
