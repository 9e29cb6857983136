package telvolin.graph;

/**
 * An edge between two nodes of one graph. In a directed graph it points from the tail (parent) to
 * the head (child); an undirected graph keeps the two ends as they were given.
 */
public class Edge
{
	private final AbstractNode head;
	private final AbstractNode tail;

	Edge(final AbstractNode head, final AbstractNode tail)
	{
		this.head = head;
		this.tail = tail;
	}

	public AbstractNode getHead()
	{
		return head;
	}

	public AbstractNode getTail()
	{
		return tail;
	}

	/**
	 * The other end of the edge, seen from the given end.
	 */
	public AbstractNode getOpposite(final AbstractNode node)
	{
		return node == head ? tail : head;
	}
}
