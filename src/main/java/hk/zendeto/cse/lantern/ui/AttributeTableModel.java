package hk.zendeto.cse.lantern.ui;

import java.util.Arrays;

import javax.swing.table.AbstractTableModel;

import org.latlab.util.Variable;
import org.tigris.gef.util.Localizer;

/**
 * A table of variables, one a row, each with a check box that tells whether it is selected.
 * Columns: the check box, the row number, the name and the states. Every variable starts selected.
 */
public class AttributeTableModel extends AbstractTableModel {

	private static final long serialVersionUID = -2637340164585407467L;

	private Variable[] attributes;
	private boolean[] selectedStatus;

	public AttributeTableModel(Variable[] attrs) {
		setAttributes(attrs);
	}

	/**
	 * Shows the given variables instead, all selected.
	 */
	public void setAttributes(Variable[] attrs) {
		attributes = attrs;
		selectedStatus = new boolean[attrs.length];
		Arrays.fill(selectedStatus, true);
		fireTableDataChanged();
	}

	public int getColumnCount() {
		return 4;
	}

	public int getRowCount() {
		return attributes.length;
	}

	public String getColumnName(int column) {
		switch (column) {
		case 0:
			return "";
		case 1:
			return "#";
		case 2:
			return Localizer.localize("GefBase", "Names");
		default:
			return Localizer.localize("GefBase", "States");
		}
	}

	public Class<?> getColumnClass(int column) {
		return column == 0 ? Boolean.class : column == 1 ? Integer.class : String.class;
	}

	public boolean isCellEditable(int row, int column) {
		return column == 0;
	}

	public Object getValueAt(int row, int column) {
		switch (column) {
		case 0:
			return Boolean.valueOf(selectedStatus[row]);
		case 1:
			return Integer.valueOf(row + 1);
		case 2:
			return attributes[row].getName();
		default:
			StringBuilder states = new StringBuilder();
			for (String state : attributes[row].getStates()) {
				states.append(states.length() == 0 ? "" : ", ").append(state);
			}
			return states.toString();
		}
	}

	public void setValueAt(Object value, int row, int column) {
		if (column == 0) {
			selectedStatus[row] = (Boolean) value;
			fireTableCellUpdated(row, column);
		}
	}

	public Variable getVariableAt(int row) {
		return attributes[row];
	}

	/**
	 * The indices of the selected rows, in increasing order.
	 */
	public int[] getSelectedAttributes() {
		int count = 0;
		for (boolean selected : selectedStatus) {
			count += selected ? 1 : 0;
		}
		int[] indices = new int[count];
		for (int i = 0, j = 0; i < selectedStatus.length; i++) {
			if (selectedStatus[i]) {
				indices[j++] = i;
			}
		}
		return indices;
	}

	/**
	 * Selects the rows whose flag is true and clears the others.
	 */
	public void setSelectedAttributes(boolean[] selected) {
		selectedStatus = selected.clone();
		fireTableDataChanged();
	}
}
