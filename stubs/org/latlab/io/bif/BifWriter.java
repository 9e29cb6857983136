// A small replacement for the org.latlab library (which can't be had), written for this project
// from its callers.
package org.latlab.io.bif;

import java.awt.Color;
import java.awt.Font;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.latlab.io.BeliefNodeProperty;
import org.latlab.io.DependencyEdgeProperty;
import org.latlab.io.DiagramProperties;
import org.latlab.model.BayesNet;
import org.latlab.model.BeliefNode;
import org.latlab.util.Function;
import org.latlab.util.Variable;

import telvolin.graph.AbstractNode;

/**
 * Writes a discrete network in the Bayes interchange format (BIF), in UTF-8, with the diagram
 * properties of its nodes and edges as <code>property</code> lines (the form {@link BifParser}
 * reads).
 */
public class BifWriter {

	private final PrintWriter writer;

	private final boolean useTableFormat;

	private final int precision;

	/**
	 * A writer of probability tables in the table format, with full precision.
	 */
	public BifWriter(OutputStream out) throws UnsupportedEncodingException {
		this(out, true, -1);
	}

	/**
	 * @param useTableFormat
	 *            whether a table is one list of numbers, or one row per parent configuration
	 * @param precision
	 *            the number of decimal places of the probabilities, or -1 for full precision
	 */
	public BifWriter(OutputStream out, boolean useTableFormat, int precision)
			throws UnsupportedEncodingException {
		writer = new PrintWriter(new OutputStreamWriter(out, "UTF-8"));
		this.useTableFormat = useTableFormat;
		this.precision = precision;
	}

	/**
	 * Writes the network without diagram properties, then flushes and closes the stream.
	 */
	public void write(BayesNet network) {
		write(network, null);
	}

	/**
	 * Writes the network with the given diagram properties (null for none), then flushes and
	 * closes the stream.
	 */
	public void write(BayesNet network, DiagramProperties properties) {
		writer.println("network \"model\" {");
		writer.println("}");
		writer.println();

		for (AbstractNode node : network.getNodes()) {
			writeVariable(((BeliefNode) node).getVariable(), properties == null ? null
					: properties.getBeliefNodeProperty(node.getName()));
		}

		for (AbstractNode node : network.getNodes()) {
			writeProbability((BeliefNode) node, properties);
		}

		writer.close();
	}

	private void writeVariable(Variable variable, BeliefNodeProperty property) {
		writer.println("variable " + quote(variable.getName()) + " {");
		StringBuilder type = new StringBuilder("\ttype discrete[");
		type.append(variable.getCardinality()).append("] {");
		for (String state : variable.getStates()) {
			type.append(' ').append(quote(state));
		}
		writer.println(type.append(" };"));

		if (property != null) {
			if (property.getPosition() != null) {
				writeProperty("position = (" + property.getPosition().x + ", "
						+ property.getPosition().y + ")");
			}
			if (property.getSize() != null) {
				writeProperty("size = (" + property.getSize().width + ", "
						+ property.getSize().height + ")");
			}
			if (property.getFrame() != null) {
				writeProperty("frame = "
						+ property.getFrame().name().toLowerCase(Locale.ROOT));
			}
			if (property.getRotation() != null) {
				writeProperty("rotation = " + property.getRotation());
			}
			if (property.getFont() != null) {
				Font font = property.getFont();
				writeProperty("font = (" + font.getName() + ", " + font.getStyle() + ", "
						+ font.getSize() + ")");
			}
			if (property.getLabel() != null) {
				writeProperty("label = " + property.getLabel());
			}
			if (property.getForeground() != null) {
				writeProperty("foreground = " + toText(property.getForeground()));
			}
			if (property.getBackground() != null) {
				writeProperty("background = " + toText(property.getBackground()));
			}
			if (property.getLineColor() != null) {
				writeProperty("lineColor = " + toText(property.getLineColor()));
			}
		}
		writer.println("}");
		writer.println();
	}

	private void writeProbability(BeliefNode node, DiagramProperties properties) {
		Variable child = node.getVariable();
		Function cpt = node.getCpt();

		// the parents in the order of the table's variables, then the child (varying fastest)
		List<Variable> order = new ArrayList<Variable>();
		for (Variable variable : cpt.getVariables()) {
			if (variable != child) {
				order.add(variable);
			}
		}
		List<Variable> parents = new ArrayList<Variable>(order);
		order.add(child);
		double[] cells = cpt.getCells(order);

		StringBuilder head = new StringBuilder("probability (");
		head.append(' ').append(quote(child.getName()));
		for (Variable parent : parents) {
			head.append(' ').append(quote(parent.getName()));
		}
		writer.println(head.append(" ) {"));

		int cardinality = child.getCardinality();
		if (useTableFormat || parents.isEmpty()) {
			writer.println("\ttable" + numbers(cells, 0, cells.length) + ";");
		} else {
			int[] states = new int[parents.size()];
			for (int start = 0; start < cells.length; start += cardinality) {
				StringBuilder row = new StringBuilder("\t(");
				for (int p = 0; p < parents.size(); p++) {
					row.append(' ').append(quote(parents.get(p).getStates().get(states[p])));
				}
				writer.println(row.append(" )").append(numbers(cells, start, cardinality))
						.append(';'));

				// the next parent configuration, the last parent fastest
				for (int p = parents.size() - 1; p >= 0; p--) {
					if (++states[p] < parents.get(p).getCardinality()) {
						break;
					}
					states[p] = 0;
				}
			}
		}

		if (properties != null) {
			for (Variable parent : parents) {
				DependencyEdgeProperty edge =
						properties.getDependencyEdgeProperty(child.getName(), parent.getName());
				if (edge == null) {
					continue;
				}
				if (edge.getLineWidth() != null) {
					writeProperty("edge " + parent.getName() + ": width = "
							+ edge.getLineWidth());
				}
				if (edge.getLineColor() != null) {
					writeProperty("edge " + parent.getName() + ": color = "
							+ toText(edge.getLineColor()));
				}
			}
		}
		writer.println("}");
		writer.println();
	}

	private String numbers(double[] cells, int start, int length) {
		StringBuilder text = new StringBuilder();
		for (int i = start; i < start + length; i++) {
			text.append(' ');
			if (precision < 0) {
				text.append(cells[i]);
			} else {
				text.append(String.format(Locale.ROOT, "%." + precision + "f", cells[i]));
			}
		}
		return text.toString();
	}

	private void writeProperty(String text) {
		writer.println("\tproperty " + quote(text) + ";");
	}

	private static String toText(Color color) {
		return String.format("#%06x", color.getRGB() & 0xffffff);
	}

	private static String quote(String text) {
		return "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
	}
}
