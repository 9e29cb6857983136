package hk.zendeto.cse.lantern.ui;

import hk.zendeto.cse.lantern.Editor;
import hk.zendeto.cse.lantern.util.DataSetLoader;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.io.InputStream;

import javax.swing.BorderFactory;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JTextField;

import org.tigris.gef.base.Globals;
import org.tigris.gef.util.Localizer;

/**
 * Asks for the settings of adding edges to the current model: the data file (the one of the
 * model at first), the search front width (the number of candidate edges evaluated in each step)
 * and the output directory, which is emptied before the models are written into it.
 */
public class LtmEaSettingDialog extends InputOptionDialog {

	private static final int DEFAULT_Evaluation = 10;

	private final JFrame _parent;

	private JTextField _dataTextField;
	private JTextField _evaluationTextField;
	private JTextField _outputTextField;

	/**
	 * @param parent
	 *            the owner of the dialog, or null for the active window
	 */
	public LtmEaSettingDialog(JFrame parent) {
		super(Localizer.localize("GefBase", "AddEdge"));
		_parent = parent;
	}

	@Override
	protected Component getParentComponent() {
		return _parent != null ? _parent : super.getParentComponent();
	}

	protected Component createContent() {
		String dataPath = ((Editor) Globals.curEditor()).getGraphModel()
				.getDataFilePath();
		_dataTextField = new JTextField(dataPath,
				UILayout.FILENAME_TEXTFIELD_WIDTH);
		_outputTextField = new JTextField(
				LearnThreeLayerModelDialog.defaultOutputDirectory(dataPath,
						"AddEdge"), UILayout.FILENAME_TEXTFIELD_WIDTH);
		_evaluationTextField = new JTextField(
				Integer.toString(DEFAULT_Evaluation), 12);

		JPanel files = new JPanel(new GridBagLayout());
		files.setBorder(BorderFactory.createTitledBorder(Localizer.localize(
				"GefBase", "Data")));
		GridBagConstraints c = new GridBagConstraints();
		c.anchor = GridBagConstraints.LINE_START;
		c.insets = UILayout.insets();
		LearnThreeLayerModelDialog.addFileRow(files, c, 0,
				Localizer.localize("GefBase", "File"), _dataTextField,
				createBrowseActionListener(_dataTextField, false, null));
		LearnThreeLayerModelDialog.addFileRow(files, c, 1,
				Localizer.localize("GefBase", "OutputPath"), _outputTextField,
				LearnThreeLayerModelDialog.createDirectoryActionListener(this,
						_outputTextField));

		JPanel parameters = createGridPanel(
				new String[] { Localizer.localize("GefBase", "Evaluation")
						+ ": " }, new JTextField[] { _evaluationTextField });
		parameters.setBorder(BorderFactory.createTitledBorder(Localizer
				.localize("GefBase", "Parameters")));

		JPanel content = new JPanel(new BorderLayout());
		content.add(files, BorderLayout.NORTH);
		content.add(parameters, BorderLayout.CENTER);
		return content;
	}

	/**
	 * The data of the chosen file, converted for reading as a DataSet; the file becomes the data
	 * file of the current model.
	 */
	public InputStream getDataStream() throws Exception {
		String path = _dataTextField.getText().trim();
		InputStream stream = DataSetLoader.convert(path);
		((Editor) Globals.curEditor()).getGraphModel().setDataFilePath(path);
		return stream;
	}

	/**
	 * The search front width.
	 * 
	 * @throws NumberFormatException
	 *             if the text is not an integer
	 */
	public int getEvaluationParameter() {
		return Integer.parseInt(_evaluationTextField.getText().trim());
	}

	public String getOutputDirectory() {
		return _outputTextField.getText();
	}
}
