package telvolin.graph;

/**
 * A node of an undirected graph.
 */
public class UndirectedNode extends AbstractNode
{
	public UndirectedNode(final String name)
	{
		super(name);
	}
}
