package hk.zendeto.cse.lantern.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import hk.zendeto.cse.lantern.Diagram;

import java.awt.AWTEvent;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.AWTEventListener;
import java.awt.event.WindowEvent;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.filechooser.FileFilter;
import javax.swing.table.TableModel;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.latlab.model.BayesNet;
import org.latlab.util.Function;
import org.latlab.util.Variable;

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

	/**
	 * Y -> B, A with P(Y) uniform, P(B = s1 | Y) = (0.1, 0.9) and four states of A with P(A | Y)
	 * = (0.4, 0.3, 0.2, 0.1) and the reverse. For A the scores are log2 0.25 = -2, log2(2/3) =
	 * -0.585, 0.585 and 2, shown less that of s0; B, with more MI, comes first with -3.17 and
	 * 3.17.
	 */
	@Test
	public void aManifestOfFourStatesShowsEachScoreInItsColumn() throws Exception {
		BayesNet net = new BayesNet();
		Variable y = Diagram.add(net, "Y", null, 0.5, 0.5);
		Diagram.add(net, "B", y, 0.9, 0.1, 0.1, 0.9);
		Variable a = new Variable("A", Arrays.asList("s0", "s1", "s2", "s3"));
		net.addNode(a);
		net.addEdge(net.getNode(a), net.getNode(y));
		Function cpt = Function.createFunction(Arrays.asList(y, a));
		System.arraycopy(new double[] { 0.4, 0.3, 0.2, 0.1, 0.1, 0.2, 0.3, 0.4 }, 0,
				cpt.getCells(), 0, 8);
		net.getNode(a).setCpt(cpt);
		File data = folder.newFile("ab.csv");
		Files.write(data.toPath(), "A,B\ns0,s0\ns1,s1\ns2,s0\ns3,s1\n".getBytes());
		new Diagram(net).model.setDataFilePath(data.getPath());

		BuildingRulesDialog dialog = new BuildingRulesDialog();
		dialog.setNode(net.getNodeByName("Y"));
		dialog.createContent();

		// three decimal columns, then three integer ones; JTable takes each column's class
		// from row 0, so B's missing states are empty, not null
		TableModel table = ((JTable) field(dialog, "_ruleTable")).getModel();
		assertEquals(Arrays.asList("B", "6.4", "", "", "6", "", ""), row(table, 0));
		assertEquals(Arrays.asList("A", "1.4", "2.6", "4", "1", "3", "4"), row(table, 1));
	}

	/**
	 * On {@link Diagram#hxy()} the integer rule takes the case (X, Y) = (s0, s1) for s1 (-2 + 2
	 * reaches the threshold 0), though H = s0 is more probable; it is right on the other cases.
	 */
	@Test
	public void aSecondDataFileIsEvaluatedOnItsOwnCases() throws Exception {
		BayesNet net = Diagram.hxy();
		File first = folder.newFile("first.csv");
		Files.write(first.toPath(), "X,Y\ns0,s0\ns0,s1\ns1,s0\ns1,s1\n".getBytes());
		final File second = folder.newFile("second.csv");
		Files.write(second.toPath(), "X,Y\ns0,s0\ns1,s1\n".getBytes());
		new Diagram(net).model.setDataFilePath(first.getPath());

		// Browse... picks the second file
		BuildingRulesDialog dialog = new BuildingRulesDialog() {
			@Override
			protected String askForFile(String original, boolean save,
					Collection<FileFilter> filters) {
				return second.getPath();
			}
		};
		dialog.setNode(net.getNodeByName("H"));
		dialog.createContent();
		assertEquals("0.75", text(dialog, "_accuracyTextField_int"));

		JTextField file = (JTextField) field(dialog, "_dataTextField");
		dialog.createBrowseActionListener(file, false, null).actionPerformed(null);
		assertEquals("1", text(dialog, "_accuracyTextField_int"));
	}

	/**
	 * A three-state latent, so that "y0 vs. ~y0" enables the Information button, with enough
	 * manifests that the analysis is still running when its progress dialog opens.
	 */
	@Test
	public void cancellingTheAuxiliaryAnalysisShowsNothing() throws Exception {
		BayesNet net = new BayesNet();
		Variable y = new Variable("Y", Arrays.asList("y0", "y1", "y2"));
		net.addNode(y);
		String header = "", row = "", other = "";
		for (int i = 0; i < 40; i++) {
			Diagram.add(net, "X" + i, y, 0.9, 0.1, 0.5, 0.5, 0.2, 0.8);
			header += (i > 0 ? "," : "") + "X" + i;
			row += (i > 0 ? "," : "") + "s" + (i % 2);
			other += (i > 0 ? "," : "") + "s" + (1 - i % 2);
		}
		File data = folder.newFile("x.csv");
		Files.write(data.toPath(), (header + "\n" + row + "\n" + other + "\n").getBytes());
		new Diagram(net).model.setDataFilePath(data.getPath());

		BuildingRulesDialog dialog = new BuildingRulesDialog();
		dialog.setNode(net.getNodeByName("Y"));
		dialog.createContent();
		((JComboBox<?>) field(dialog, "_TypeBox")).setSelectedIndex(0);

		// the user closes each window as soon as it opens, cancelling the analysis
		AWTEventListener close = new AWTEventListener() {
			public void eventDispatched(AWTEvent event) {
				if (event.getID() == WindowEvent.WINDOW_OPENED) {
					((Window) event.getSource()).dispose();
				}
			}
		};
		Toolkit.getDefaultToolkit().addAWTEventListener(close, AWTEvent.WINDOW_EVENT_MASK);
		try {
			((JButton) field(dialog, "_infoButton")).doClick();
		} finally {
			Toolkit.getDefaultToolkit().removeAWTEventListener(close);
		}
		assertTrue(((Map<?, ?>) field(dialog, "_dialogAux")).isEmpty());
	}

	private static List<Object> row(TableModel table, int row) {
		List<Object> cells = new ArrayList<Object>();
		for (int column = 1; column < table.getColumnCount(); column++) {
			cells.add(table.getValueAt(row, column));
		}
		return cells;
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
