/*
 * Positions nodes in layered rows. Nodes are ranked top-down or bottom-up, ordered within each
 * rank by a depth-first search, and grouped into NodeLayers. setX walks the layers from last to
 * first, centring each parent over its children and pushing subtrees right to avoid overlap, while
 * setY stacks the layers downward. Both write into the inherited locations map, and setX shares
 * the subtreeLefts and subtreeWidths caches, which compute rebuilds on every run.
 */
package hk.zendeto.cse.lantern.util.layout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import telvolin.graph.AbstractGraph;
import telvolin.graph.AbstractNode;
import telvolin.graph.DirectedNode;
import telvolin.graph.Edge;
import telvolin.graph.layeredLayout.DepthFirstSearchOrdering;
import telvolin.graph.layeredLayout.HeightMinimizingBottomUpRanker;
import telvolin.graph.layeredLayout.HeightMinimizingRanker;
import telvolin.graph.layeredLayout.NodeLayers;
import telvolin.graph.layeredLayout.Ordering;
import telvolin.graph.layeredLayout.Ranker;
import telvolin.graph.search.AbstractVisitor;
import telvolin.graph.search.DepthFirstSearch;
import telvolin.graph.search.EdgeOrderer;
import org.tigris.gef.base.Globals;
import org.tigris.gef.base.Layer;

/**
 * This class implements a layered tree layout algorithm. Each parent is
 * placed horizontally at the middle of the subtree formed by its children,
 * and nodes of the same layer share the same vertical position.
 */
public class FlatTreeLayout extends Layout
{
    /**
     * Adds a fixed displacement to the x of each node the search discovers; the visited set makes
     * a node reached along several paths shift only once.
     */
    private class DisplacementVisitor extends AbstractVisitor
    {
        public DisplacementVisitor(int displacement)
        {
            this.displacement = displacement;
        }
        
        @Override
        public boolean discover(AbstractNode node, Edge edge)
        {
            if (visited.contains(node))
                return false;
            
            visited.add(node);
            locations.get(node).x += displacement;
            
            return true;
        }
        
        // no need to implement
        @Override
        public void finish(AbstractNode node)
        {}
        
        private final int displacement;
        private Set<AbstractNode> visited = new HashSet<AbstractNode>();
    }
    
    protected void compute()
    {
        // The active layer of the current editor holds the figures whose x positions can seed the
        // child ordering.
        Layer layer = Globals.curEditor().getLayerManager().getActiveLayer();
        
        Ranker ranker =
                topDown ? new HeightMinimizingRanker(graph)
                        : new HeightMinimizingBottomUpRanker(graph);
        ranker.compute();
        
        // With keepChildrenOrdering, children are visited in their current left-to-right screen
        // order; otherwise they are visited by rank. getXcoordinates is a hook that
        // BreadthFirstSearchLayout overrides.
        EdgeOrderer edgeOrderer =
                keepChildrenOrdering ? new EdgeOrdererByX(
                        getXcoordinates(graph, layer))
                        : new EdgeOrdererByRank(ranker);
        Ordering ordering = new DepthFirstSearchOrdering(graph, ranker, edgeOrderer);
        ordering.compute();
        
        NodeLayers layers = new NodeLayers(graph, ranker, ordering);
        
        subtreeWidths = new HashMap<AbstractNode, Integer>(graph.getNodes().size());
        subtreeLefts = new HashMap<AbstractNode, Integer>(graph.getNodes().size());
        
        setX(layers);
        setY(layers);
    }
    
    private void displaceSubtree(DirectedNode root, int displacement)
    {
        // Each call makes a new visitor and so a new visited set, so nodes moved by an earlier
        // shift are not skipped.
        new DepthFirstSearch(graph).perform(root, new DisplacementVisitor(
                displacement));
    }
    
    /**
     * Memoised leftmost x among root and all its descendants; for example, a root at 50 over child
     * subtrees starting at 30 and 70 gives 30.
     */
    private int getSubtreeLeft(DirectedNode root)
    {
        if (subtreeLefts.containsKey(root))
            return subtreeLefts.get(root);
        
        int left = locations.get(root).x;
        for (DirectedNode child: root.getChildren())
            left = Math.min(left, getSubtreeLeft(child));
        
        subtreeLefts.put(root, left);
        
        return left;
    }
    
    private int getSubtreeWidth(DirectedNode root)
    {
        if (subtreeWidths.containsKey(root))
            return subtreeWidths.get(root);
        
        // The width is the larger of the node's own width and its children's subtree widths set
        // side by side. For example, own width 40, children 30 and 50, separation 10 gives 90. For
        // a leaf the sum ends at minus the separation, so its own width wins.
        int width = sizes.get(root).width;
        int sum = 0;
        for (DirectedNode child: root.getChildren())
            sum += getSubtreeWidth(child) + separations.width;
        sum -= separations.width;
        
        width = Math.max(width, sum);
        
        subtreeWidths.put(root, width);
        return width;
    }
    
    private int getXBasedOnChildren(DirectedNode node)
    {
        int minX = Integer.MAX_VALUE;
        for (DirectedNode child: node.getChildren())
            minX = Math.min(minX, subtreeLefts.get(child));
        
        // Centres the node over its subtree, starting from the leftmost child's subtree left; for
        // example, 30 + 90/2 - 40/2 = 55. Every child needs an entry in subtreeLefts, or the
        // unboxing throws.
        return minX + getSubtreeWidth(node) / 2 - sizes.get(node).width / 2;
    }
    
    protected Map<AbstractNode, Integer> getXcoordinates(AbstractGraph graph,
            Layer layer)
    {
        return EdgeOrdererByX.getXcoordinates(layer, graph);
    }
    
    private void setX(NodeLayers layers)
    {
        // Layout from the bottom level to top, so that we can get the width
        // of a subtree when moving it.
        // For each parent, set it to be at the middle of the subtree.
        // The left bound of the subtree is at least to be the left bound
        // of its horizontal position computed by the edge ordering.
        for (int i = layers.size() - 1; i >= 0; i--)
        {
            ArrayList<String> layer = layers.get(i);
            int next = 0;
            
            for (String name: layer)
            {
                DirectedNode node = (DirectedNode) graph.getNode(name);
                int left = next;
                
                if (node.getChildren().size() > 0)
                {
                    locations.get(node).x = getXBasedOnChildren(node);
                    
                    int subtreeLeft = getSubtreeLeft(node);
                    // If the centred subtree reaches left of next, the whole subtree moves right
                    // by the overlap; for example, next 100 and subtree left 80 shift it by 20,
                    // and left stays 100.
                    if (subtreeLeft < next)
                        displaceSubtree(node, next - subtreeLeft);
                    else
                        left = subtreeLeft;
                }
                else
                    locations.get(node).x = next;
                
                // This overwrites the value getSubtreeLeft cached before any displacement, so
                // parents above read the shifted position.
                subtreeLefts.put(node, left);
                next = left + getSubtreeWidth(node) + separations.width;
            }
        }
    }
    
    private void setY(NodeLayers layers)
    {
        int y = 0;
        
        for (int i = 0; i < layers.size(); i++)
        {
            // Each layer starts below the bottom of the previous layer's tallest node; for
            // example, a layer at y 0 with heights 30 and 50 and separation 20 puts the next layer
            // at 70.
            int maxY = Integer.MIN_VALUE;
            
            for (String name: layers.get(i))
            {
                AbstractNode node = graph.getNode(name);
                
                locations.get(node).y = y;
                maxY = Math.max(maxY, y + sizes.get(node).height);
            }
            
            y = maxY + separations.height;
        }
    }
    
    private Map<AbstractNode, Integer> subtreeLefts;
    private Map<AbstractNode, Integer> subtreeWidths;
}
