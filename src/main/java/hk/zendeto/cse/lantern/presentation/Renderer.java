/*
 * Builds figures for graph elements. Belief nodes become node figures. Dependency edges and
 * relationship edges become edge figures wired to node figures already held by the layer. Any
 * other object yields null. An edge can only be built after both of its end nodes are presented in
 * the layer, because the edge's ports come from those node figures.
 */
package hk.zendeto.cse.lantern.presentation;

import hk.zendeto.cse.lantern.model.RelationshipEdge;

import java.util.Map;

import telvolin.graph.Edge;
import org.latlab.model.BeliefNode;
import org.tigris.gef.base.Globals;
import org.tigris.gef.base.Layer;
import org.tigris.gef.graph.GraphEdgeRenderer;
import org.tigris.gef.graph.GraphModel;
import org.tigris.gef.graph.GraphNodeRenderer;
import org.tigris.gef.presentation.FigEdge;
import org.tigris.gef.presentation.FigNode;

public class Renderer implements GraphNodeRenderer, GraphEdgeRenderer {

	private static final long serialVersionUID = 7993174936332675440L;

	private FigEdge createDependencyEdgeFig(Layer layer, Edge edge) {
		FigEdge edgeFig = new DependencyEdgeFig(edge, layer);
		setEdgePorts(layer, edgeFig, edge.getTail(), edge.getHead());

		return edgeFig;
	}

	private FigEdge createRelationshipEdgeFig(Layer layer,
			RelationshipEdge edge) {
		FigEdge edgeFig = new RelationshipEdgeFig(edge, layer);
		setEdgePorts(layer, edgeFig, edge.node1(), edge.node2());

		return edgeFig;
	}

	@Override
	public FigEdge getFigEdgeFor(GraphModel graphmodel, Layer layer,
			Object edge, Map attributeMap) {
		// The dependency edge type is tested first, so an object of both types would get a
		// dependency figure.
		if (edge instanceof telvolin.graph.Edge) {
			return createDependencyEdgeFig(layer, (telvolin.graph.Edge) edge);
		} else if (edge instanceof RelationshipEdge) {
			return createRelationshipEdgeFig(layer, (RelationshipEdge) edge);
		}

		return null;
	}

	@Override
	public FigEdge getFigEdgeFor(Object edge, Map attributeMap) {
		// The active layer of the current editor stands in for the missing layer, and the graph
		// model is passed as null because the other overload does not read it.
		Layer layer = Globals.curEditor().getLayerManager().getActiveLayer();

		return getFigEdgeFor(null, layer, edge, attributeMap);
	}

	@Override
	public FigNode getFigNodeFor(GraphModel graphmodel, Layer layer,
			Object node, Map attributeMap) {
		// The graph model and layer are not used, and the position 0, 0 is passed on, which the
		// called overload also ignores.
		return getFigNodeFor(node, 0, 0, attributeMap);
	}

	@Override
	public FigNode getFigNodeFor(Object node, int x, int y, Map attributeMap) {
		if (node instanceof BeliefNode) {
			return new BeliefNodeFig((BeliefNode) node);
		}
		return null;
	}

	private void setEdgePorts(Layer layer, FigEdge edge, Object source,
			Object destination) {
		// Each port figure is looked up on the end's node figure by the model object itself.
		FigNode sourceFig = toFigNode(layer, source);
		edge.setSourceFigNode(sourceFig);
		edge.setSourcePortFig(sourceFig.getPortFig(source));

		FigNode destinationFig = toFigNode(layer, destination);
		edge.setDestFigNode(destinationFig);
		edge.setDestPortFig(destinationFig.getPortFig(destination));
	}

	private FigNode toFigNode(Layer layer, Object node) {
		return (FigNode) layer.presentationFor(node);
	}
}
