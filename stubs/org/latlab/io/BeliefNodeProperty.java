// A small replacement for the org.latlab library (which can't be had), written for this project
// from its callers.
package org.latlab.io;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Point;

/**
 * The diagram properties of one node, as stored in a model file. A property that the file does
 * not give is null.
 */
public class BeliefNodeProperty {

	/**
	 * The shape drawn around a node's label.
	 */
	public enum FrameType {
		NONE, OVAL, RECTANGLE
	}

	private final String name;
	private Point position;
	private Dimension size;
	private FrameType frame;
	private Integer rotation;
	private Font font;
	private String label;
	private Color foreground;
	private Color background;
	private Color lineColor;

	/**
	 * @param name
	 *            the name of the node (and of its variable)
	 */
	public BeliefNodeProperty(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	/**
	 * The location of the node's top left corner.
	 */
	public Point getPosition() {
		return position;
	}

	public void setPosition(Point position) {
		this.position = position;
	}

	public Dimension getSize() {
		return size;
	}

	public void setSize(Dimension size) {
		this.size = size;
	}

	public FrameType getFrame() {
		return frame;
	}

	public void setFrame(FrameType frame) {
		this.frame = frame;
	}

	/**
	 * The rotation of the label in degrees (90 is vertical text).
	 */
	public Integer getRotation() {
		return rotation;
	}

	public void setRotation(Integer rotation) {
		this.rotation = rotation;
	}

	public Font getFont() {
		return font;
	}

	public void setFont(Font font) {
		this.font = font;
	}

	/**
	 * The label template, in which $NAME and $CARDINALITY stand for the variable's name and
	 * number of states.
	 */
	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	/**
	 * The colour of the text.
	 */
	public Color getForeground() {
		return foreground;
	}

	public void setForeground(Color foreground) {
		this.foreground = foreground;
	}

	/**
	 * The fill colour.
	 */
	public Color getBackground() {
		return background;
	}

	public void setBackground(Color background) {
		this.background = background;
	}

	/**
	 * The colour of the frame.
	 */
	public Color getLineColor() {
		return lineColor;
	}

	public void setLineColor(Color lineColor) {
		this.lineColor = lineColor;
	}
}
