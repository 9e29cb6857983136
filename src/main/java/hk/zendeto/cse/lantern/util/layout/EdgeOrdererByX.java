/*
 * Orders the edges at a node by the x coordinate of the node at each edge's far end. The
 * coordinates come from a map that is either supplied or read from a drawing layer once, when the
 * orderer is built, so later moves of figures are not seen.
 */
package hk.zendeto.cse.lantern.util.layout;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import telvolin.graph.AbstractGraph;
import telvolin.graph.AbstractNode;
import telvolin.graph.Edge;
import telvolin.graph.search.EdgeOrderer;
import telvolin.util.Algorithm;
import telvolin.util.HalfComparablePair;
import org.tigris.gef.base.Layer;

public class EdgeOrdererByX implements EdgeOrderer
{
    /**
     * Records, for every node of the graph, the x of its figure in the layer; FlatTreeLayout and
     * BreadthFirstSearchLayout also call this directly.
     */
    public static Map<AbstractNode, Integer> getXcoordinates(Layer layer,
            AbstractGraph graph)
    {
        Map<AbstractNode, Integer> xcoordinates =
            new HashMap<AbstractNode, Integer>(graph.getNumberOfNodes());
        
        for (AbstractNode node: graph.getNodes())
            xcoordinates.put(node, layer.presentationFor(node).getX());
        
        return xcoordinates;
    }
    
    public EdgeOrdererByX(Layer layer, AbstractGraph graph)
    {
        this(getXcoordinates(layer, graph));
    }
    
    public EdgeOrdererByX(Map<AbstractNode, Integer> xcoordinates)
    {
        this.xcoordinates = xcoordinates;
    }
    
    @Override
    public Collection<Edge> order(AbstractNode current, Collection<Edge> edges)
    {
        ArrayList<HalfComparablePair<Integer, Edge>> ordering =
            new ArrayList<HalfComparablePair<Integer, Edge>>(edges.size());
        
        for (Edge edge: edges)
        {
            AbstractNode adjacentNode = edge.getOpposite(current);
            ordering.add(new HalfComparablePair<Integer, Edge>(
                    xcoordinates.get(adjacentNode), edge));
        }
        
        // Collections.sort is stable, so neighbours with equal x keep their input order.
        Collections.sort(ordering);
        
        return Algorithm
                .<Integer, Edge, Edge> select2nd(ordering);
    }
    
    /**
     * Keyed by node objects, so order finds x values only for neighbours that are the very objects
     * used to build the map.
     */
    private final Map<AbstractNode, Integer> xcoordinates;
}
