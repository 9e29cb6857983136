/*
 * Read-only table model over a prebuilt array of rows, with five fixed columns: three localized
 * headers followed by the two state labels passed in. Each row must hold at least five values, and
 * the array is held as given, not copied.
 */
package hk.zendeto.cse.lantern.ui;

import javax.swing.table.AbstractTableModel;

import org.tigris.gef.util.Localizer;

public class AuxiliaryInformationTableModel extends AbstractTableModel{
	private static final long serialVersionUID = -3844370930481107147L;
	private String[] _columnNames;
	private Object[][] _info;
	
	public AuxiliaryInformationTableModel(Object[][] information,String stateNameFirst,String stateNameSecond){
		super();
		_info = information;
		_columnNames = new String[5];
		_columnNames[0] = Localizer.localize("GefBase","Zheng");
		_columnNames[1] = Localizer.localize("GefBase","MI");
		_columnNames[2] = Localizer.localize("GefBase","CIC");
		_columnNames[3] = stateNameFirst;
		_columnNames[4] = stateNameSecond;
	}
	
	@Override
	public int getRowCount() {
		return _info.length;
	}

	@Override
	public int getColumnCount() {
		return _columnNames.length;
	}

	/**
	 * There is no bounds check; indices are expected to stay within getRowCount and
	 * getColumnCount.
	 */
	public Object getValueAt(int rowIndex, int columnIndex) {
		return _info[rowIndex][columnIndex];
	}

	@Override
	public String getColumnName(int column) {
		return _columnNames[column];
	}

}
