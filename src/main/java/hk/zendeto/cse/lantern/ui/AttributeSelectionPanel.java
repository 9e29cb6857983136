/*
 * Shows a scrollable single-selection table of variables that starts with no model and gets one on
 * the first setAttributes call. Later calls load the new variable list into that same model, so
 * column widths and the row renderer are set up only once. The selection can be read through the
 * model or through the table's own selection model.
 */
package hk.zendeto.cse.lantern.ui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableColumnModel;

import org.latlab.util.Variable;

/**
 * A panel where the user selects a set of attributes.
 */
public class AttributeSelectionPanel extends JPanel {
    private static final long serialVersionUID = 4364688559336357469L;

    protected JTable attributeTable;
    protected AttributeTableModel model;

    public AttributeSelectionPanel() {
	super();
	attributeTable = new JTable();
	model = null;
	showAttributes();
    }

    public void showAttributes() {
	attributeTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
	attributeTable.setColumnSelectionAllowed(false);
	attributeTable.setPreferredScrollableViewportSize(new Dimension(270,
		190));
	add(new JScrollPane(attributeTable), BorderLayout.CENTER);
    }

    /**
     * Returns null until setAttributes has created the model.
     */
    public int[] getSelectedAttributes() {
	return (model == null ? null : model.getSelectedAttributes());
    }

    public void setAttributes(Variable[] attributes) {
	if (model == null) {
	    // The column settings below expect the model to expose at least three columns.
	    model = new AttributeTableModel(attributes);
	    attributeTable.setModel(model);
	    attributeTable.setDefaultRenderer(Object.class,
		    new RowColorRenderer());
	    TableColumnModel tcm = attributeTable.getColumnModel();
	    tcm.getColumn(0).setMaxWidth(60);
	    // Pins column 1 by making its maximum width equal to its minimum.
	    tcm.getColumn(1).setMaxWidth(tcm.getColumn(1).getMinWidth());
	    tcm.getColumn(2).setMinWidth(50);
	    tcm.getColumn(2).setMaxWidth(300);
	} else {
	    model.setAttributes(attributes);
	    // Clears the old selection, whose row indices refer to the previous variable list.
	    attributeTable.clearSelection();
	}
	attributeTable.sizeColumnsToFit(2);
	attributeTable.revalidate();
	attributeTable.repaint();
    }
       
    /**
     * Marks rows of variables with at most one state in red.
     */
    private class RowColorRenderer extends DefaultTableCellRenderer {

	private static final long serialVersionUID = 5763719849878882362L;
	public final DefaultTableCellRenderer DEFAULT_RENDERER =
          new DefaultTableCellRenderer();

      /**
       * Delegates to one shared default renderer whose component is reused for every cell, so a
       * background set for one row would carry over to later rows unless reset. That is why
       * unselected rows are set back to white, while selected rows keep the selection colour. A
       * red row stays red even when it is selected.
       */
      public Component getTableCellRendererComponent(JTable t, Object value,
             boolean isSelected, boolean hasFocus, int row, int column) {
        Component render = DEFAULT_RENDERER.getTableCellRendererComponent(t,
             value, isSelected, hasFocus, row, column);

        AttributeTableModel m = (AttributeTableModel)t.getModel();
        Variable var = m.getVariableAt(row);                

        if (var.getCardinality() <= 1)
            render.setBackground(Color.RED);
        else if (!isSelected)
        	render.setBackground(Color.WHITE);
        
        return render;
      }
   }

	public AttributeTableModel getTableModel() {
		return model;
	}

	public ListSelectionModel getSelectionModel() {
		return attributeTable.getSelectionModel();
	}

	/**
	 * Does nothing before setAttributes has created the model; exceptions from the model are
	 * passed on.
	 */
	public void setSelectedAttributes(boolean[] selected) throws Exception {
		if (model != null)
			model.setSelectedAttributes(selected);
	}

}
