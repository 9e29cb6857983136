package hk.zendeto.cse.lantern.util.layout;

import java.awt.Dimension;
import java.awt.Point;
import java.util.HashMap;
import java.util.Map;

import telvolin.graph.AbstractNode;
import telvolin.graph.DirectedAcyclicGraph;

/**
 * This class computes the locations of nodes in a model.
 * 
 */
public abstract class Layout
{
    /**
     * Computation implemented by subclasses.
     */
    protected abstract void compute();
    
    /**
     * Computes the location for each node in a graph.
     */
    public Map<AbstractNode, Point> compute(DirectedAcyclicGraph graph,
            Map<AbstractNode, Dimension> sizes)
    {
        // Every node starts at (0, 0); subclasses only adjust these points. The sizes map needs an
        // entry for every node.
        this.graph = graph;
        this.sizes = sizes;
        
        locations = new HashMap<AbstractNode, Point>(graph.getNumberOfNodes());
        for (AbstractNode node: graph.getNodes())
            locations.put(node, new Point(0, 0));
        
        compute();

        // The same map the subclass changed is returned, so the caller receives the mutable
        // points. Each call replaces the fields, so one instance should run one computation at a
        // time.
        return locations;
    }
    
    /**
     * Returns if the layout tries to keep the children ordering.
     */
    public boolean getKeepChildrenOrdering()
    {
        return keepChildrenOrdering;
    }

    /**
     * Returns the space between adjacent nodes.
     */
    public Dimension getSeparations()
    {
        return separations;
    }
    
    /**
     * Returns if this layout is top down.
     */
    public boolean isTopDown()
    {
        return topDown;
    }
    
    /**
     * @param keep if the layout tries to keep the children ordering
     */
    public void setKeepChildrenOrdering(boolean keep)
    {
        keepChildrenOrdering = keep;
    }
    
    /**
     * @param separations space between adjacent nodes
     */
    public void setSeparation(Dimension separations)
    {
        this.separations = separations;
    }
    
    /**
     * @param topDown if this layout should be top down
     */
    public void setTopDown(boolean topDown)
    {
        this.topDown = topDown;
    }
    
    protected DirectedAcyclicGraph graph;
    protected boolean keepChildrenOrdering = false;
    protected Map<AbstractNode, Point> locations;
    /**
     * By default there are 10 pixels between siblings and 20 between levels.
     */
    protected Dimension separations = new Dimension(10, 20);
    protected Map<AbstractNode, Dimension> sizes;
    protected boolean topDown = false;
}
