package hk.zendeto.cse.lantern.util.layout;

import java.awt.Dimension;
import java.util.ArrayList;
import java.util.Map;
import java.util.Set;

import telvolin.graph.AbstractNode;
import telvolin.graph.DirectedNode;
import telvolin.graph.predicates.RootNodePredicate;
import org.latlab.model.BeliefNode;
import telvolin.util.Algorithm;
import telvolin.util.Caster;

/**
 * Compute the layout of a network that has a tree structure. Each parent is
 * located horizontally at the center of its children. Nodes at each level are
 * placed as close to the left as possible.
 */
public class CompactTreeLayout extends Layout
{
    /**
     * Horizontal span of one or more nodes, where end is start plus width.
     */
    private static class Range
    {
        int start;
        int end;
        
        void expand(int start, int end)
        {
            if (this.start > start)
                this.start = start;
            if (this.end < end)
                this.end = end;
        }
        
        int middle()
        {
            // Integer division truncates, e.g. start 0 and end 15 give 7.
            return (start + end) / 2;
        }
    }
    
    /**
     * Level i holds the nodes at depth i from the root, in the order they are reached depth first.
     * This assumes a tree: a node reachable along two paths would be added more than once.
     */
    private static ArrayList<ArrayList<BeliefNode>>
            arrangeNodesIntoLevels(BeliefNode root)
    {
        ArrayList<ArrayList<BeliefNode>> levels =
                new ArrayList<ArrayList<BeliefNode>>();
        putNodesIntoLevels(0, root, levels);
        return levels;
    }
    
    @SuppressWarnings("unchecked")
    private static void putNodesIntoLevels(int currentLevel, BeliefNode node,
            ArrayList<ArrayList<BeliefNode>> levels)
    {
        // A level is only reached after its parent level exists, so at most one new level is ever
        // needed here.
        if (levels.size() == currentLevel)
        {
            levels.add(new ArrayList<BeliefNode>());
        }
        
        assert levels.size() > currentLevel;
        
        levels.get(currentLevel).add(node);
        
        for (DirectedNode child: node.getChildren())
        {
            putNodesIntoLevels(currentLevel + 1, (BeliefNode) child, levels);
        }
    }
    
    protected void compute() throws UnsupportedOperationException
    {
        // get all the root nodes
        ArrayList<DirectedNode> roots =
                Algorithm.filter(graph.getNodes(), new Caster(),
                        new RootNodePredicate());

        // check if the graph is indeed in form of a tree
        if (roots.size() != 1)
            throw new UnsupportedOperationException(
                    "The network does not have a tree structure.");

        // Exactly one root is required; any other count throws before a location is changed.
        ArrayList<ArrayList<BeliefNode>> levels =
                arrangeNodesIntoLevels((BeliefNode) roots.get(0));
        
        // Distribute the levels vertically.
        distributeEvenlyVertically(sizes, levels);

        // Each parent is located in the middle of its children horizontally.
        // Distribute the levels from bottom to top.
        for (int i = levels.size() - 1; i >= 0; i--)
        {
            // Children are placed before their parent, because the parent is centred on their
            // final positions.
            distributeEvenlyHorizontally(sizes, levels.get(i));
        }
    }
    
    /**
     * Returns null for an empty set; the only caller passes a node's children after checking there
     * are some.
     */
    private Range computeHorizontalRangeOfNodes(Set<DirectedNode> nodes)
    {
        Range range = null;
        for (DirectedNode node: nodes)
        {
            int start = locations.get(node).x;
            int end = start + sizes.get(node).width;
            if (range == null)
            {
                // this is the first node
                range = new Range();
                range.start = start;
                range.end = end;
            }
            else
            {
                // expand the range when we get more nodes
                range.expand(start, end);
            }
        }
        
        return range;
    }
    
    /**
     * Shifts the nodes of a level horizontally such that each node is as close
     * to the left as possible.
     * 
     * @param sizes
     * @param level
     */
    private void distributeEvenlyHorizontally(Map<AbstractNode, Dimension> sizes,
            ArrayList<BeliefNode> level)
    {
        // The leftmost x still free in this level, including the separation after the previous
        // subtree.
        int nextLeft = 0;
        for (BeliefNode node: level)
        {
            // if it is a parent node, place it at the middle of
            // its children
            Set<DirectedNode> children = node.getChildren();
            if (children.size() > 0)
            {
                Range range = computeHorizontalRangeOfNodes(children);
                int width = sizes.get(node).width;
                // Centre the parent over its children, e.g. a span of 0 to 100 and a width of 40
                // give left 30.
                int left = range.middle() - width / 2;
                int right = left + width;
                locations.get(node).x = left;
                // A parent wider than its children's span sticks out, so the range must cover it
                // before the overlap test.
                range.expand(left, right);
                
                // The subtree overlaps the previous one, so it and all its descendants move right.
                // The range was measured before the move, so delta is added to its end.
                if (range.start < nextLeft)
                {
                    int delta = nextLeft - range.start;
                    shiftXofDescendantsBy(node, delta);
                    nextLeft = range.end + delta + separations.width;
                }
                else
                    nextLeft = range.end + separations.width;
            }
            else
            // if the node does not have children it is placed as left as
            // possible
            {
                locations.get(node).x = nextLeft;
                nextLeft += sizes.get(node).width + separations.width;
            }
        }
    }
    
    /**
     * Sets the vertical position of the nodes at each level.
     * 
     * @param sizes
     * @param levels
     */
    private void distributeEvenlyVertically(Map<AbstractNode, Dimension> sizes,
            ArrayList<ArrayList<BeliefNode>> levels)
    {
        int y = 0;
        
        // check each level
        for (ArrayList<BeliefNode> level: levels)
        {
            int maxHeight = 0;
            
            // check height for each node
            for (BeliefNode node: level)
            {
                locations.get(node).y = y;
                int height = sizes.get(node).height;
                if (height > maxHeight)
                    maxHeight = height;
            }
            
            // Every node in a level shares the same top y, and the tallest node sets where the
            // next level starts.
            y += maxHeight + separations.height;
        }
    }
    
    /**
     * Moves a node and everything below it by the same amount. In a tree each node is reached
     * once.
     */
    private void shiftXofDescendantsBy(DirectedNode node, int amount)
    {
        locations.get(node).x += amount;
        
        for (DirectedNode child: node.getChildren())
            shiftXofDescendantsBy(child, amount);
    }
}
