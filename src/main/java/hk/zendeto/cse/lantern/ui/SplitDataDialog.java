/*
 * Dialog that pairs the currently selected belief node with a data file so the data can be split
 * by one of the node's states. createContent first reads the first selected figure in the current
 * editor to fill the variable name and state list, then builds the file and variable panels.
 * Browsing loads a file, checks that it holds every leaf variable of the current network, and
 * trims and synchronizes it to that network. Callers then read getSelectedState and getDataSet,
 * and saveAs writes a data set to a file the user picks.
 */
package hk.zendeto.cse.lantern.ui;

import hk.zendeto.cse.lantern.Editor;
import hk.zendeto.cse.lantern.presentation.BeliefNodeFig;
import hk.zendeto.cse.lantern.util.DataSetLoader;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.filechooser.FileFilter;

import org.latlab.model.BayesNet;
import org.latlab.model.BeliefNode;
import org.latlab.util.DataSet;
import org.latlab.util.Variable;
import org.tigris.gef.util.Localizer;

/**
 * A dialog which allows a user to split data according to a state of a
 * selected node in the structure.
 */
public class SplitDataDialog extends hk.zendeto.cse.lantern.ui.InputOptionDialog {
	private DataSet data = null;
	private JTextField _dataTextField;
	private JComboBox stateNameBox;
	private JTextField variableField;
	private String[] statesName;
	private String selectedState;
	
	public SplitDataDialog(JFrame parent) {
		super(org.tigris.gef.util.Localizer.localize("GefBase", "SplitData"));
	}

	public void create() {
		// Shows a plain message dialog with OK and Cancel buttons.
		super.create(JOptionPane.PLAIN_MESSAGE, JOptionPane.OK_CANCEL_OPTION);
	}
	
	protected java.awt.Component createContent() {
		// Must run before createVariablePanel, which reads variableField and statesName set here.
		setVariable();
		JPanel content = new JPanel();
		content.setLayout(new BorderLayout());
		content.add(createDataPanel(), BorderLayout.NORTH);
		content.add(createVariablePanel(), BorderLayout.CENTER);
		
		return content;
	}
	
	private JPanel createDataPanel() {
		JPanel panel = new JPanel(new GridBagLayout());
		panel.setBorder(BorderFactory.createTitledBorder(org.tigris.gef.util.Localizer.localize("GefBase", "Data")));
		GridBagConstraints c = new GridBagConstraints();
		c.anchor = GridBagConstraints.LINE_START;

		c.insets = hk.zendeto.cse.lantern.ui.UILayout.insets();
		c.gridx = 0;
		c.gridy = 0;
		JLabel label = new JLabel(org.tigris.gef.util.Localizer.localize("GefBase", "File") + ": ");
		panel.add(label, c);
		c.gridx = 1;
		_dataTextField = new JTextField(30);
		// The field is read-only; it changes only through the browse button.
		_dataTextField.setEditable(false);
		label.setLabelFor(_dataTextField);
		panel.add(_dataTextField, c);
		c.gridx = 2;
		JButton button = new JButton(org.tigris.gef.util.Localizer.localize("GefBase", "Browse") + "...");
		button.addActionListener(createBrowseActionListener(_dataTextField, false, null));
		panel.add(button, c);
		
		return panel;
	}
	
	/**
	 * The path is shown in the field only after loading and checkData succeed. If either fails, an
	 * error dialog appears and the previous data and path stay. The leaf check throws
	 * UnsupportedOperationException, which the general Exception branch catches.
	 */
	protected ActionListener createBrowseActionListener(final JTextField textField, final boolean save, final Collection <FileFilter> filters) {
		return new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				String file = askForFile(textField.getText(), save, filters);
				if (file != null) {
					// Kept because data is replaced before checkData runs, and checkData itself
					// may replace it again before throwing.
					DataSet previous = data;
					try {
						data = new DataSet(DataSetLoader.convert(file));
						checkData();
						textField.setText(file);
					} catch (IOException e) {
						ErrorDialog.showException(null, Localizer.localize("GefBase", "Error"), new IllegalArgumentException(Localizer.localize("GefBase", "WrongDataFile"), e));			
					} catch (Exception e) {
						data = previous;
						ErrorDialog.showException(null, Localizer.localize("GefBase", "Error"), new IllegalArgumentException(Localizer.localize("GefBase", "WrongDataFile"), e));			
					}					
					
				}
			}
		};
	}
	
	public void setVariable(){
		// Needs at least one selected figure, and the first one must be a BeliefNodeFig, or this
		// throws.
		BeliefNodeFig selectedNode=(BeliefNodeFig)(org.tigris.gef.base.Globals.curEditor().getSelectionManager().getFigs().get(0));
		BeliefNode node = selectedNode.getOwner();
		variableField = new JTextField(15);
		variableField.setText( node.getName());
		statesName = new String [node.getVariable().getCardinality()];
		statesName = node.getVariable().getStates().toArray(new String [node.getVariable().getCardinality()]);
		// Defaults to the first state so getSelectedState has a value even if the user never
		// touches the combo box.
		selectedState = statesName[0];
		
	}
	
	public void checkData(){
		// The model is the network of the current editor, which must be an Editor.
		BayesNet model = ((Editor) org.tigris.gef.base.Globals.curEditor()).getGraphModel().getNetwork();
		Set <Variable> leaf = model.getLeafVars();
		Set <Variable>  all = new HashSet <Variable> (data.getDimension());
		ArrayList <Variable>  smallData = new ArrayList <Variable> (leaf.size());
		for(int i=0; i < data.getDimension(); i++){
			all.add(data.getVariables()[i]);
		}

		boolean flag;
		
		// Each leaf of the network must appear in the data; the first missing one aborts with the
		// NoModel message.
		for (Variable leafVar: leaf){
			flag = false;
			for (Variable  allVar: all)
				if (allVar.equals(leafVar)){
					smallData.add(allVar);
					flag = true;
					break;
				}
			if (!flag)
				throw new UnsupportedOperationException(Localizer.localize("GefBase", "NoModel"));
		}
		
		// With leaves A and B and data over A, B and C, smallData is A and B and 2 < 3, so the
		// data are projected to A and B; data over only A and B are kept as they are before
		// synchronizing.
		if (leaf.size() < all.size())
			data = data.project(smallData);
		data = data.synchronize(model);
	}
	
	
	protected Component createVariablePanel() {
		JPanel content = new JPanel();
		// One row of two cells: the variable name on the left and the state choice on the right,
		// by order of adding.
		content.setLayout(new GridLayout(1, 2, 5, 5));
		content.setBorder(BorderFactory.createTitledBorder(org.tigris.gef.util.Localizer.localize("GefBase", "Variable")));
		GridBagConstraints c = new GridBagConstraints();
		c.anchor = java.awt.GridBagConstraints.LINE_START;
		c.fill = java.awt.GridBagConstraints.HORIZONTAL;

		c.insets = hk.zendeto.cse.lantern.ui.UILayout.insets();
		JLabel label = new JLabel(org.tigris.gef.util.Localizer.localize("GefBase", "State") + ": ");
		stateNameBox = new JComboBox(statesName);
		stateNameBox.setSelectedItem(statesName[0]);
		// Keeps selectedState in step with the combo box, which starts on the same first state.
		stateNameBox.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				JComboBox comboBox = (JComboBox)e.getSource();
                   selectedState = (String)comboBox.getSelectedItem();
			}
		});
		label.setLabelFor(stateNameBox);
		c.gridx = 2; 
		c.gridy= 0;
		JPanel content1 = new JPanel();
		content1.setLayout(new GridBagLayout());
		content1.add(label,c);
		c.gridx = 3;	
		content1.add(stateNameBox, c);
		
		label = new JLabel(org.tigris.gef.util.Localizer.localize("GefBase", "Variable") + ": ");
		variableField.setEditable(false);
		label.setLabelFor(variableField);
		c.gridy= 0; 
		c.gridx = 0; 
		JPanel content2 = new JPanel();
		content2.setLayout(new GridBagLayout());
		content2.add(label, c);
		c.gridx = 1; 	
		content2.add(variableField, c);
		
		content.add(content2);
		content.add(content1);	
		return content;
	}
	
	public String getSelectedState(){
		return selectedState;
	}
	
	public DataSet getDataSet() {
		// Holds null until the first file loads and passes checkData.
		return data;
	}

	/**
	 * Asks where to save the data (confirming an overwrite) and writes them there, in the format
	 * of the file's extension.
	 */
	public void saveAs(DataSet data) {
		// Returns without saving if the user cancels or declines to overwrite an existing file.
		String file = askForFile(null, true, null);
		if (file == null
				|| (new java.io.File(file).exists() && JOptionPane.showConfirmDialog(
						getParentComponent(), Localizer.localize("GefBase", "overwrite"),
						Localizer.localize("GefBase", "saveAs"), JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION)) {
			return;
		}
		try {
			// Saves the argument, not the dialog's own data field.
			hk.zendeto.cse.lantern.data.io.FormatCatalog.save(data, file);
		} catch (IOException e) {
			// Write failures are shown in an error dialog rather than thrown to the caller.
			ErrorDialog.showException(null, Localizer.localize("GefBase", "Error"), e);
		}
	}
	
}
