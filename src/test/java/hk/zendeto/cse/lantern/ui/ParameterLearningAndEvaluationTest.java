package hk.zendeto.cse.lantern.ui;

import static org.junit.Assert.assertEquals;
import hk.zendeto.cse.lantern.Diagram;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;

import javax.swing.JTextField;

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
	 * EM fits P(X = s1) = 3/4 in the network on the diagram (it was 0.41).
	 */
	@Test
	public void emFitsTheNetworkToTheData() throws Exception {
		Diagram diagram = diagram();
		EmDialog dialog = new EmDialog() {
			public void create() {
				createContent();
			}
		};
		Method runEM = EmDialog.class.getDeclaredMethod("runEM");
		runEM.setAccessible(true);
		runEM.invoke(dialog);
		assertEquals(0.75, diagram.model.getCtp().computeBelief(
				diagram.net.getNodeByName("X").getVariable()).getCells()[1], 1e-9);
	}

	/**
	 * With 3 free parameters, BIC = 3 ln 0.41 + ln 0.59 - 3/2 ln 4 = -5.28.
	 */
	@Test
	public void showsTheBicOfTheNetwork() throws Exception {
		diagram();
		EvaluateModelDialog dialog = new EvaluateModelDialog() {
			public void create() {
				createContent();
			}
		};
		Field score = EvaluateModelDialog.class.getDeclaredField("scoreField");
		score.setAccessible(true);
		assertEquals("-5.28", ((JTextField) score.get(dialog)).getText());
	}
}
