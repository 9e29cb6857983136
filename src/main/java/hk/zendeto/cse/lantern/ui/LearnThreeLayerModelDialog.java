package hk.zendeto.cse.lantern.ui;

import hk.zendeto.cse.lantern.Editor;
import hk.zendeto.cse.lantern.util.DataSetLoader;
import hk.zendeto.cse.lantern.util.FileChooserHelper;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import org.latlab.util.DataSet;
import org.tigris.gef.base.Globals;
import org.tigris.gef.util.Localizer;

/**
 * Asks for the settings of joint clustering: the data file (the one of the current model at
 * first), the output directory, which is emptied before the models are written into it, and the
 * EM parameters.
 */
public class LearnThreeLayerModelDialog extends InputOptionDialog {

	private static final int DEFAULT_MaxSteps = 100;
	private static final int DEFAULT_NumRestarts = 20;

	private JTextField _dataTextField;
	private JTextField _outputTextField;
	private JTextField _maxStepsTextField;
	private JTextField _numRestartsTextField;

	private DataSet _data;
	private String _dataPath;

	public LearnThreeLayerModelDialog() {
		super(Localizer.localize("GefBase", "LearnThreeLayerModel"));
	}

	protected Component createContent() {
		JPanel content = new JPanel(new BorderLayout());
		content.add(createFilePanel(), BorderLayout.NORTH);
		content.add(createParameterPanel(), BorderLayout.CENTER);
		return content;
	}

	private JPanel createFilePanel() {
		JPanel panel = new JPanel(new GridBagLayout());
		panel.setBorder(BorderFactory.createTitledBorder(Localizer.localize(
				"GefBase", "Data")));

		GridBagConstraints c = new GridBagConstraints();
		c.anchor = GridBagConstraints.LINE_START;
		c.insets = UILayout.insets();

		String dataPath = ((Editor) Globals.curEditor()).getGraphModel()
				.getDataFilePath();
		_dataTextField = new JTextField(dataPath,
				UILayout.FILENAME_TEXTFIELD_WIDTH);
		_outputTextField = new JTextField(defaultOutputDirectory(dataPath,
				"JointClustering"), UILayout.FILENAME_TEXTFIELD_WIDTH);

		addFileRow(panel, c, 0, Localizer.localize("GefBase", "File"),
				_dataTextField,
				createBrowseActionListener(_dataTextField, false, null));
		addFileRow(panel, c, 1, Localizer.localize("GefBase", "OutputPath"),
				_outputTextField, createDirectoryActionListener(this, _outputTextField));
		return panel;
	}

	private JPanel createParameterPanel() {
		_maxStepsTextField = new JTextField(
				Integer.toString(DEFAULT_MaxSteps), 12);
		_numRestartsTextField = new JTextField(
				Integer.toString(DEFAULT_NumRestarts), 12);
		JPanel panel = createGridPanel(new String[] {
				Localizer.localize("GefBase", "maxSteps") + ": ",
				Localizer.localize("GefBase", "numRestarts") + ": " },
				new JTextField[] { _maxStepsTextField, _numRestartsTextField });
		panel.setBorder(BorderFactory.createTitledBorder(Localizer.localize(
				"GefBase", "EMParameters")));
		return panel;
	}

	/**
	 * Adds a label, a text field and a Browse button on the given row.
	 */
	public static void addFileRow(JPanel panel, GridBagConstraints c, int row,
			String text, JTextField field, ActionListener browseListener) {
		c.gridy = row;
		c.gridx = 0;
		JLabel label = new JLabel(text.trim() + ": ");
		label.setLabelFor(field);
		panel.add(label, c);

		c.gridx = 1;
		panel.add(field, c);

		c.gridx = 2;
		JButton browse = new JButton(Localizer.localize("GefBase", "Browse")
				+ "...");
		browse.addActionListener(browseListener);
		panel.add(browse, c);
	}

	/**
	 * A directory beside the data file (or in the working directory when there is no data file).
	 */
	public static String defaultOutputDirectory(String dataPath, String name) {
		File parent = dataPath == null ? null : new File(dataPath)
				.getAbsoluteFile().getParentFile();
		if (parent == null) {
			parent = new File(System.getProperty("user.dir"));
		}
		return new File(parent, name).getPath();
	}

	/**
	 * A Browse button listener that asks for a directory and puts its path in the field.
	 */
	public static ActionListener createDirectoryActionListener(
			final OptionDialog owner, final JTextField field) {
		return new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				JFileChooser chooser = new JFileChooser();
				chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
				String directory = FileChooserHelper.askForFile(
						owner.getParentComponent(), chooser, field.getText(), true);
				if (directory != null) {
					field.setText(directory);
				}
			}
		};
	}

	public String getOutputDirectory() {
		return _outputTextField.getText();
	}

	/**
	 * The data of the chosen file, or null if no file is given. The file is read once; it becomes
	 * the data file of the current model.
	 * 
	 * @throws IOException
	 *             if the file can't be read or is not data
	 */
	public DataSet getData() throws IOException {
		String path = _dataTextField.getText().trim();
		if (path.length() == 0) {
			return null;
		}
		if (_data == null || !path.equals(_dataPath)) {
			_data = new DataSet(DataSetLoader.convert(path));
			_dataPath = path;
			((Editor) Globals.curEditor()).getGraphModel().setDataFilePath(path);
		}
		return _data;
	}

	public String getMaxStepsText() {
		return _maxStepsTextField.getText();
	}

	public String getNumRestartsText() {
		return _numRestartsTextField.getText();
	}
}
