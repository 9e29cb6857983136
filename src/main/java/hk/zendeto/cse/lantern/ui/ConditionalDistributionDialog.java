package hk.zendeto.cse.lantern.ui;

import hk.zendeto.cse.lantern.Editor;
import hk.zendeto.cse.lantern.presentation.BeliefNodeFig;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.UIManager;
import javax.swing.table.DefaultTableModel;

import org.latlab.model.BeliefNode;
import org.latlab.util.Variable;
import org.tigris.gef.base.Globals;
import org.tigris.gef.base.SelectionManager;
import org.tigris.gef.util.Localizer;

import telvolin.graph.DirectedNode;

/**
 * Shows the probability table of the selected belief node given its parents: a row for each
 * joint state of the parents (a single row for a root), which names those states and then gives
 * the probability of each state of the node. Without exactly one selected belief node, showing
 * it tells the user so instead.
 */
public class ConditionalDistributionDialog extends JDialog {
	private static final long serialVersionUID = 2848237395517316154L;

	private final BeliefNode node;

	public ConditionalDistributionDialog() {
		super(((Editor) Globals.curEditor()).findFrame(), Localizer.localize(
				"GefBase", "DisplayConditionalDistribution"), true);
		node = getSelectedNode();
		if (node == null) {
			return;
		}

		setTitle(getTitle() + " - " + node.getName());
		JPanel content = new JPanel(new BorderLayout());
		content.setBorder(BorderFactory.createTitledBorder(Localizer.localize(
				"GefBase", "ProbabilityTable")));
		JTable table = new JTable(createTableModel(node));
		table.setPreferredScrollableViewportSize(new Dimension(Math.max(300,
				90 * table.getColumnCount()), Math.min(table.getRowCount(), 15)
				* table.getRowHeight()));
		content.add(new JScrollPane(table), BorderLayout.CENTER);

		JButton close = new JButton(UIManager.getString("OptionPane.okButtonText"));
		close.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				dispose();
			}
		});
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttons.add(close);

		getContentPane().add(content, BorderLayout.CENTER);
		getContentPane().add(buttons, BorderLayout.SOUTH);
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		pack();
		setLocationRelativeTo(getOwner());
	}

	/**
	 * Shows the table, or only the message asking for one belief node when none was selected.
	 */
	@Override
	public void setVisible(boolean visible) {
		if (visible && node == null) {
			dispose();
			ErrorDialog.showException(getOwner(), Localizer.localize(
					"GefBase", "Error"), new UnsupportedOperationException(
					Localizer.localize("GefBase",
							"PleaseSelectOneAndOnlyOneBeliefNode")));
			return;
		}
		super.setVisible(visible);
	}

	private static BeliefNode getSelectedNode() {
		SelectionManager sm = Globals.curEditor().getSelectionManager();
		if (sm.size() == 1 && sm.getFigs().get(0) instanceof BeliefNodeFig) {
			return ((BeliefNodeFig) sm.getFigs().get(0)).getOwner();
		}
		return null;
	}

	/**
	 * The node's table given its parents: the parents' columns come first, then a column for each
	 * state of the node. The cells are read with the node's variable last, so each row's
	 * probabilities lie together.
	 */
	static DefaultTableModel createTableModel(BeliefNode node) {
		Variable variable = node.getVariable();
		List<Variable> parents = new ArrayList<Variable>();
		for (DirectedNode parent : node.getParents()) {
			parents.add(((BeliefNode) parent).getVariable());
		}
		List<Variable> order = new ArrayList<Variable>(parents);
		order.add(variable);
		double[] cells = node.getCpt().getCells(order);

		List<Object> headers = new ArrayList<Object>();
		for (Variable parent : parents) {
			headers.add(parent.getName());
		}
		for (String state : variable.getStates()) {
			headers.add(variable.getName() + " = " + state);
		}

		DefaultTableModel model = new DefaultTableModel(headers.toArray(), 0) {
			private static final long serialVersionUID = 1L;

			public boolean isCellEditable(int row, int column) {
				return false;
			}
		};

		NumberFormat nf = NumberFormat.getInstance();
		nf.setMinimumFractionDigits(4);
		nf.setMaximumFractionDigits(4);
		int cardinality = variable.getCardinality();
		int[] parentStates = new int[parents.size()];
		for (int start = 0; start < cells.length; start += cardinality) {
			List<Object> row = new ArrayList<Object>();
			for (int i = 0; i < parents.size(); i++) {
				row.add(parents.get(i).getStates().get(parentStates[i]));
			}
			for (int i = 0; i < cardinality; i++) {
				row.add(nf.format(cells[start + i]));
			}
			model.addRow(row.toArray());

			// the next joint state of the parents, the last one varying fastest
			for (int i = parentStates.length - 1; i >= 0; i--) {
				if (++parentStates[i] < parents.get(i).getCardinality()) {
					break;
				}
				parentStates[i] = 0;
			}
		}
		return model;
	}
}
