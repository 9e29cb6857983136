package hk.zendeto.cse.lantern.presentation;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Stroke;
import java.awt.event.MouseEvent;
import java.util.Vector;

import hk.zendeto.cse.lantern.commands.DeleteBeliefNodeCmd;
import hk.zendeto.cse.lantern.commands.ExportGraphicsCmd;

import org.latlab.io.BeliefNodeProperty.FrameType;
import org.latlab.model.BeliefNode;
import org.tigris.gef.presentation.FigNode;

/**
 * Shows a belief node: a label, made from a template, inside an oval or rectangular frame (or
 * none). The label may be turned to read vertically. Changing the label, its font or its
 * rotation sizes the fig to fit the label again, keeping its center.
 */
public class BeliefNodeFig extends FigNode {

	private static final long serialVersionUID = -5021730284562087133L;

	/**
	 * Room between the label and the frame, on each side.
	 */
	private static final Dimension PADDING = new Dimension(10, 6);

	private final RotatableFigText text;
	private String label = "$NAME";
	private FrameType frame = FrameType.OVAL;
	private Color lineColor = Color.black;
	private Color fillColor = Color.white;
	private Color textColor = Color.black;

	public BeliefNodeFig(BeliefNode owner) {
		text = new RotatableFigText(0, 0, 0, 0);
		text.setFont(new Font(Font.DIALOG, Font.PLAIN, 12));
		setOwner(owner);
		updateLabel();
	}

	@Override
	public BeliefNode getOwner() {
		return (BeliefNode) super.getOwner();
	}

	/**
	 * The label template, in which $NAME and $CARDINALITY stand for the node's name and number of
	 * states.
	 */
	public String getLabel() {
		return label;
	}

	public void setLabel(String template) {
		label = template;
		updateLabel();
	}

	/**
	 * Fills the template in again from the node, after the node has changed.
	 */
	public void updateLabel() {
		BeliefNode node = getOwner();
		text.setText(label.replace("$NAME", node.getName()).replace(
				"$CARDINALITY",
				Integer.toString(node.getVariable().getCardinality())));
		fitToText();
	}

	public int getRotation() {
		return text.getAngle();
	}

	/**
	 * @param degrees
	 *            90 for vertical text, 0 for horizontal
	 */
	public void setRotation(int degrees) {
		text.setAngle(degrees);
		fitToText();
	}

	public FrameType getFrame() {
		return frame;
	}

	public void setFrame(FrameType frame) {
		this.frame = frame;
		fitToText();
	}

	public Font getFont() {
		return text.getFont();
	}

	public void setFont(Font font) {
		text.setFont(font);
		fitToText();
	}

	public void setFontSize(int size) {
		setFont(getFont().deriveFont((float) size));
	}

	public Color getTextColor() {
		return textColor;
	}

	public void setTextColor(Color color) {
		textColor = color;
		text.setLineColor(color);
	}

	public Color getLineColor() {
		return lineColor;
	}

	@Override
	public void setLineColor(Color color) {
		lineColor = color;
		super.setLineColor(color);
	}

	public Color getFillColor() {
		return fillColor;
	}

	@Override
	public void setFillColor(Color color) {
		fillColor = color;
		super.setFillColor(color);
	}

	/**
	 * Where the line from the center toward the given point leaves the frame (its bounds when
	 * there is no frame).
	 */
	Point getBoundaryPoint(Point toward) {
		Point c = getCenter();
		double dx = toward.x - c.x;
		double dy = toward.y - c.y;
		double a = getWidth() / 2.0;
		double b = getHeight() / 2.0;
		if ((dx == 0 && dy == 0) || a == 0 || b == 0) {
			return c;
		}
		double t;
		if (frame == FrameType.OVAL) {
			t = 1 / Math.sqrt(dx * dx / (a * a) + dy * dy / (b * b));
		} else {
			t = Math.min(dx == 0 ? Double.MAX_VALUE : a / Math.abs(dx),
					dy == 0 ? Double.MAX_VALUE : b / Math.abs(dy));
		}
		t = Math.min(t, 1);
		return new Point((int) Math.round(c.x + t * dx), (int) Math.round(c.y
				+ t * dy));
	}

	private void fitToText() {
		Dimension size = text.getMinimumSize();
		int width = size.width + 2 * PADDING.width;
		int height = size.height + 2 * PADDING.height;
		if (frame == FrameType.OVAL) {
			// an ellipse needs about 1.4 times the room of the box inscribed in it
			width = (int) Math.ceil(size.width * 1.4) + PADDING.width;
			height = (int) Math.ceil(size.height * 1.4) + PADDING.height;
			if (text.getAngle() == 0) {
				width = Math.max(width, height * 4 / 3);
			} else {
				height = Math.max(height, width * 4 / 3);
			}
		}
		int x = getX() + (getWidth() - width) / 2;
		int y = getY() + (getHeight() - height) / 2;
		if (getWidth() == 0 && getHeight() == 0) {
			x = getX();
			y = getY();
		}
		setBounds(x, y, width, height);
	}

	/**
	 * Deletes or exports the selected nodes; a selection of figs of different kinds gets the
	 * popup of CommonFig.
	 */
	@Override
	public Vector<Object> getPopUpActions(MouseEvent me) {
		Vector<Object> actions = CommonFig.getSelectionPopUpActions(me);
		if (actions == null) {
			actions = super.getPopUpActions(me);
			actions.add(new DeleteBeliefNodeCmd());
			actions.add(new ExportGraphicsCmd(true));
		}
		return actions;
	}

	@Override
	public void paint(Graphics g) {
		if (!isVisible()) {
			return;
		}
		Rectangle r = getBounds();

		if (fillColor != null && frame != FrameType.NONE) {
			g.setColor(fillColor);
			if (frame == FrameType.OVAL) {
				g.fillOval(r.x, r.y, r.width, r.height);
			} else {
				g.fillRect(r.x, r.y, r.width, r.height);
			}
		}

		if (frame != FrameType.NONE && lineColor != null && getLineWidth() > 0) {
			Stroke original = null;
			if (g instanceof Graphics2D) {
				original = ((Graphics2D) g).getStroke();
				((Graphics2D) g).setStroke(new BasicStroke(getLineWidth()));
			}
			g.setColor(lineColor);
			if (frame == FrameType.OVAL) {
				g.drawOval(r.x, r.y, r.width, r.height);
			} else {
				g.drawRect(r.x, r.y, r.width, r.height);
			}
			if (original != null) {
				((Graphics2D) g).setStroke(original);
			}
		}

		text.setCenter(getCenter());
		text.paint(g);
	}
}
