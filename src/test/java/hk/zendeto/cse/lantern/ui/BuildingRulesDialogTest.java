package hk.zendeto.cse.lantern.ui;

import static org.junit.Assert.assertEquals;

import hk.zendeto.cse.lantern.Editor;
import hk.zendeto.cse.lantern.model.BayesNetGraphModel;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.Arrays;

import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.table.TableModel;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.latlab.model.BayesNet;
import org.latlab.model.BeliefNode;
import org.latlab.util.Function;
import org.latlab.util.Variable;
import org.tigris.gef.base.Globals;

/**
 * Building Rules on Y -> A, B with P(Y) = (0.8, 0.2), P(A = 1 | Y) = (0.2, 0.8) and P(B = 1 | Y)
 * = (0.25, 0.5). For the rule "s1 vs. s0" the score of a state is log2 P(state | s1) / P(state |
 * s0): A = 1 gives 2, A = 0 gives -2, B = 1 gives 1, B = 0 gives log2(2/3) = -0.585; the
 * threshold is log2 P(s0) / P(s1) = 2. The table shows each score of state 1 less that of state
 * 0 (real to one decimal, and integer from the rounded scores), and the threshold less the state-0
 * scores.
 */
public class BuildingRulesDialogTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void scoresAndThresholdOfABinaryModel() throws Exception {
		Variable y = new Variable("Y", Arrays.asList("s0", "s1"));
		BayesNet net = new BayesNet();
		BeliefNode yNode = net.addNode(y);
		System.arraycopy(new double[] { 0.8, 0.2 }, 0, yNode.getCpt().getCells(), 0, 2);
		leaf(net, yNode, "A", new double[] { 0.8, 0.2, 0.2, 0.8 });
		leaf(net, yNode, "B", new double[] { 0.75, 0.25, 0.5, 0.5 });

		File data = folder.newFile("ab.csv");
		FileOutputStream output = new FileOutputStream(data);
		output.write("A,B\n1,1\n1,0\n0,1\n0,0\n".getBytes("UTF-8"));
		output.close();

		BayesNetGraphModel model = new BayesNetGraphModel();
		Globals.curEditor(new Editor(null, model));
		model.load(net);
		model.setDataFilePath(data.getPath());

		BuildingRulesDialog dialog = new BuildingRulesDialog();
		dialog.setNode(yNode);
		dialog.createContent();

		// rows by mutual information with Y: A first
		TableModel table = ((JTable) field(dialog, "_ruleTable")).getModel();
		assertEquals(2, table.getRowCount());
		assertEquals("A", table.getValueAt(0, 1));
		assertEquals("4", table.getValueAt(0, 2)); // 2 - (-2)
		assertEquals("4", table.getValueAt(0, 3));
		assertEquals("B", table.getValueAt(1, 1));
		assertEquals("1.6", table.getValueAt(1, 2)); // 1 - (-0.6)
		assertEquals("2", table.getValueAt(1, 3)); // 1 - (-1)
		assertEquals("4.6", text(dialog, "_thresholdValueTextField_double")); // 2 + 2 + 0.6
		assertEquals("5", text(dialog, "_thresholdValueTextField_int")); // 2 + 2 + 1
		// the rules agree with the posterior argmax on every case
		assertEquals("1", text(dialog, "_accuracyTextField_double"));
		assertEquals("1", text(dialog, "_accuracyTextField_int"));
	}

	private static void leaf(BayesNet net, BeliefNode parent, String name, double[] cells) {
		Variable variable = new Variable(name, Arrays.asList("0", "1"));
		BeliefNode node = net.addNode(variable);
		net.addEdge(node, parent);
		Function cpt = Function.createFunction(Arrays.asList(parent.getVariable(), variable));
		System.arraycopy(cells, 0, cpt.getCells(), 0, 4);
		node.setCpt(cpt);
	}

	private static Object field(BuildingRulesDialog dialog, String name) throws Exception {
		Field field = BuildingRulesDialog.class.getDeclaredField(name);
		field.setAccessible(true);
		return field.get(dialog);
	}

	private static String text(BuildingRulesDialog dialog, String name) throws Exception {
		return ((JTextField) field(dialog, name)).getText();
	}
}
