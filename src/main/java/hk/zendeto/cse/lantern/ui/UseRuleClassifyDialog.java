package hk.zendeto.cse.lantern.ui;

import com.csvreader.CsvReader;

import hk.zendeto.cse.lantern.Editor;
import hk.zendeto.cse.lantern.util.DataSetLoader;
import hk.zendeto.cse.lantern.util.FileChooserHelper;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;
import javax.swing.filechooser.FileFilter;
import javax.swing.table.DefaultTableModel;

import org.tigris.gef.base.Globals;
import org.tigris.gef.util.Localizer;

/**
 * Dialog for classifying a data file with a rule file. The user picks a CSV data file, a
 * two-column CSV rule file and an output directory, and the dialog shows the column titles, the
 * row and column counts, and the rule name and threshold.
 */
public class UseRuleClassifyDialog extends InputOptionDialog {

	private JTextField _dataTextField;
	private JTextField _outputPathTextField;

	// input rule file path
	private JTextField _ruleTextField;

	private JTextField _NumberOfRow;
	private JTextField _NumberOfCol;
	private JTextField _NameOfRule;
	private JTextField _ValueOfRuleThreshold;
	private JTextField _WesMedicineEnd = new JTextField();
	private JScrollPane _dataScrollPane = null;
	private JScrollPane _ruleScrollPane = null;
	// Columns of the Excel File
	public int _ColumnsOfFile;
	// Titles of the columns of the data file
	public Vector<String> _EachColumnTitle = new Vector<String>();

	public Vector<String> _EachColumnTitleRule = new Vector<String>();

	// Filter for the file input
	final String[][] fileFilterNames = { { ".xls", "MS-Excel 2003 文件(*.xls)" } };
	// Default output path
	public String _path;

	// height and width of the screen
	private int _h, _w;
	// row and column number
	private int _rowNum, _colNum;
	/**
	 * Rule name and threshold come from the first record of the rule file and are shown by
	 * setDefaultParameterRule.
	 */
	private String _threshold, _ruleName;

	public ArrayList<String[]> _csvRule = new ArrayList<String[]>();

	String[] _syndromName;

	/**
	 * Constructor
	 */
	public UseRuleClassifyDialog(JFrame parent) {
		super(Localizer.localize("GefBase", "UseRuleClassify"));

		// get heigh and width of the Screen
		Toolkit tk = Toolkit.getDefaultToolkit();
		// Screen size is read once here, and every panel and field size is a fraction of it. For
		// example, a 1920x1080 screen gives a content area of 864x648 and text fields of 76
		// columns.
		_h = tk.getScreenSize().height;
		_w = tk.getScreenSize().width;
	}

	/**
	 * This method creates the content of this dialog. It is composed of the data, parameter and output panels.
	 * 
	 * @see InputOptionDialog#createContent()
	 */

	protected Component createContent() {
		// The panels are stacked top to bottom in the order they are added: files, then details,
		// then output.
		JPanel content = new JPanel();
		content.setLayout(new BoxLayout(content, BoxLayout.PAGE_AXIS));
		content.setPreferredSize(new Dimension((int) (0.45 * _w), (int) (0.6 * _h)));

		JPanel panel = createDataPanel();
		panel.setAlignmentX(Component.LEFT_ALIGNMENT);
		content.add(panel);

		panel = createParameterPanel();
		panel.setAlignmentX(Component.LEFT_ALIGNMENT);
		content.add(panel);

		panel = createOutputPanel();
		panel.setAlignmentX(Component.LEFT_ALIGNMENT);
		content.add(panel);

		return content;

	}

	/**
	 * Create the panel to input the data file and the rule file.
	 * 
	 * @return The JPanel which contains all the components for the user to input the files.
	 */
	private JPanel createDataPanel() {
		JPanel upPanel = new JPanel();
		upPanel.setLayout(new BoxLayout(upPanel, BoxLayout.Y_AXIS));

		// Create a panel for inputting the file.
		JPanel panel = new JPanel(new GridBagLayout());
		panel.setBorder(BorderFactory.createTitledBorder(Localizer.localize("GefBase", "InputFiles")));

		// Label and text to add the input file path.
		GridBagConstraints c = new GridBagConstraints();
		c.anchor = GridBagConstraints.LINE_START;
		c.insets = UILayout.insets();
		c.gridx = 0;
		c.gridy = 0;
		JLabel label = new JLabel(Localizer.localize("GefBase", "Data") + " : ");
		panel.add(label, c);
		c.gridx = 1;
		_dataTextField = new JTextField((int) (0.04 * _w));
		_dataTextField.setEditable(false);
		label.setLabelFor(_dataTextField);
		panel.add(_dataTextField, c);
		c.gridx = 2;
		JButton button = new JButton(Localizer.localize("GefBase", "Browse") + "...");
		// Each browse button gets its own listener because data, rule and output files are handled
		// differently after selection.
		button.addActionListener(createBrowseActionListenerData(_dataTextField, false, null));
		panel.add(button, c);

		// Add the label of the rule file path.
		c.gridx = 0;
		c.gridy = 1;
		JLabel label2 = new JLabel(Localizer.localize("GefBase", "Rule") + " : ");
		panel.add(label2, c);
		c.gridx = 1;
		_ruleTextField = new JTextField((int) (0.04 * _w));
		_ruleTextField.setEditable(false);
		label2.setLabelFor(_ruleTextField);
		panel.add(_ruleTextField, c);
		c.gridx = 2;
		JButton button2 = new JButton(Localizer.localize("GefBase", "Browse") + "...");
		button2.addActionListener(createBrowseActionListenerRule(_ruleTextField, true, null));
		panel.add(button2, c);

		return panel;
	}

	/**
	 * Create the action listener for the browse dialog.
	 * 
	 * @param textField
	 *            The input text field for saving the file path.
	 * @param save
	 *            Whether to show the input path dialog or the output path dialog.
	 * @param filters
	 *            A collection of filters for the file dialog.
	 * 
	 */
	protected ActionListener createBrowseActionListenerData(final JTextField textField, final boolean save,
			Collection<FileFilter> filters) {
		return new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				String file = askForFile(textField.getText(), save, filters);
				if (file != null) {
					try {
						// The default output directory is the folder of the chosen data file. If
						// this fails, _path keeps its previous value.
						_path = getDefaultOutputDirectory(file);
					} catch (IOException e1) {
						e1.printStackTrace();
					}
					try {

						// The order matters here. getValueOfDataColumn fills _EachColumnTitle and
						// the counts, setDataScrollPanel reads the titles into the table, and
						// setDefaultParameter shows the counts and _path.
						getValueOfDataColumn(file);
						setDataScrollPanel();
						setDefaultParameter();
						((Editor) Globals.curEditor()).getGraphModel().setDataFilePath(file);
						textField.setText(file);
						// The titles are cleared after the table is built, so the next data file
						// starts from an empty list instead of appending to this one;
						// getValueOfDataColumn also empties it first, in case a load failed.
						_EachColumnTitle.clear();
					} catch (Exception e) {
						ErrorDialog.showException(null, Localizer.localize("GefBase", "Error"),
								new IllegalArgumentException(Localizer.localize("GefBase", "WrongDataFile"), e));
					}
				}
			}
		};

	}

	protected ActionListener createBrowseActionListenerRule(final JTextField textField, final boolean save,
			Collection<FileFilter> filters) {
		return new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				String file = askForFile(textField.getText(), save, filters);
				if (file != null) {
					try {
						_path = getDefaultOutputDirectory(file);
					} catch (IOException e1) {
						e1.printStackTrace();
					}
					try {

						// If the rule file cannot be read or a record does not have two values,
						// this throws, so the earlier rule stays shown and the path is refused.
						getRuleAndSetRuleScrollPanel(file);
						setDefaultParameterRule();

						textField.setText(file);
					} catch (Exception e) {
						ErrorDialog.showException(null, Localizer.localize("GefBase", "Error"),
								new IllegalArgumentException(Localizer.localize("GefBase", "WrongDataFile"), e));
					}
				}
			}
		};
	}

	protected ActionListener createBrowseActionListenerOutput(final JTextField textField, final boolean save,
			Collection<FileFilter> filters) {
		return new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				// The chooser starts from the fixed name "output" rather than the current field
				// text.
				String file = askForFile("output", save, filters);
				if (file != null) {
					try {
						// getReviseOutputDirectory writes the old _path into the field before
						// _path is updated. The line below then overwrites it with the new value.
						_path = getReviseOutputDirectory(file);
					} catch (IOException e1) {
						e1.printStackTrace();
					}
					try {
						_outputPathTextField.setText(_path);
					} catch (Exception e) {
						ErrorDialog.showException(null, Localizer.localize("GefBase", "Error"),
								new IllegalArgumentException(Localizer.localize("GefBase", "WrongDataFile"), e));
					}
				}
			}
		};
	}

	/**
	 * Create the panel for the user to check the details of the data file and the rule file.
	 * 
	 * @return The JPanel which contains the data details and the rule details.
	 */
	private JPanel createParameterPanel() {
		JPanel middlePanel = new JPanel();
		middlePanel.setLayout(new BoxLayout(middlePanel, BoxLayout.X_AXIS));
		JPanel panel = new JPanel();
		panel.setBorder(BorderFactory.createTitledBorder(Localizer.localize("GefBase", "DataDetails")));
		panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));

		// Both scroll panes are created empty here. Loading a file only replaces their viewport,
		// so this panel must exist before any browse action runs.
		_dataScrollPane = new JScrollPane();
		_dataScrollPane.setBorder(BorderFactory.createTitledBorder(Localizer.localize("GefBase", "")));
		_dataScrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
		_dataScrollPane.setPreferredSize(new Dimension((int) (0.21 * _w), (int) (0.35 * _h)));
		panel.add(_dataScrollPane);

		// Add the number of rows and columns to the dialog
		JPanel panelSumofVarious = new JPanel(new GridBagLayout());
		GridBagConstraints c = new GridBagConstraints();
		c.anchor = GridBagConstraints.LINE_START;
		c.insets = UILayout.insets();
		c.gridx = 0;
		c.gridy = 0;
		JLabel label = new JLabel(Localizer.localize("GefBase", "NumberOfRow") + ":");
		panelSumofVarious.add(label, c);
		c.gridx = 1;
		_NumberOfRow = new JTextField(5);
		_NumberOfRow.setEditable(false);
		_NumberOfRow.setBorder(new EmptyBorder(0, 0, 0, 0));
		label.setLabelFor(_NumberOfRow);
		panelSumofVarious.add(_NumberOfRow, c);

		c.gridx = 2;
		panelSumofVarious.add(Box.createHorizontalStrut(20));

		c.gridx = 3;
		JLabel label2 = new JLabel(Localizer.localize("GefBase", "NumberOfCol") + ":");
		panelSumofVarious.add(label2, c);
		c.gridx = 4;
		_NumberOfCol = new JTextField(5);
		_NumberOfCol.setEditable(false);
		_NumberOfCol.setBorder(new EmptyBorder(0, 0, 0, 0));
		label2.setLabelFor(_NumberOfCol);
		panelSumofVarious.add(_NumberOfCol, c);
		panel.add(panelSumofVarious);
		middlePanel.add(panel);

		// Add the value of rule's name and threshold to the dialog
		JPanel panel2 = new JPanel();
		panel2.setBorder(BorderFactory.createTitledBorder(Localizer.localize("GefBase", "RuleDetails")));
		panel2.setLayout(new BoxLayout(panel2, BoxLayout.Y_AXIS));

		_ruleScrollPane = new JScrollPane();
		_ruleScrollPane.setBorder(BorderFactory.createTitledBorder(Localizer.localize("GefBase", "")));
		_ruleScrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
		_ruleScrollPane.setPreferredSize(new Dimension((int) (0.21 * _w), (int) (0.35 * _h)));
		panel2.add(_ruleScrollPane);

		JPanel panelNameAndScore = new JPanel(new GridBagLayout());
		GridBagConstraints c2 = new GridBagConstraints();
		c2.anchor = GridBagConstraints.LINE_START;
		c2.insets = UILayout.insets();
		c2.gridx = 0;
		c2.gridy = 0;
		JLabel label3 = new JLabel(Localizer.localize("GefBase", "RuleName") + ":");
		panelNameAndScore.add(label3, c2);
		c2.gridx = 1;
		_NameOfRule = new JTextField(10);
		_NameOfRule.setEditable(false);
		_NameOfRule.setBorder(new EmptyBorder(0, 0, 0, 0));
		label3.setLabelFor(_NameOfRule);
		panelNameAndScore.add(_NameOfRule, c2);

		c2.gridx = 2;
		panelNameAndScore.add(Box.createHorizontalStrut(20));

		c2.gridx = 3;
		JLabel label4 = new JLabel(Localizer.localize("GefBase", "Threshold") + ":");
		panelNameAndScore.add(label4, c2);
		c2.gridx = 4;
		_ValueOfRuleThreshold = new JTextField(5);

		_ValueOfRuleThreshold.setEditable(false);
		_ValueOfRuleThreshold.setBorder(new EmptyBorder(0, 0, 0, 0));
		label4.setLabelFor(_ValueOfRuleThreshold);
		panelNameAndScore.add(_ValueOfRuleThreshold, c2);
		panel2.add(panelNameAndScore);
		middlePanel.add(Box.createVerticalStrut(10));
		middlePanel.add(panel2);

		return middlePanel;
	}

	/**
	 * Create the panel to set the output file.
	 * 
	 * @return The JPanel which contains all the components for the user to input the parameters.
	 */

	private JPanel createOutputPanel() {
		JPanel panel = new JPanel(new GridBagLayout());
		panel.setBorder(BorderFactory.createTitledBorder(Localizer.localize("GefBase", "Result")));
		GridBagConstraints c = new GridBagConstraints();
		c.anchor = GridBagConstraints.LINE_START;
		c.insets = UILayout.insets();
		c.gridx = 0;
		c.gridy = 0;
		JLabel label2 = new JLabel(Localizer.localize("GefBase", "OutputPath") + " : ");
		panel.add(label2, c);
		c.gridx = 1;
		_outputPathTextField = new JTextField((int) (0.04 * _w));
		_outputPathTextField.setEditable(false);
		label2.setLabelFor(_outputPathTextField);
		panel.add(_outputPathTextField, c);
		c.gridx = 2;
		JButton button2 = new JButton(Localizer.localize("GefBase", "Browse") + "...");
		button2.addActionListener(createBrowseActionListenerOutput(_outputPathTextField, true, null));
		panel.add(button2, c);

		return panel;
	}

	/**
	 * Get the input stream of the selected input file path.
	 * 
	 * @return The data input stream.
	 * @throws Exception
	 *             Failed to read the file.
	 */
	public InputStream getDataStream() throws Exception {
		return DataSetLoader.convert(_dataTextField.getText());
	}

	/**
	 * Get the interested values of startSyndrome parameter.
	 * 
	 * @return The default startSyndrome.
	 */
	public int getSyndromeStartParameter() {
		// The parse throws NumberFormatException while the field is empty, that is, before a data
		// file has been loaded.
		return Integer.parseInt(_NumberOfRow.getText());
	}

	/**
	 * Get the default values of WestMedicineNumber parameter.
	 * 
	 * @return The default WestMedicineNumber.
	 */

	public int getWesMedicineEndParameter() {
		return Integer.parseInt(_WesMedicineEnd.getText());
	}

	/**
	 * Get the default values of Column parameter.
	 * 
	 * @return The default Column.
	 */

	public int getColumnOfFile() {
		return _ColumnsOfFile;
	}

	/**
	 * Get the directory of the current dataset.
	 * 
	 * @return The output default directory in String format.
	 */
	public String getDefaultOutputDirectory(String filename) throws IOException {
		File file = new File(filename);
		// The result is the parent folder of the chosen file followed by the separator and the
		// localized text.
		return file.getParent() + File.separator + Localizer.localize("GefBase", "");
	}

	public String getReviseOutputDirectory(String filename) throws IOException {
		File file = new File(filename);
		String path = file.getParent() + File.separator + Localizer.localize("GefBase", "");
		_outputPathTextField.setText(_path);
		return path;
	}

	/**
	 * Get the directory of the predefined output path.
	 * 
	 * @return The output directory in String format.
	 */
	public String getOutputDirectory() throws IOException {
		File file = new File(_outputPathTextField.getText());
		// A separator is always appended, so callers can add a file name directly.
		return file.getPath() + File.separator;
	}

	/**
	 * Get the directory of the predefined input path.
	 * 
	 * @return The input directory in String format.
	 */
	public String getInputDataFilename() throws IOException {
		File file = new File(_dataTextField.getText());
		return file.getPath();
	}

	public String getInputRuleFilename() throws IOException {
		File file = new File(_ruleTextField.getText());
		return file.getPath();
	}

	/**
	 * Only paths ending in ".csv" are read, even though fileFilterNames lists ".xls". Any other
	 * extension throws IllegalArgumentException, and the data listener reports it as a wrong data
	 * file, as it does a read error.
	 */
	public void getValueOfDataColumn(String filepath) throws IOException {
		_EachColumnTitle.clear();
		if (filepath.endsWith(".csv")) {
			try {
				ArrayList<String[]> csvData = new ArrayList<String[]>();
				// The file is decoded as GBK, so titles written in that encoding display
				// correctly.
				CsvReader reader = new CsvReader(filepath, ',', Charset.forName("GBK"));
				try {
					while (reader.readRecord()) {
						// Every record is kept in memory only to count them.
						csvData.add(reader.getValues());
					}
				} finally {
					reader.close();
				}
				// The row count includes the title record. For example, a file with a title line
				// and 10 data lines gives 11.
				_rowNum = csvData.size();
				// the first record holds the column titles
				String[] dataColName = csvData.get(0);
				// The column count is taken from the title record alone. Empty titles are kept
				// too, so "a,,b" gives 3 columns and 3 titles, each at its place in the file.
				int colNum = dataColName.length;
				_colNum = colNum;
				for (int j = 0; j < colNum; ++j) {
					_EachColumnTitle.add(dataColName[j]);
				}
			} catch (Exception e) {
				// Read errors are thrown on to the listener. The counts then keep whatever they
				// held before.
				throw e;
			}
		} else {
			throw new IllegalArgumentException(Localizer.localize("GefBase", "WrongIntputFormat"));
		}

	}

	private void setDataScrollPanel() {
		// The table has one row per title, empty ones included, as many as _colNum.
		int row = _EachColumnTitle.size();
		int col = 2;
		String[][] rowData = new String[row][col];
		String[] columnName = { "列序号", "列名称" };
		// Set the value from the EachColumnVaule to the table
		for (int i = 0; i < row; i++) { // each column
			for (int j = 0; j < col; j++) { // figure out which column
				if (j == 0) {
					// The index is the zero-based position of the column in the file.
					rowData[i][j] = String.valueOf(i);
				}
				if (j == 1) {
					rowData[i][j] = _EachColumnTitle.elementAt(i);
				}
			}
		}
		JTable table = new JTable(new DefaultTableModel(rowData, columnName));
		_dataScrollPane.setViewportView(table);
	}

	// Fill in the output path and the data dimensions after loading the data file
	private void setDefaultParameter() {
		// This shows _path as the output path, so choosing a data file resets any output directory
		// picked earlier.
		_outputPathTextField.setText(_path);
		_NumberOfRow.setText(String.valueOf(_rowNum));
		_NumberOfCol.setText(String.valueOf(_colNum));
		_WesMedicineEnd.setText(String.valueOf(_colNum - 1));
	}

	private void setDefaultParameterRule() {
		_NameOfRule.setText(_ruleName);
		_ValueOfRuleThreshold.setText(_threshold);
	}

	/**
	 * Reads a GBK-encoded CSV rule file and shows all of its records in the rule table. Paths not
	 * ending in ".csv" throw IllegalArgumentException, and so does a first record without two values.
	 */
	public void getRuleAndSetRuleScrollPanel(String filepath) throws IOException {
		if (filepath.endsWith(".csv")) {
			try {
				ArrayList<String[]> csvRule = new ArrayList<String[]>();
				CsvReader reader = new CsvReader(filepath, ',', Charset.forName("GBK"));
				try {
					while (reader.readRecord()) {
						csvRule.add(reader.getValues());
					}
				} finally {
					reader.close();
				}
				int rowNum = csvRule.size();
				// the first record holds the rule name and threshold
				String[] dataColName = csvRule.get(0);
				int colNum = dataColName.length;
				// The width is checked on the first record only. A later record with fewer than two
				// values throws while the table is filled below.
				if (colNum != 2) {
					// On this error, _ruleName, _threshold and the table are left unchanged.
					JOptionPane.showMessageDialog(null, "Rule data must have 2 column!", "Rule data error!", JOptionPane.ERROR_MESSAGE);
					throw new IllegalArgumentException(Localizer.localize("GefBase", "WrongIntputFormat"));
				}
				// The first record supplies both the rule name and the threshold. It is also shown
				// as the first row of the table.
				_ruleName = csvRule.get(0)[0];
				_threshold = csvRule.get(0)[1];

				// The table holds every record, including that first name/threshold record.
				String[][] rowData = new String[rowNum][colNum];
				String[] columnName = { "名称", "分值" };
				for (int i = 0; i < rowNum; i++) { // each row
					for (int j = 0; j < colNum; j++) { // figure out which
														// column
						rowData[i][j] = csvRule.get(i)[j];
					}
				}
				JTable table = new JTable(new DefaultTableModel(rowData, columnName));
				_ruleScrollPane.setViewportView(table);
			} catch (Exception e) {
				// Errors are thrown on to the listener. The rule table then keeps its previous
				// contents.
				throw e;
			}
		} else {
			throw new IllegalArgumentException(Localizer.localize("GefBase", "WrongIntputFormat"));
		}
	}

	/**
	 * Ask for a file path from the user.
	 * 
	 * @param original
	 *            The original selected file path or null for no originally selected file.
	 * @param save
	 *            Whether to show the save dialog or the open dialog.
	 * @param filters
	 *            A collection of FileFilter objects for supporting several file extensions.
	 * @return The selected file path or null if the user does not choose a file or cancel the operation.
	 */
	public String askForOutFilePath(String original, boolean save, Collection<FileFilter> filters) {
		// Unlike the browse listeners, this passes the caller's original path straight to
		// FileChooserHelper with this dialog's parent component.
		return FileChooserHelper.askForFile(getParentComponent(), original, save, filters);
	}
}
