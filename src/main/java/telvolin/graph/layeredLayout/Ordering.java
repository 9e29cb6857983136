/*
 * Gives each node name a position within its layer after compute.
 */
package telvolin.graph.layeredLayout;

public interface Ordering {
	public void compute();
	public int getOrder(String nodeName);
}
