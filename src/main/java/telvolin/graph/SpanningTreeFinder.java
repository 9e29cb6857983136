package telvolin.graph;

/**
 * Spanning trees of complete graphs given by weight matrices.
 */
public class SpanningTreeFinder
{
	private SpanningTreeFinder()
	{
	}

	/**
	 * A maximum-weight spanning tree of the complete graph whose edge weights are
	 * weights[i][j] (a symmetric matrix), found by Prim's algorithm from node 0.
	 *
	 * @return the parent index of each node in the tree rooted at node 0, and -1 for the root
	 */
	public static int[] computeForMaxWeight(final double[][] weights)
	{
		final int n = weights.length;
		final int[] parents = new int[n];
		final double[] best = new double[n];
		final boolean[] inTree = new boolean[n];
		if (n == 0)
		{
			return parents;
		}

		parents[0] = -1;
		inTree[0] = true;
		for (int i = 1; i < n; i++)
		{
			parents[i] = 0;
			best[i] = weights[0][i];
		}

		for (int added = 1; added < n; added++)
		{
			// The outside node with the heaviest edge into the tree joins it next.
			int next = -1;
			for (int i = 0; i < n; i++)
			{
				if (!inTree[i] && (next < 0 || best[i] > best[next]))
				{
					next = i;
				}
			}
			inTree[next] = true;
			for (int i = 0; i < n; i++)
			{
				if (!inTree[i] && weights[next][i] > best[i])
				{
					best[i] = weights[next][i];
					parents[i] = next;
				}
			}
		}
		return parents;
	}
}
