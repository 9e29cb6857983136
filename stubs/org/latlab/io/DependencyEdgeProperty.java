// A small replacement for the org.latlab library (which can't be had), written for this project
// from its callers.
package org.latlab.io;

import java.awt.Color;

/**
 * The diagram properties of the edge from a parent (tail) to a child (head), as stored in a model
 * file. A property that the file does not give is null.
 */
public class DependencyEdgeProperty {

	private final String head;
	private final String tail;
	private Integer lineWidth;
	private Color lineColor;

	/**
	 * @param head
	 *            the name of the child node
	 * @param tail
	 *            the name of the parent node
	 */
	public DependencyEdgeProperty(String head, String tail) {
		this.head = head;
		this.tail = tail;
	}

	/**
	 * The name of the child node.
	 */
	public String getHead() {
		return head;
	}

	/**
	 * The name of the parent node.
	 */
	public String getTail() {
		return tail;
	}

	public Integer getLineWidth() {
		return lineWidth;
	}

	public void setLineWidth(Integer lineWidth) {
		this.lineWidth = lineWidth;
	}

	public Color getLineColor() {
		return lineColor;
	}

	public void setLineColor(Color lineColor) {
		this.lineColor = lineColor;
	}
}
