package hk.zendeto.cse.lantern.ui;

import static org.junit.Assert.assertEquals;
import hk.zendeto.cse.lantern.Diagram;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;

import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.table.TableModel;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.latlab.model.BayesNet;

/**
 * Building Rules on {@link Diagram#yab()}. For the rule "s1 vs. s0" the score of a state is
 * log2 P(state | s1) / P(state | s0): 2 and -2 for A = s1 and s0, 1 and log2(2/3) = -0.585 for B;
 * the threshold is log2 P(s0) / P(s1) = 2. The table shows each score of s1 less that of s0 (real
 * to one decimal, and integer from the rounded scores), and the threshold less the s0 scores.
 */
public class BuildingRulesDialogTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void scoresAndThresholdOfABinaryModel() throws Exception {
		BayesNet net = Diagram.yab();
		File data = folder.newFile("ab.csv");
		Files.write(data.toPath(), "A,B\ns1,s1\ns1,s0\ns0,s1\ns0,s0\n".getBytes());
		new Diagram(net).model.setDataFilePath(data.getPath());

		BuildingRulesDialog dialog = new BuildingRulesDialog();
		dialog.setNode(net.getNodeByName("Y"));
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

	private static Object field(BuildingRulesDialog dialog, String name) throws Exception {
		Field field = BuildingRulesDialog.class.getDeclaredField(name);
		field.setAccessible(true);
		return field.get(dialog);
	}

	private static String text(BuildingRulesDialog dialog, String name) throws Exception {
		return ((JTextField) field(dialog, name)).getText();
	}
}
