/*
 * Shows the first selected belief node and lets the user rename it, opening modally from the
 * constructor. With no BeliefNodeFig selected, the constructor returns at once and shows nothing.
 * On OK, the trimmed name is applied unless it is empty, unchanged or already used by a node of
 * the current network; that last case shows an error.
 */
package hk.zendeto.cse.lantern.ui;

import hk.zendeto.cse.lantern.Editor;
import hk.zendeto.cse.lantern.presentation.BeliefNodeFig;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;

import org.latlab.model.BayesNet;
import org.latlab.model.BeliefNode;
import org.latlab.util.Variable;
import org.tigris.gef.base.Globals;
import org.tigris.gef.util.Localizer;

/**
 * Shows the selected belief node: its name, which may be changed, its states and its probability
 * table given its parents. Nothing is shown when no single belief node is selected. The dialog
 * opens as soon as it is made.
 */
public class NodePropertiesDialog extends InputOptionDialog {

	private BeliefNodeFig fig = null;
	private JTextField nameField;

	public NodePropertiesDialog() {
		super(Localizer.localize("GefBase", "NodeProperties"));

		Editor editor = (Editor) Globals.curEditor();
		Object selected = editor.getSelectionManager().findFirstSelectionOfType(
				BeliefNodeFig.class);
		// fig stays null here, and nothing is built.
		if (!(selected instanceof BeliefNodeFig)) {
			return;
		}
		fig = (BeliefNodeFig) selected;

		create();
		// show blocks until the dialog closes; rename runs only on OK, so cancelling or closing
		// keeps the old name.
		if (show()) {
			rename(nameField.getText().trim());
		}
	}

	@Override
	protected Component createContent() {
		BeliefNode node = fig.getOwner();
		Variable variable = node.getVariable();

		JPanel general = new JPanel(new GridBagLayout());
		general.setBorder(BorderFactory.createTitledBorder(Localizer.localize(
				"GefBase", "General")));
		GridBagConstraints c = new GridBagConstraints();
		c.insets = UILayout.insets();
		c.anchor = GridBagConstraints.LINE_START;

		c.gridy = 0;
		c.gridx = 0;
		general.add(new JLabel(Localizer.localize("GefBase", "Name") + ": "), c);
		c.gridx = 1;
		nameField = new JTextField(node.getName(), 20);
		general.add(nameField, c);

		c.gridy = 1;
		c.gridx = 0;
		general.add(new JLabel(Localizer.localize("GefBase", "Cardinality")
				+ ": "), c);
		c.gridx = 1;
		general.add(new JLabel(Integer.toString(variable.getCardinality())), c);

		c.gridy = 2;
		c.gridx = 0;
		general.add(new JLabel(Localizer.localize("GefBase", "States") + ": "),
				c);
		c.gridx = 1;
		// States s0, s1 and s2, for example, become "s0, s1, s2".
		StringBuilder states = new StringBuilder();
		for (String state : variable.getStates()) {
			if (states.length() > 0) {
				states.append(", ");
			}
			states.append(state);
		}
		general.add(new JLabel(states.toString()), c);

		// The probability table uses the table model ConditionalDistributionDialog builds for the
		// node.
		JTable table = new JTable(ConditionalDistributionDialog.createTableModel(node));
		JScrollPane tablePane = new JScrollPane(table);
		tablePane.setPreferredSize(new Dimension(420, 160));
		tablePane.setBorder(BorderFactory.createTitledBorder(Localizer.localize(
				"GefBase", "ProbabilityTable")));

		JPanel content = new JPanel(new BorderLayout());
		content.add(general, BorderLayout.NORTH);
		content.add(tablePane, BorderLayout.CENTER);
		return content;
	}

	private void rename(String name) {
		BeliefNode node = fig.getOwner();
		// Empty text or the current name changes nothing and shows no message.
		if (name.length() == 0 || name.equals(node.getName())) {
			return;
		}

		BayesNet network = ((Editor) Globals.curEditor()).getGraphModel()
				.getNetwork();
		// Checked against the whole network so names stay unique; the node keeps its old name.
		if (network.containsNode(name)) {
			JOptionPane.showMessageDialog(getParentComponent(), Localizer
					.localize("GefBase", "NameAlreadyExists"), Localizer
					.localize("GefBase", "Error"), JOptionPane.ERROR_MESSAGE);
			return;
		}

		// The label is refreshed and the fig damaged so the diagram redraws with the new name.
		node.setName(name);
		fig.updateLabel();
		fig.damage();
	}
}
