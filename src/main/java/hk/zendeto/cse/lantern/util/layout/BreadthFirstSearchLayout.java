/*
 * Lays out a graph by deriving a tree from it with BfsTreeBuilder, running the inherited flat tree
 * layout on that tree, and mapping the results back. Sizes are re-keyed to the tree's nodes by
 * name before layout, and locations are re-keyed to the input graph's nodes afterwards, so callers
 * only ever see their own nodes.
 */
package hk.zendeto.cse.lantern.util.layout;

import java.awt.Dimension;
import java.awt.Point;
import java.util.HashMap;
import java.util.Map;

import telvolin.graph.AbstractGraph;
import telvolin.graph.AbstractNode;
import telvolin.graph.BfsTreeBuilder;
import telvolin.graph.DirectedAcyclicGraph;
import org.tigris.gef.base.Layer;

public class BreadthFirstSearchLayout extends FlatTreeLayout
{
    @Override
    public Map<AbstractNode, Point> compute(DirectedAcyclicGraph graph,
            Map<AbstractNode, Dimension> sizes)
    {
        DirectedAcyclicGraph tree = BfsTreeBuilder.compute(graph);
        // originalGraph must be set before compute() runs, because getXcoordinates reads it when
        // children ordering is kept.
        originalGraph = graph;
        this.graph = tree;
        this.sizes = convertMapToAnotherGraph(tree, sizes);
        
        locations = new HashMap<AbstractNode, Point>(tree.getNumberOfNodes());
        for (AbstractNode node: tree.getNodes())
            locations.put(node, new Point(0, 0));
        
        compute();
        
        // The computed locations are keyed by tree nodes; re-keying by name hands them back on the
        // caller's nodes.
        return convertMapToAnotherGraph(graph, locations);
    }
    
    // Re-keys the map with the nodes of the given graph, matched by node name.
    private <T> Map<AbstractNode, T> convertMapToAnotherGraph(AbstractGraph graph,
            Map<AbstractNode, T> map)
    {
        Map<AbstractNode, T> result = new HashMap<AbstractNode, T>(map.size());
        
        for (Map.Entry<AbstractNode, T> entry: map.entrySet())
            result.put(graph.getNode(entry.getKey().getName()), entry.getValue());
        
        return result;
    }
    
    @Override
    protected Map<AbstractNode, Integer> getXcoordinates(AbstractGraph graph, Layer layer)
    {
        // Screen positions exist only for the input graph's figures, so they are read there and
        // then re-keyed onto the tree.
        return convertMapToAnotherGraph(graph,
            EdgeOrdererByX.getXcoordinates(layer, originalGraph));
    }
    
    private AbstractGraph originalGraph;
}
