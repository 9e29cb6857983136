/*
 * Table model that shows one row per entry of a score array, with an editable check box column in
 * front whose ticks are kept in selectedStatus. Column i+1 shows scores[row][i], and both the
 * column count and the column classes come from row 0, so the array needs at least one row.
 */
package hk.zendeto.cse.lantern.ui;

import java.util.HashSet;

import javax.swing.table.AbstractTableModel;

import org.tigris.gef.util.Localizer;

public class RulesTableModel extends AbstractTableModel {

	private static final long serialVersionUID = 5637663569106798128L;
	private String[] _columnNames;
	protected Object[][] _score;
	protected boolean[] selectedStatus;

	public RulesTableModel(Object[][] scores) {
		int numCol = 1 + scores[0].length;
		_score = scores;
		_columnNames = new String[numCol];
		_columnNames[0] = "";
		_columnNames[1] = Localizer.localize("GefBase", "Zheng");
		// With five score columns numCol is 6 and the loop runs twice: columns 2 and 3 are named
		// s1 and s2 (Double), and columns 4 and 5 are named s1 and s2 (Integer).
		for (int i = 0; i < numCol / 2 - 1; i++) {
			_columnNames[i + 2 + numCol / 2 - 1] = "s" + (i + 1)
					+ " ("
					+ Localizer.localize("GefBase", "Integer")
					+ ")";
			_columnNames[i + 2] = "s" + (i + 1) + " ("
					+ Localizer.localize("GefBase", "Double") + ")";
		}
		selectedStatus = new boolean[_score.length];
	}

	public int getColumnCount() {
		return _columnNames.length;
	}

	public int getRowCount() {
		return _score.length;
	}

	public boolean isCellEditable(int row, int col) {
		if (col == 0)
			return true;
		else
			return false;
	}

	public Object getValueAt(int row, int column) {
		switch (column) {
		case 0:
			return new Boolean(selectedStatus[row]);
		default:
			return _score[row][column - 1];
		}
	}

	public void setValueAt(Object value, int row, int col) {
		if (col == 0) {
			// After a tick every row is announced as updated.
			selectedStatus[row] = (Boolean) value;
			this.fireTableRowsUpdated(0, selectedStatus.length);
		}
	}

	public String getColumnName(int column) {
		return _columnNames[column];
	}

	public Class getColumnClass(int col) {
		return getValueAt(0, col).getClass();
	}

	/**
	 * Returns the field itself, so a caller writing into it changes the table's ticks.
	 */
	public boolean[] getSelectedAttributes() {
		return selectedStatus;
	}

	public void setSelectedAttributes(HashSet<Integer> selectVariables) {
		// Only sets ticks; rows already ticked stay ticked.
		for (int i : selectVariables) {
			selectedStatus[i] = true;
		}
		this.fireTableRowsUpdated(0, selectedStatus.length);
	}

}
