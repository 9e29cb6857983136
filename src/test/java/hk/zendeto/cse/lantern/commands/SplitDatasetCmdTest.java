package hk.zendeto.cse.lantern.commands;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import hk.zendeto.cse.lantern.Editor;
import hk.zendeto.cse.lantern.model.BayesNetGraphModel;
import hk.zendeto.cse.lantern.ui.SplitDataDialog;

import java.io.File;
import java.io.FileInputStream;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Collection;

import javax.swing.filechooser.FileFilter;

import org.junit.Test;
import org.latlab.model.BayesNet;
import org.latlab.model.BeliefNode;
import org.latlab.util.DataSet;
import org.latlab.util.Function;
import org.latlab.util.Variable;
import org.tigris.gef.base.Globals;

public class SplitDatasetCmdTest {
	/**
	 * H -> X, Y with P(H) = (0.5, 0.5), P(X = 0 | H) = (0.9, 0.2), P(Y = 0 | H) = (0.8, 0.3): the
	 * argmax of H is h0 for the cases (0,0) and (0,1), h1 for (1,0) and (1,1). Splitting on the
	 * dialog's first state h0 keeps the last two, with their weights, in the file saved.
	 */
	@Test
	public void keepsTheCasesWhoseArgmaxIsNotTheChosenState() throws Exception {
		Variable h = new Variable("H", Arrays.asList("h0", "h1"));
		final Variable x = new Variable("X", Arrays.asList("0", "1"));
		final Variable y = new Variable("Y", Arrays.asList("0", "1"));
		BayesNet net = new BayesNet();
		BeliefNode hNode = net.addNode(h);
		net.addEdge(net.addNode(x), hNode);
		net.addEdge(net.addNode(y), hNode);
		setCpt(net, x, h, 0.9, 0.2);
		setCpt(net, y, h, 0.8, 0.3);
		BayesNetGraphModel model = new BayesNetGraphModel();
		Editor editor = new Editor(null, model);
		Globals.curEditor(editor);
		model.load(net);
		editor.getSelectionManager().addToSelection(
				editor.getLayerManager().getActiveLayer().presentationFor(hNode));

		final DataSet data = new DataSet(new Variable[] { x, y });
		for (int i = 0; i < 4; i++) {
			data.addDataCase(new int[] { i / 2, i % 2 }, i + 1);
		}
		final File out = File.createTempFile("split", ".txt");
		out.delete();
		SplitDataDialog dialog = new SplitDataDialog(null) {
			public DataSet getDataSet() {
				return data;
			}

			protected String askForFile(String original, boolean save,
					Collection<FileFilter> filters) {
				return out.getPath();
			}
		};
		dialog.setVariable();

		SplitDatasetCmd cmd = new SplitDatasetCmd();
		set(cmd, "dialog", dialog);
		set(cmd, "model", net);
		assertTrue(cmd.doInBackground());
		cmd.done(true);

		DataSet split = new DataSet(new FileInputStream(out));
		out.delete();
		StringBuilder cases = new StringBuilder();
		for (DataSet.DataCase datum : split.getData()) {
			cases.append(Arrays.toString(datum.getStates())).append(datum.getWeight());
		}
		assertEquals("[1, 0]3.0[1, 1]4.0", cases.toString());
	}

	private static void set(Object object, String name, Object value) throws Exception {
		Field field = object.getClass().getDeclaredField(name);
		field.setAccessible(true);
		field.set(object, value);
	}

	private static void setCpt(BayesNet net, Variable child, Variable parent, double p0, double p1) {
		Function cpt = Function.createFunction(Arrays.asList(parent, child));
		System.arraycopy(new double[] { p0, 1 - p0, p1, 1 - p1 }, 0, cpt.getCells(), 0, 4);
		net.getNode(child).setCpt(cpt);
	}
}
