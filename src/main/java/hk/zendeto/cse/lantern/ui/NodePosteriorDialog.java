/*
 * Shows one node's posterior as a read-only table pairing each state with its probability.
 * setProbabilityTable must be called before the dialog is created or shown, because createContent
 * reads the function it stores.
 */
package hk.zendeto.cse.lantern.ui;

import java.awt.Component;
import java.awt.Dimension;
import java.text.NumberFormat;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

import org.latlab.util.Function;
import org.tigris.gef.util.Localizer;

/**
 * Shows the posterior distribution of one node: a row for each of its states, with the state's
 * probability.
 */
public class NodePosteriorDialog extends OptionDialog {
	private String nodeName;
	private Function posterior;
	private final NumberFormat nf = NumberFormat.getInstance();

	/**
	 * This name only forms the title; the one given to setProbabilityTable heads the first column.
	 */
	public NodePosteriorDialog(String nodeName) {
		super(Localizer.localize("GefBase", "PosteriorDistribution") + " - "
				+ nodeName);
		// Exactly four decimals, so 0.5 shows as 0.5000, with the separator of the default locale.
		nf.setMinimumFractionDigits(4);
		nf.setMaximumFractionDigits(4);
	}

	/**
	 * Sets the distribution to show, a function over the node's variable alone.
	 */
	public void setProbabilityTable(String nodeName, Function posterior) {
		this.nodeName = nodeName;
		this.posterior = posterior;
	}

	protected Component createContent() {
		List<String> states = posterior.getVariables().get(0).getStates();
		double[] cells = posterior.getCells();

		DefaultTableModel model = new DefaultTableModel(new Object[] {
				nodeName, Localizer.localize("GefBase", "Probability") }, 0) {
			private static final long serialVersionUID = 1L;

			public boolean isCellEditable(int row, int column) {
				return false;
			}
		};
		// The i-th cell is paired with the i-th state of the first variable.
		for (int i = 0; i < cells.length; i++) {
			model.addRow(new Object[] { states.get(i), nf.format(cells[i]) });
		}

		JTable table = new JTable(model);
		// At most 15 rows tall; with 20 states, 15 rows show and the rest scroll.
		table.setPreferredScrollableViewportSize(new Dimension(300, Math.min(
				cells.length, 15)
				* table.getRowHeight()));

		JPanel content = new JPanel();
		content.setBorder(BorderFactory.createTitledBorder(Localizer.localize(
				"GefBase", "PosteriorDistribution")));
		content.add(new JScrollPane(table));
		return content;
	}
}
