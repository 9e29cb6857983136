package hk.zendeto.cse.lantern.commands;

import hk.zendeto.cse.lantern.Editor;
import hk.zendeto.cse.lantern.model.BayesNetGraphModel;

import java.util.Arrays;

import org.latlab.model.BayesNet;
import org.latlab.model.BeliefNode;
import org.latlab.util.Variable;
import org.tigris.gef.base.Globals;
import org.tigris.gef.base.Layer;
import org.tigris.gef.presentation.Fig;

/**
 * A diagram of the tree R -> (A -> a1, a2), (B -> b1) in a new current editor.
 */
class SmallTree {
	final BayesNetGraphModel model = new BayesNetGraphModel();
	final Editor editor = new Editor(null, model);
	final BayesNet net = new BayesNet();

	SmallTree() {
		Globals.curEditor(editor);
		BeliefNode r = node("R");
		BeliefNode a = node("A");
		BeliefNode b = node("B");
		net.addEdge(a, r);
		net.addEdge(b, r);
		net.addEdge(node("a1"), a);
		net.addEdge(node("a2"), a);
		net.addEdge(node("b1"), b);
		model.load(net);
	}

	BeliefNode node(String name) {
		return net.addNode(new Variable(name, Arrays.asList("s0", "s1")));
	}

	Layer layer() {
		return editor.getLayerManager().getActiveLayer();
	}

	Fig fig(String name) {
		return layer().presentationFor(net.getNode(name));
	}
}
