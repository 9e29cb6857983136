package telvolin.graph;

/**
 * A graph whose edges have no direction. Each edge still reports its two ends as head and tail, in
 * the order they were given to addEdge.
 */
public class UndirectedGraph extends AbstractGraph
{
	@Override
	public AbstractNode addNode(final String name)
	{
		return addNode(new UndirectedNode(name));
	}
}
