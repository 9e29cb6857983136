/*
 * Provides a GEF graph panel for the project Editor, adding two helpers. One finds the panel's
 * scroll pane and reports its viewport border rectangle. The other grows the drawing area to cover
 * every figure held in one layer.
 */
package hk.zendeto.cse.lantern;

import java.awt.Component;
import java.awt.Rectangle;
import java.util.Collections;

import javax.swing.JScrollPane;

import org.tigris.gef.base.Layer;
import org.tigris.gef.graph.presentation.JGraph;

/**
 * A GraphPane modifies the default GraphPane. The modifications are 1. To get
 * the ScrollPane. 2. The rectangle representing the ViewPort.
 * 
 */
@SuppressWarnings("serial")
public class GraphPane extends JGraph {

    public GraphPane(Editor ed) {
        super(ed);
    }

    private JScrollPane getScrollPane() {
        // Only direct child components are searched; the first JScrollPane found wins, and the
        // result is null when there is none.
        for (Component c : this.getComponents())
            if (c instanceof JScrollPane)
                return (JScrollPane) c;

        return null;
    }

    /**
     * Get the bounds of the viewport border of the scroll pane.
     */
    public Rectangle getScrollPaneViewPortBounds() {
        return getScrollPane().getViewportBorderBounds();
    }

    /**
     * Update drawing size to include all Fig objects in a layer.
     */
    public void updateDrawingSizeToIncludeLayer(Layer layer) {
        // The inherited resize method takes an Enumeration, so the layer's contents are wrapped in
        // one.
        updateDrawingSizeToIncludeAllFigs(Collections.enumeration(layer.getContents()));
    }
}
