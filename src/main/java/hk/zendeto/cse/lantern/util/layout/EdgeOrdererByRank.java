/*
 * Orders the edges at a node by the rank, from the Ranker given at construction, of the node at
 * each edge's far end, looked up by that node's name. Each edge is paired with its rank, the pairs
 * are sorted, and the edges come back in that sorted order.
 */
package hk.zendeto.cse.lantern.util.layout;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

import telvolin.graph.AbstractNode;
import telvolin.graph.Edge;
import telvolin.graph.layeredLayout.Ranker;
import telvolin.graph.search.EdgeOrderer;
import telvolin.util.Algorithm;
import telvolin.util.HalfComparablePair;

public class EdgeOrdererByRank implements EdgeOrderer
{
    public EdgeOrdererByRank(Ranker ranker)
    {
        this.ranker = ranker;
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
                    ranker.getRank(adjacentNode.getName()),
                    edge
                ));
        }
        
        // Collections.sort is stable, so edges whose pairs compare equal keep their input order.
        Collections.sort(ordering);
        
        return Algorithm
                .<Integer, Edge, Edge> select2nd(ordering);
    }
    
    private final Ranker ranker;
}
