package hk.zendeto.cse.lantern.ui;

import static org.junit.Assert.assertEquals;
import hk.zendeto.cse.lantern.Diagram;

import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.Collection;

import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JTextField;
import javax.swing.Timer;
import javax.swing.filechooser.FileFilter;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Learn Parameters and Model Evaluation on {@link Diagram#yx()}, whose data file has three cases
 * of X = s1 and one of s0, with the dialogs their commands open (built without a window).
 */
public class ParameterLearningAndEvaluationTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private Diagram diagram() throws Exception {
		Diagram diagram = new Diagram(Diagram.yx());
		File file = folder.newFile("x.csv");
		Files.write(file.toPath(), "X\ns1\ns0\ns1\ns1\n".getBytes());
		diagram.model.setDataFilePath(file.getPath());
		return diagram;
	}

	/**
	 * Runs a Browse listener, closing the error dialog that a refused file brings up.
	 */
	public static void browse(ActionListener browse) {
		Timer closer = new Timer(100, new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				for (Window window : Window.getWindows()) {
					if (window.isShowing() && window instanceof JDialog) {
						window.dispose();
					}
				}
			}
		});
		closer.start();
		try {
			browse.actionPerformed(null);
		} finally {
			closer.stop();
		}
	}

	private String fileWithoutX() throws Exception {
		File file = folder.newFile("z.csv");
		Files.write(file.toPath(), "Z\ns0\ns1\n".getBytes());
		return file.getPath();
	}

	/**
	 * A file without X is refused, and EM still fits the network to the data accepted before:
	 * P(X = s1) = 3/4 (it was 0.41).
	 */
	@Test
	public void emKeepsTheAcceptedDataWhenAFileIsRefused() throws Exception {
		Diagram diagram = diagram();
		final String refused = fileWithoutX();
		EmDialog dialog = new EmDialog() {
			public void create() {
				createContent();
			}

			protected String askForFile(String original, boolean save,
					Collection<FileFilter> filters) {
				return refused;
			}
		};
		browse(dialog.createBrowseActionListener(new JTextField(), false, null));
		Method runEM = EmDialog.class.getDeclaredMethod("runEM");
		runEM.setAccessible(true);
		runEM.invoke(dialog);
		assertEquals(0.75, diagram.model.getCtp().computeBelief(
				diagram.net.getNodeByName("X").getVariable()).getCells()[1], 1e-9);
	}

	/**
	 * A file without X is refused, and the score is still that of the data accepted before: with
	 * 3 free parameters, BIC = 3 ln 0.41 + ln 0.59 - 3/2 ln 4 = -5.28.
	 */
	@Test
	public void scoresTheAcceptedDataWhenAFileIsRefused() throws Exception {
		diagram();
		final String refused = fileWithoutX();
		EvaluateModelDialog dialog = new EvaluateModelDialog() {
			public void create() {
				createContent();
			}

			protected String askForFile(String original, boolean save,
					Collection<FileFilter> filters) {
				return refused;
			}
		};
		browse(dialog.createBrowseActionListener(new JTextField(), false, null));
		Field box = EvaluateModelDialog.class.getDeclaredField("scoreTypeBox");
		box.setAccessible(true);
		((JComboBox) box.get(dialog)).setSelectedItem("BIC");
		Field score = EvaluateModelDialog.class.getDeclaredField("scoreField");
		score.setAccessible(true);
		assertEquals("-5.28", ((JTextField) score.get(dialog)).getText());
	}
}
