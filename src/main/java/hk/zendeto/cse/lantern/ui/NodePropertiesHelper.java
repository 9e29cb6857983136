package hk.zendeto.cse.lantern.ui;

import hk.zendeto.cse.lantern.Editor;
import hk.zendeto.cse.lantern.presentation.BeliefNodeFig;

import java.awt.Point;
import java.util.Collection;

import org.latlab.io.BeliefNodeProperty;
import org.latlab.io.DiagramProperties;
import org.latlab.model.BeliefNode;
import org.tigris.gef.base.Layer;
import org.tigris.gef.presentation.Fig;

/**
 * Moves the diagram properties of belief nodes between model files and the node figs of an
 * editor's active layer.
 */
public class NodePropertiesHelper {

	/**
	 * Gives each named node's fig the properties the file holds for it; properties the file
	 * leaves out, and names the network lacks, are passed over.
	 */
	public static void updateNodeProperties(Editor editor,
			Collection<BeliefNodeProperty> properties) {
		Layer layer = editor.getLayerManager().getActiveLayer();

		for (BeliefNodeProperty property : properties) {
			BeliefNode node =
					editor.getGraphModel().getNetwork().getNodeByName(
							property.getName());
			Fig found = layer.presentationFor(node);
			if (!(found instanceof BeliefNodeFig)) {
				continue;
			}
			BeliefNodeFig fig = (BeliefNodeFig) found;

			if (property.getLabel() != null)
				fig.setLabel(property.getLabel());
			if (property.getFont() != null)
				fig.setFont(property.getFont());
			if (property.getRotation() != null)
				fig.setRotation(property.getRotation());
			if (property.getFrame() != null)
				fig.setFrame(property.getFrame());
			if (property.getForeground() != null)
				fig.setTextColor(property.getForeground());
			if (property.getBackground() != null)
				fig.setFillColor(property.getBackground());
			if (property.getLineColor() != null)
				fig.setLineColor(property.getLineColor());
			if (property.getSize() != null)
				fig.setSize(property.getSize().width, property.getSize().height);
			if (property.getPosition() != null)
				fig.setLocation(new Point(property.getPosition()));
		}
	}

	/**
	 * Adds the properties of every node fig of the editor's active layer.
	 */
	public static void collectNodeProperties(Editor editor,
			DiagramProperties properties) {
		Layer layer = editor.getLayerManager().getActiveLayer();

		for (Fig found : layer.getContents()) {
			if (!(found instanceof BeliefNodeFig)) {
				continue;
			}
			BeliefNodeFig fig = (BeliefNodeFig) found;
			BeliefNodeProperty property =
					new BeliefNodeProperty(fig.getOwner().getName());
			property.setPosition(fig.getLocation());
			property.setSize(fig.getSize());
			property.setFrame(fig.getFrame());
			property.setRotation(fig.getRotation());
			property.setFont(fig.getFont());
			property.setLabel(fig.getLabel());
			property.setForeground(fig.getTextColor());
			property.setBackground(fig.getFillColor());
			property.setLineColor(fig.getLineColor());
			properties.addBeliefNodeProperty(property);
		}
	}
}
