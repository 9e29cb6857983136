package hk.zendeto.cse.lantern.model;

import hk.zendeto.cse.lantern.presentation.Renderer;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.latlab.analysis.AnalysisEngine;
import org.latlab.model.BayesNet;
import org.latlab.model.BeliefNode;
import org.latlab.reasoner.CliqueTreePropagation;
import org.tigris.gef.base.Globals;
import org.tigris.gef.base.Layer;
import org.tigris.gef.graph.GraphModel;
import org.tigris.gef.presentation.Fig;

import telvolin.graph.AbstractNode;
import telvolin.graph.Edge;

/**
 * The graph model of a diagram: a Bayesian network, the data file attached to it, and the
 * relationship edges shown over it. Changes made through this model are mirrored in the figs of
 * the current editor's active layer, which the renderer makes.
 */
public class BayesNetGraphModel implements GraphModel {

	private final Renderer renderer = new Renderer();
	private final List<RelationshipEdge> relationshipEdges = new ArrayList<RelationshipEdge>();
	private BayesNet network = new BayesNet();
	private CliqueTreePropagation ctp = null;
	private AnalysisEngine analysisEngine = null;
	private String dataFilePath = null;

	public BayesNet getNetwork() {
		return network;
	}

	/**
	 * Shows the given network in place of the present one: a fig for every node, then one for
	 * every edge.
	 */
	public void load(BayesNet network) {
		Layer layer = getLayer();
		for (Fig fig : new ArrayList<Fig>(layer.getContents())) {
			layer.remove(fig);
		}
		relationshipEdges.clear();
		this.network = network;
		networkChanged();

		for (AbstractNode node : network.getNodes()) {
			layer.add(renderer.getFigNodeFor(this, layer, node, null));
		}
		for (Edge edge : network.getEdges()) {
			layer.add(renderer.getFigEdgeFor(this, layer, edge, null));
		}
		layer.damageAll();
	}

	public List<AbstractNode> getNodes() {
		return network.getNodes();
	}

	public Collection<Edge> getEdges() {
		return network.getEdges();
	}

	/**
	 * Removes the node, with its edges, from the network; its figs are the caller's to remove.
	 */
	public void deleteNode(BeliefNode node) {
		network.removeNode(node);
		networkChanged();
	}

	/**
	 * Removes the edge from the network; its fig is the caller's to remove.
	 */
	public void deleteEdge(Edge edge) {
		network.removeEdge(edge);
		networkChanged();
	}

	/**
	 * Adds a relationship edge between the two nodes, and its fig.
	 */
	public RelationshipEdge addRelationshipEdge(BeliefNode node1, BeliefNode node2) {
		RelationshipEdge edge = new RelationshipEdge(node1, node2);
		relationshipEdges.add(edge);
		Layer layer = getLayer();
		layer.add(renderer.getFigEdgeFor(this, layer, edge, null));
		return edge;
	}

	/**
	 * Removes every relationship edge and its fig.
	 */
	public void removeRelationshipEdges() {
		Layer layer = getLayer();
		for (RelationshipEdge edge : relationshipEdges) {
			Fig fig = layer.presentationFor(edge);
			if (fig != null) {
				layer.remove(fig);
			}
		}
		relationshipEdges.clear();
		layer.damageAll();
	}

	/**
	 * Inference over the network; it is made again after the network changes.
	 */
	public CliqueTreePropagation getCtp() {
		if (ctp == null) {
			ctp = new CliqueTreePropagation(network);
		}
		return ctp;
	}

	/**
	 * The interpretation of the network's latent variables, which keeps its results until the
	 * network changes.
	 */
	public AnalysisEngine getAnalysisEngine() {
		if (analysisEngine == null) {
			analysisEngine = new AnalysisEngine(network);
		}
		return analysisEngine;
	}

	/**
	 * Takes the network again after its tables changed in place: inference and interpretation
	 * start anew from the new tables. With repaint, the diagram is drawn again too.
	 */
	public void refreshModel(BayesNet network, boolean repaint) {
		this.network = network;
		networkChanged();
		if (repaint) {
			getLayer().damageAll();
		}
	}

	public String getDataFilePath() {
		return dataFilePath;
	}

	public void setDataFilePath(String path) {
		dataFilePath = path;
	}

	private void networkChanged() {
		ctp = null;
		analysisEngine = null;
	}

	private Layer getLayer() {
		return Globals.curEditor().getLayerManager().getActiveLayer();
	}
}
