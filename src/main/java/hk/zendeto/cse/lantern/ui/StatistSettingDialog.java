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
import java.io.FileInputStream;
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
import javax.swing.ScrollPaneConstants;
import javax.swing.border.EmptyBorder;
import javax.swing.filechooser.FileFilter;
import javax.swing.table.DefaultTableModel;

import jxl.Sheet;
import jxl.Workbook;

import org.tigris.gef.base.Globals;
import org.tigris.gef.util.Localizer;

public class StatistSettingDialog extends InputOptionDialog {
	private JTextField _dataTextField;
	private JTextField _outputPathTextField;
	private JTextField _SyndromeStart;
	private JTextField _SyndromeEnd;
	private JTextField _WesMedicineStart;
	private JTextField _WesMedicineEnd;
	private JScrollPane _dataScrollPane = null;
	
	private JTextField _NumberOfRow;
	private JTextField _NumberOfCol;
	
	private int _h, _w;
	/**
	 * Row counts include the header row for both .xls and .csv.
	 */
	public int _RowsOfFile, _ColumnsOfFile;//File row and column of data
	public Vector<String> _EachColumnTitle = new Vector<String>();
	final String[][] fileFilterNames =
		{
		    {".xls","MS-Excel 2003 文件(*.xls)"}
		};
	public String _path;
	
	/**
	 * 0 until a file is loaded, then 1 for .xls and 2 for .csv. An unsupported extension throws
	 * before this is set, so the previous value stays.
	 */
	private int _xlsORcsv = 0;
	/**
	 * Set to 1 when any header cell is empty. It is reset at the start of each load.
	 */
	private int _valueOfColumnHasNULL = 0;
	/**Create the statistic analysis settings dialog.
	 *
	 * @param parent The parent window (not used).
	 */
	public StatistSettingDialog(JFrame parent) {
		super(	Localizer.localize("GefBase", "CompareAnalysisTtest"));
		
		// The screen size is read once here, and every size below is a fraction of it.
		Toolkit tk=Toolkit.getDefaultToolkit();
		_h=tk.getScreenSize().height;
		_w=tk.getScreenSize().width;
	}

	@Override
	protected Component createContent() {
		JPanel content = new JPanel();
		content.setLayout(new BoxLayout(content, BoxLayout.PAGE_AXIS));
		
		// On a 1920x1080 screen this is 864x648.
		content.setPreferredSize(new Dimension((int)(0.45*_w), (int)(0.6*_h)));
			
		JPanel panel = createDataPanel();
		panel.setAlignmentX(Component.LEFT_ALIGNMENT);
		
		content.add(panel);
		
		panel = createParameterPanel();
		panel.setAlignmentX(Component.LEFT_ALIGNMENT);//靠左对齐
		
		content.add(panel);
		
		return content;
	}

	private JPanel createDataPanel() {
		JPanel upPanel = new JPanel();
		upPanel.setLayout(new BoxLayout(upPanel, BoxLayout.Y_AXIS));		
		JPanel panel = new JPanel(new GridBagLayout());
		panel.setBorder(BorderFactory.createTitledBorder(Localizer.localize("GefBase", "Data")));
		
		GridBagConstraints c = new GridBagConstraints();
		c.anchor = GridBagConstraints.LINE_START;
		c.insets = UILayout.insets();
		
		// Add filename selection
		c.gridx = 0;
		c.gridy = 0;
		JLabel label = new JLabel(Localizer.localize("GefBase", "File") + " : ");
		panel.add(label , c);
		
		c.gridx = 1;
		// On a 1920-wide screen, 0.04 of the width gives a field 76 columns wide.
		_dataTextField = new JTextField((int)(0.04*_w));
		_dataTextField.setEditable(false);//There isn't an input cursor
		label.setLabelFor(_dataTextField);
		panel.add(_dataTextField , c);
		
		// Add button to browse data files
		c.gridx++;
		JButton button = new JButton(Localizer.localize("GefBase", "Browse") + "...");
		button.addActionListener(createBrowseActionListenerData(_dataTextField, false, null));
		panel.add(button , c);
		
		c.gridy++;
		c.gridx = 0;
		label = new JLabel(Localizer.localize("GefBase","OutputPath") + " : ");
		panel.add(label , c);		
		c.gridx = 1;
		_outputPathTextField = new JTextField((int)(0.04*_w));
		_outputPathTextField.setEditable(false);//There isn't an input cursor
		label.setLabelFor(_outputPathTextField);
		panel.add(_outputPathTextField , c);
		c.gridx++;
		button = new JButton(Localizer.localize("GefBase", "Browse") + "...");
		button.addActionListener(createBrowseActionListenerOutput(_outputPathTextField, true, null));
		panel.add(button, c);
		
		return panel;
	}
	
	/**
	 * Listener for choosing the data file. The steps run in a fixed order. _path is set before
	 * setDefaultParameter copies it into the output field. The titles are read before the table
	 * and the defaults use them. They are cleared only at the end. The field shows the new file
	 * only if every step succeeds.
	 */
	protected ActionListener createBrowseActionListenerData(final JTextField textField, final boolean save,
			final Collection<FileFilter> filters) {
		return new ActionListener() {
			public void actionPerformed(ActionEvent e) {

				String file = askForFile(textField.getText(), save, filters);
				
				if (file != null) {
					try {
						// On IOException, _path keeps its previous value and loading goes on.
						_path = getDefaultOutputDirectory(file);
					} catch (IOException e1) {
						e1.printStackTrace();
					}
					try {
						// The catch below sees a read error, an unsupported extension or a failure
						// in the later steps.
						getValueOfColumn(file);	
						setDataScrollPanel();
						setDefaultParameter();//Display
						/*****Set filePath stored in GraphModel*****/
						((Editor) Globals.curEditor()).getGraphModel().setDataFilePath(file);//set data file path				
						/*****Display the filePath in dialog*****/
						textField.setText(file);	
						// Titles are always appended, never replaced; getValueOfColumn also empties
						// the list first, in case an earlier load failed before this line. By this
						// point the table and the defaults have already used it.
						_EachColumnTitle.clear();
					}catch(Exception ex) {
						ErrorDialog.showException(null, 
							    Localizer.localize("GefBase", "Error"),
									    		  new IllegalArgumentException(
											    		  Localizer.localize("GefBase", "WrongDataFile"),ex));
					}//try&catch
	
				}
			}
		};
	}
	
	/**
	 * Creates an action listener which brings up a file selection dialog where the user can choose
	 * the output location.
	 * 
	 * @param textField Text field used to display the output path.
	 * @param save Whether the dialog is for saving or opening a file.
	 * @return Listener which will cause a file selection dialog to appear and cause the output path field to
	 * be filled with the selected directory. If the selection is cancelled, the field will remain unaffected.
	 */
	protected ActionListener createBrowseActionListenerOutput(final JTextField textField, final boolean save,
			final Collection<FileFilter> filters) {
		return new ActionListener() {
			public void actionPerformed(ActionEvent e) {

				// The chooser starts from the fixed name "output", not from the field's current
				// text.
				String file = askForFile("output",save, filters);
				
				if (file != null) { 
					try {
						// This call writes the old _path into the field before _path is updated.
						// The new value is shown a few lines below.
						_path = getReviseOutputDirectory(file);
					} catch (IOException e1) {
						e1.printStackTrace();
					}
					try {						

						/*****Revise the outputPath*****/
						/*****Display the filePath in outputPath dialog*****/
						_outputPathTextField.setText(_path);

						
					}catch(Exception ex) {
						ErrorDialog.showException(null, 
							    Localizer.localize("GefBase", "Error"),
									    		  new IllegalArgumentException(
											    		  Localizer.localize("GefBase", "WrongDataFile"),ex));
					}//try&catch
	
				}
			}
		};
	}
	
	private JPanel createParameterPanel() {
		JPanel middlePanel = new JPanel();
		middlePanel.setLayout(new BoxLayout(middlePanel, BoxLayout.X_AXIS));		
		
		JPanel leftPanel = new JPanel();
		leftPanel.setBorder(BorderFactory.createTitledBorder(Localizer.localize("GefBase", "VariableDetails")));//data detail
		leftPanel.setLayout(new BoxLayout(leftPanel, BoxLayout.Y_AXIS));
		
		_dataScrollPane = new JScrollPane();
		_dataScrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);//set vertical scroll
		_dataScrollPane.setPreferredSize(new Dimension((int)(0.2*_w), (int)(0.4*_h)));
		leftPanel.add(_dataScrollPane);
		
		JPanel panelSumofVarious = new JPanel(new GridBagLayout());
		GridBagConstraints c0 = new GridBagConstraints();
		c0.anchor = GridBagConstraints.LINE_START;
		c0.insets = UILayout.insets();
		c0.gridx = 0;
		c0.gridy = 0;
		JLabel labelRow = new JLabel(Localizer.localize("GefBase", "NumberOfRow") + ":");
		panelSumofVarious.add(labelRow, c0);		
		c0.gridx = 1;
		_NumberOfRow = new JTextField(5);
		_NumberOfRow.setEditable(false);
		_NumberOfRow.setBorder(new EmptyBorder(0, 0, 0, 0));
		labelRow.setLabelFor(_NumberOfRow);
		panelSumofVarious.add(_NumberOfRow, c0);
		c0.gridx = 2;
		panelSumofVarious.add(Box.createHorizontalStrut(5));
		c0.gridx = 3;
		JLabel labelCol = new JLabel(Localizer.localize("GefBase", "NumberOfCol") + ":");
		panelSumofVarious.add(labelCol , c0);		
		c0.gridx = 4;
		_NumberOfCol = new JTextField(5);
		_NumberOfCol.setEditable(false);
		_NumberOfCol.setBorder(new EmptyBorder(0, 0, 0, 0));
		labelCol.setLabelFor(_NumberOfCol);
		panelSumofVarious.add(_NumberOfCol, c0);
		
		leftPanel.add(panelSumofVarious);
		
		middlePanel.add(leftPanel);
		
		JPanel panel = new JPanel();
		panel.setBorder(BorderFactory.createTitledBorder(Localizer.localize("GefBase", "Parameters")));		
		panel.setLayout(new GridBagLayout());		
		
		GridBagConstraints c = new GridBagConstraints();
		c.anchor = GridBagConstraints.LINE_START;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.insets = UILayout.insets();	
		
		
		// Initial the parameters name
		JLabel label = new JLabel(Localizer.localize("GefBase", "SyndromeStart") + ":");		
		JLabel label2 = new JLabel(Localizer.localize("GefBase", "SyndromeEnd") + ":");		
		JLabel label3 = new JLabel(Localizer.localize("GefBase", "WesMedicineStart") + ":");		
		JLabel label4 = new JLabel(Localizer.localize("GefBase", "WesMedicineEnd") + ":");		
		
		/* Initialize the text fields holding the parameter values. */
		_SyndromeStart = new JTextField(4);		
		label.setLabelFor(_SyndromeStart);		
		_SyndromeEnd = new JTextField(4);		
		label2.setLabelFor(_SyndromeEnd);		
		_WesMedicineStart = new JTextField(4);		
		label3.setLabelFor(_WesMedicineStart);		
		_WesMedicineEnd = new JTextField(4);		
		label4.setLabelFor(_WesMedicineEnd);		
		
		c.gridy = 0;
		c.gridx = 0;
		panel.add(label, c);
		c.gridx = 1;
		panel.add(_SyndromeStart, c);
		c.gridx = 3;
		panel.add(label3, c);		
		c.gridx = 4;
		panel.add(_WesMedicineStart, c);		

		c.gridy = 2;
		c.gridx = 0;
		panel.add(label2, c);
		c.gridx = 1;
		panel.add(_SyndromeEnd, c);
		c.gridx= 3;
		panel.add(label4, c);
		c.gridx = 4;
		panel.add(_WesMedicineEnd, c);
		
		// Add a glue that will pull the edit fields to the left
		c.gridy++;
		c.gridx = 2;
		c.weightx = 1;
		panel.add(Box.createHorizontalGlue(), c);
		
		middlePanel.add(panel);
		
		
		return middlePanel;
	}

	/*****Return data stream of the selected data file*****/
	public InputStream getDataStream() throws Exception {
		return DataSetLoader.convert(_dataTextField.getText());
	}
	
	/**
	 * These getters throw NumberFormatException on an empty or non-integer field. Only the
	 * syndrome start and the western-medicine end are prefilled on load.
	 */
	public int getSyndromeStartParameter() {
		return Integer.parseInt(_SyndromeStart.getText());
	}
	
	public int getSyndromeEndParameter() {
		return Integer.parseInt(_SyndromeEnd.getText());
	}
	
	public int getWesMedicineStartParameter() {
		return Integer.parseInt(_WesMedicineStart.getText());
	}
	
	public int getWesMedicineEndParameter() {
		return Integer.parseInt(_WesMedicineEnd.getText());
	}
	
	public int getColumnOfFile() {
		return _ColumnsOfFile;
	}
	
	public int getRowOfFile() {
		return _RowsOfFile;
	}
	
	public int getXlsORcsv() {
		return _xlsORcsv;
	}
	
	public String getDefaultOutputDirectory(String filename) throws IOException {
		File file = new File(filename);
		return file.getParent()+File.separator+Localizer.localize("GefBase", "");// build a path
	}
	
	/**
	 * Same result as getDefaultOutputDirectory. As a side effect it also puts the current _path
	 * into the output field.
	 */
	public String getReviseOutputDirectory(String filename) throws IOException {
		File file = new File(filename);
		String path = file.getParent()+File.separator+Localizer.localize("GefBase", "");// build a path
		_outputPathTextField.setText(_path);
		return path;
	}
	
	/*****Return the output path*****/
	public String getOutputDirectory()  throws IOException {
		// Passing the text through File normalizes it. For example, "/a/b/" comes back as "/a/b".
		File file = new File(_outputPathTextField.getText());
		return file.getPath();
	}
	
	/*****Read out the input file path from the dialog*****/
	public String getInputFilename() throws IOException {
		File file = new File(_dataTextField.getText());
		return file.getPath();
	}
	
	/**
	 * Reads the header row into _EachColumnTitle and sets the row and column counts and the format
	 * flag. Read errors are thrown on to the caller, and the earlier counts stay in place. The
	 * extension check is case-sensitive, so a name ending in ".XLS" is rejected.
	 */
	public void getValueOfColumn(String filepath) throws Exception {		
		_valueOfColumnHasNULL = 0;
		_EachColumnTitle.clear();
		// xls file
		if(filepath.endsWith(".xls")) {
			_xlsORcsv = 1;
			Workbook readwb = null;
			InputStream instream = null;
			try {
				instream = new FileInputStream(filepath);
				readwb = Workbook.getWorkbook(instream);
				// Only the first sheet is read. In jxl, getCell takes the column first and then
				// the row, so row 0 here is the header.
				Sheet readsheet = readwb.getSheet(0);
				int rsColumns = readsheet.getColumns();//col
				int rsRows = readsheet.getRows();//row
				//Get the names of columns
				for (int j = 0; j < rsColumns; j++) {
					String temp = readsheet.getCell(j, 0).getContents();	//get each cell's value				
					_EachColumnTitle.add(temp);
					if(temp.length()==0) {
						_valueOfColumnHasNULL = 1;
					}
				}
				// The counts are stored only after the whole header loop, so a failure partway
				// through keeps the earlier counts.
				_ColumnsOfFile = rsColumns;//total of column
				_RowsOfFile = rsRows;		//total of row
				return;
			} catch (Exception e) {
				throw e;
			}finally{
				//释放资源
				if (readwb != null) {
					readwb.close();
				}
				if (instream != null) {
					instream.close();
				}
			}
		}else if (filepath.endsWith(".csv")) {
			_xlsORcsv = 2;
			try {
				ArrayList<String[]> csvData = new ArrayList<String[]>();
				// Comma-separated and decoded as GBK. Every record is buffered only so the rows
				// can be counted.
				CsvReader reader = new CsvReader(filepath, ',', Charset.forName("GBK"));//read with GBK encoding
				try {
					while (reader.readRecord()) { //read all records, header included
						csvData.add(reader.getValues());
					}
				} finally {
					reader.close();
				}
				int rowNum = csvData.size();
				// The first record is the header. An empty file makes get(0) throw, which leaves
				// the earlier counts unchanged and reaches the caller.
				String[] dataColName = csvData.get(0);
				// The column count comes from the header alone. Later records are not checked for
				// the same length.
				int colNum = dataColName.length;
				_ColumnsOfFile = colNum;
				_RowsOfFile = rowNum;
				for (int j = 0; j < colNum; j++) {
					String temp = dataColName[j];
					if(temp.length()==0) {
						_valueOfColumnHasNULL = 1;
					}
					_EachColumnTitle.add(temp);
				}
				return;
			} catch (Exception e) {
				throw e;
			}											
		}else{
			throw new IllegalArgumentException(
					Localizer.localize("GefBase", "WrongIntputFormat"));
		}
		
	}
	
	// set DataScrollPanel
	private void setDataScrollPanel() {
		// One table row per title, holding the zero-based index and the title. For titles A, B, C
		// the rows are (0,A), (1,B), (2,C).
		final int row  = _EachColumnTitle.size(); //row	
		final int col = 2; //col
		String[][] rowData = new String [row][col];	

		final String[] columnName = {"列序号", "列名称"};
		  
        for (int i = 0; i < row; i++) {
        	for(int j = 0; j < col; j++) {
        		if(j == 0) {
        			rowData[i][j] = String.valueOf(i);
        		}
        		if(j == 1) {
        			rowData[i][j] = _EachColumnTitle.elementAt(i);
        		}
        	}
        }
		// Each load replaces the previous table in the viewport.
		JTable table = new JTable(new DefaultTableModel(rowData, columnName));
		_dataScrollPane.setViewportView(table);
	}
	
	//set Default Parameter
	private void setDefaultParameter() {
		// Parameters are column indices counted from zero, as in the table. For 10 columns the
		// defaults are start 1 and end 9, which leaves column 0 out.
		int col = _EachColumnTitle.size();
		_SyndromeStart.setText("1");
		_WesMedicineEnd.setText(String.valueOf(col - 1));
		_outputPathTextField.setText(_path);
		
		_NumberOfRow.setText(String.valueOf(_RowsOfFile));
		_NumberOfCol.setText(String.valueOf(col));
		
		if(_valueOfColumnHasNULL == 1) {
			JOptionPane.showMessageDialog(null, "Please check, value of data column exists NULL!", 
					"Check, column value exists NULL!", JOptionPane.WARNING_MESSAGE);			
		}
	}
	
	public String askForOutFilePath(String original, boolean save,
			Collection<FileFilter> filters) {
		return FileChooserHelper.askForFile(getParentComponent(), original, save, filters);
	}

}
