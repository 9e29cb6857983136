package hk.zendeto.cse.lantern.ui;

import hk.zendeto.cse.lantern.Editor;
import hk.zendeto.cse.lantern.presentation.DependencyEdgeFig;

import java.awt.Color;
import java.util.Collection;

import org.latlab.io.DependencyEdgeProperty;
import org.latlab.io.DiagramProperties;
import org.tigris.gef.base.Layer;
import org.tigris.gef.presentation.Fig;

import telvolin.graph.Edge;

/**
 * Moves the diagram properties of dependency edges between model files and the edge figs of an
 * editor's active layer.
 */
public class EdgePropertiesHelper {

	/**
	 * Gives each edge's fig the properties the file holds for it.
	 */
	public static void updateEdgeProperties(Editor editor,
			Collection<DependencyEdgeProperty> properties) {
		Layer layer = editor.getLayerManager().getActiveLayer();

		for (Fig found : layer.getContents()) {
			if (!(found instanceof DependencyEdgeFig)) {
				continue;
			}
			DependencyEdgeFig fig = (DependencyEdgeFig) found;
			DependencyEdgeProperty property = find(properties, (Edge) fig.getOwner());
			if (property == null) {
				continue;
			}
			if (property.getLineWidth() != null)
				fig.setLineWidth(property.getLineWidth());
			if (property.getLineColor() != null)
				fig.setLineColor(property.getLineColor());
		}
	}

	/**
	 * Adds the properties of the edge figs of the editor's active layer that differ from a plain
	 * black line of width one.
	 */
	public static void collectEdgeProperties(Editor editor,
			DiagramProperties properties) {
		Layer layer = editor.getLayerManager().getActiveLayer();

		for (Fig found : layer.getContents()) {
			if (!(found instanceof DependencyEdgeFig)) {
				continue;
			}
			DependencyEdgeFig fig = (DependencyEdgeFig) found;
			boolean plainWidth = fig.getLineWidth() == 1;
			boolean plainColor = Color.black.equals(fig.getLineColor());
			if (plainWidth && plainColor) {
				continue;
			}
			Edge edge = (Edge) fig.getOwner();
			DependencyEdgeProperty property =
					new DependencyEdgeProperty(edge.getHead().getName(), edge
							.getTail().getName());
			if (!plainWidth)
				property.setLineWidth(fig.getLineWidth());
			if (!plainColor)
				property.setLineColor(fig.getLineColor());
			properties.addDependencyEdgeProperty(property);
		}
	}

	private static DependencyEdgeProperty find(
			Collection<DependencyEdgeProperty> properties, Edge edge) {
		for (DependencyEdgeProperty property : properties) {
			if (property.getHead().equals(edge.getHead().getName())
					&& property.getTail().equals(edge.getTail().getName())) {
				return property;
			}
		}
		return null;
	}
}
