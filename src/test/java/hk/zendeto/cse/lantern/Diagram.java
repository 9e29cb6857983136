package hk.zendeto.cse.lantern;

import hk.zendeto.cse.lantern.model.BayesNetGraphModel;

import java.util.Arrays;

import org.latlab.model.BayesNet;
import org.latlab.util.Function;
import org.latlab.util.Variable;
import org.tigris.gef.base.Globals;
import org.tigris.gef.base.Layer;
import org.tigris.gef.presentation.Fig;

/**
 * Small networks made by hand for the tests, and a diagram of one in a new current editor.
 */
public class Diagram {
	public final BayesNetGraphModel model = new BayesNetGraphModel();
	public final Editor editor = new Editor(null, model);
	public final BayesNet net;

	public Diagram(BayesNet net) {
		this.net = net;
		Globals.curEditor(editor);
		model.load(net);
	}

	public Layer layer() {
		return editor.getLayerManager().getActiveLayer();
	}

	public Fig fig(String name) {
		return layer().presentationFor(net.getNode(name));
	}

	/**
	 * Adds a variable with states s0 and s1 under the parent (or none), with the table given by
	 * its cells in the order (parent, variable), or kept uniform if none are given.
	 */
	public static Variable add(BayesNet net, String name, Variable parent, double... cells) {
		Variable variable = new Variable(name, Arrays.asList("s0", "s1"));
		net.addNode(variable);
		if (parent != null) {
			net.addEdge(net.getNode(variable), net.getNode(parent));
		}
		if (cells.length > 0) {
			Function cpt = Function.createFunction(parent == null ? Arrays.asList(variable)
					: Arrays.asList(parent, variable));
			System.arraycopy(cells, 0, cpt.getCells(), 0, cells.length);
			net.getNode(variable).setCpt(cpt);
		}
		return variable;
	}

	/**
	 * The tree R -> (A -> a1, a2), (B -> b1).
	 */
	public static BayesNet tree() {
		BayesNet net = new BayesNet();
		Variable r = add(net, "R", null);
		Variable a = add(net, "A", r);
		Variable b = add(net, "B", r);
		add(net, "a1", a);
		add(net, "a2", a);
		add(net, "b1", b);
		return net;
	}

	/**
	 * Y -> X with P(Y) = (0.3, 0.7) and P(X = s1 | Y) = (0.9, 0.2): P(X = s1) = 0.41.
	 */
	public static BayesNet yx() {
		BayesNet net = new BayesNet();
		add(net, "X", add(net, "Y", null, 0.3, 0.7), 0.1, 0.9, 0.8, 0.2);
		return net;
	}

	/**
	 * Y -> A, B with P(Y) = (0.8, 0.2), P(A = s1 | Y) = (0.2, 0.8) and P(B = s1 | Y) = (0.25,
	 * 0.5): A tells more of Y than B.
	 */
	public static BayesNet yab() {
		BayesNet net = new BayesNet();
		Variable y = add(net, "Y", null, 0.8, 0.2);
		add(net, "A", y, 0.8, 0.2, 0.2, 0.8);
		add(net, "B", y, 0.75, 0.25, 0.5, 0.5);
		return net;
	}

	/**
	 * H -> X, Y with P(H) uniform, P(X = s0 | H) = (0.9, 0.2) and P(Y = s0 | H) = (0.8, 0.3). Up
	 * to 0.5, P(H, x, y) is 0.72 vs 0.06 for (s0, s0), 0.18 vs 0.14 for (s0, s1), 0.08 vs 0.24
	 * for (s1, s0) and 0.02 vs 0.56 for (s1, s1): the most probable H is s0, s0, s1, s1.
	 */
	public static BayesNet hxy() {
		BayesNet net = new BayesNet();
		Variable h = add(net, "H", null);
		add(net, "X", h, 0.9, 0.1, 0.2, 0.8);
		add(net, "Y", h, 0.8, 0.2, 0.3, 0.7);
		return net;
	}
}
