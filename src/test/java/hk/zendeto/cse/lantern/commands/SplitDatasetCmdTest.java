/*
 * Drives SplitDatasetCmd on Diagram.hxy() with H selected, putting a stubbed SplitDataDialog and
 * the model into its private fields by reflection. The first test splits four weighted cases over
 * X and Y and reads back the saved file. The second test loads a CSV without Y through the
 * dialog's browse listener and expects the command to refuse it.
 */
package hk.zendeto.cse.lantern.commands;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import hk.zendeto.cse.lantern.Diagram;
import hk.zendeto.cse.lantern.ui.ParameterLearningAndEvaluationTest;
import hk.zendeto.cse.lantern.ui.SplitDataDialog;

import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileInputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collection;

import javax.swing.JTextField;
import javax.swing.filechooser.FileFilter;

import org.junit.Test;
import org.latlab.model.BayesNet;
import org.latlab.util.DataSet;
import org.latlab.util.Variable;

public class SplitDatasetCmdTest {
	/**
	 * Splitting {@link Diagram#hxy()} on the dialog's first state of H keeps the cases (s1, s0)
	 * and (s1, s1), with their weights, in the file saved.
	 */
	@Test
	public void keepsTheCasesWhoseArgmaxIsNotTheChosenState() throws Exception {
		Diagram diagram = new Diagram(Diagram.hxy());
		BayesNet net = diagram.net;
		diagram.editor.getSelectionManager().addToSelection(diagram.fig("H"));

		final DataSet data = new DataSet(new Variable[] { net.getNodeByName("X").getVariable(),
				net.getNodeByName("Y").getVariable() });
		// Cases (0,0), (0,1), (1,0) and (1,1) get weights 1 to 4; for example i = 2 gives states
		// (1, 0) with weight 3.
		for (int i = 0; i < 4; i++) {
			data.addDataCase(new int[] { i / 2, i % 2 }, i + 1);
		}
		// Only the path is wanted, so the file is deleted and the command must create it.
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
		// The split is computed first, and the file is read only after done(true).
		assertTrue(cmd.doInBackground());
		cmd.done(true);

		DataSet split = new DataSet(new FileInputStream(out));
		out.delete();
		StringBuilder cases = new StringBuilder();
		for (DataSet.DataCase datum : split.getData()) {
			cases.append(Arrays.toString(datum.getStates())).append(datum.getWeight());
		}
		// Only the two cases with X in state 1 remain, with weights 3.0 and 4.0.
		assertEquals("[1, 0]3.0[1, 1]4.0", cases.toString());
	}

	/**
	 * A data file without the leaf Y is refused and leaves the dialog without data, so the command
	 * stops instead of splitting it.
	 */
	@Test
	public void doesNotSplitARefusedDataFile() throws Exception {
		Diagram diagram = new Diagram(Diagram.hxy());
		diagram.editor.getSelectionManager().addToSelection(diagram.fig("H"));
		final File file = File.createTempFile("data", ".csv");
		file.deleteOnExit();
		// The file has one column, X, and two rows, so Y is missing.
		Files.write(file.toPath(), "X\ns0\ns1\n".getBytes());
		SplitDataDialog dialog = new SplitDataDialog(null) {
			protected String askForFile(String original, boolean save,
					Collection<FileFilter> filters) {
				return file.getPath();
			}
		};
		dialog.setVariable();
		// The browse listener is private, so reflection fetches it and the shared helper fires it.
		Method browse = SplitDataDialog.class.getDeclaredMethod("createBrowseActionListener",
				JTextField.class, boolean.class, Collection.class);
		browse.setAccessible(true);
		ParameterLearningAndEvaluationTest.browse((ActionListener) browse.invoke(dialog,
				new JTextField(), false, null));

		SplitDatasetCmd cmd = new SplitDatasetCmd();
		set(cmd, "dialog", dialog);
		set(cmd, "model", diagram.net);
		try {
			cmd.doInBackground();
			fail();
		} catch (UnsupportedOperationException e) {
		}
	}

	/**
	 * getDeclaredField searches only the object's own class, so the field must be declared there
	 * and not inherited.
	 */
	private static void set(Object object, String name, Object value) throws Exception {
		Field field = object.getClass().getDeclaredField(name);
		field.setAccessible(true);
		field.set(object, value);
	}
}
