/*
 * A small replacement for the GEF diagram library (which can't be had), written for this project
 * from its callers.
 */
package org.tigris.gef.presentation;

import java.util.ArrayList;
import java.util.List;

/**
 * A fig standing for a node of the model. Edges attach to it through its port, which is the fig
 * itself for its own owner, and follow it when it moves.
 */
public class FigNode extends Fig
{
	private static final long serialVersionUID = 1L;

	/**
	 * The fig an edge end attaches to for the given port, which is this node's owner: the node
	 * fig itself.
	 */
	public Fig getPortFig(Object port)
	{
		return this;
	}

	/**
	 * The edges of this fig's layer that start or end at this fig, in paint order.
	 */
	public List<FigEdge> getFigEdges()
	{
		List<FigEdge> edges = new ArrayList<FigEdge>();
		if (_layer == null)
			return edges;
		for (Object o : _layer.getContents())
		{
			if (o instanceof FigEdge)
			{
				FigEdge edge = (FigEdge) o;
				if (edge._sourceFigNode == this || edge._destFigNode == this)
					edges.add(edge);
			}
		}
		return edges;
	}

	/**
	 * Moves the node and reroutes its edges.
	 */
	@Override
	public void setBounds(int x, int y, int w, int h)
	{
		super.setBounds(x, y, w, h);
		for (FigEdge edge : getFigEdges())
			edge.computeRoute();
	}
}
