/*
 * For a chosen node and one of its states, shows a table of statistics that relate the node to
 * selected manifest variables. mergeModel first collapses the node to two states, the kept state
 * against all the others. An AnalysisEngine then runs in a background SwingWorker behind a
 * progress dialog, and its results fill the table rows. setNode and setStateToKeep must be called
 * before the content is built, because computeInformation reads both fields.
 */
package hk.zendeto.cse.lantern.ui;

import hk.zendeto.cse.lantern.Editor;

import java.awt.BorderLayout;
import java.awt.Component;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.CancellationException;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.SwingWorker;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableColumn;

import org.latlab.analysis.AnalysisEngine;
import org.latlab.analysis.AnalysisResult;
import telvolin.graph.DirectedNode;
import org.latlab.model.BayesNet;
import org.latlab.model.BeliefNode;
import org.latlab.model.LTM;
import org.latlab.reasoner.CliqueTreePropagation;
import org.latlab.util.Function;
import org.latlab.util.Variable;
import org.tigris.gef.base.Globals;
import org.tigris.gef.util.Localizer;

public class AuxiliaryInfoDialog extends OptionDialog{
	private BeliefNode _node;
	private int _stateToKeep;
	private NumberFormat nf = NumberFormat.getInstance();
	/**
	 * Column labels for the two states; computeInformation sets them and the table model reads
	 * them.
	 */
	String nameFirst,nameSecond; 
	public AuxiliaryInfoDialog(String title){
		super(Localizer.localize("GefBase","AuxiliaryInfo"));
		nf.setMaximumFractionDigits(2);
	}
	
	@Override
	protected void create(){
		create(JOptionPane.PLAIN_MESSAGE,JOptionPane.DEFAULT_OPTION);
	}
	
	@Override
	protected Component createContent(){
		JPanel content = new JPanel();
		content.setLayout(new BorderLayout());
		content.add(createTablePanel(),BorderLayout.CENTER);
		return content;
	}
	
	private JPanel createTablePanel(){
		JTable AuxiliaryTable = new JTable();
		// Must run before the model is built, because it sets nameFirst and nameSecond.
		Object[][] information = computeInformation();
		AuxiliaryInformationTableModel model = new AuxiliaryInformationTableModel(information,nameFirst,nameSecond);
		AuxiliaryTable.setModel(model);
		for(int i=0;i<model.getColumnCount();i++){
			TableColumn column = AuxiliaryTable.getColumn(model.getColumnName(i));
			final int alignment;
			// The name column is left-aligned and the numeric columns are right-aligned.
			if(i==0)
				alignment=SwingConstants.LEFT;
			else
				alignment=SwingConstants.RIGHT;
			DefaultTableCellRenderer cellRenderer = new DefaultTableCellRenderer();
			cellRenderer.setHorizontalAlignment(alignment);
			column.setCellRenderer(cellRenderer);
			
			// The header's default renderer is one shared object, so centring it applies to every
			// header cell.
			DefaultTableCellRenderer headerRenderer = (DefaultTableCellRenderer)AuxiliaryTable.getTableHeader().getDefaultRenderer();
			headerRenderer.setHorizontalAlignment(SwingConstants.CENTER);
			column.setHeaderRenderer(headerRenderer);
		}
		JPanel tablePanel = new JPanel();
		tablePanel.setLayout(new BorderLayout());
		tablePanel.add(new JScrollPane(AuxiliaryTable),BorderLayout.CENTER);
		return tablePanel;
	}
	
	private Object[][] computeInformation(){
		BayesNet model = mergeModel(getModel(),_node,_stateToKeep);
		AnalysisEngine analysis = new AnalysisEngine(model);
		AnalysisResult result=null;
		Collection<Variable> latents = new HashSet<Variable>();
		// The node is looked up by name because the merged model holds a new variable object that
		// carries the old name.
		latents.add(model.getNodeByName(_node.getName()).getVariable());
		double maxCmiPer = 0.95;
		int sampleSize=10000;
		if(maxCmiPer>0&&sampleSize>0){
			analysis.setMaxCmiPercent(maxCmiPer);
			analysis.setSampleSize(sampleSize);
			analysis.setAnalysisType(1);
			final SwingWorker<Void, Void> task = new SwingWorker<Void, Void>() {
				@Override
				protected Void doInBackground() throws Exception {
					analysis.initialize(true);
					analysis.analyze(latents);
					return null;
				}
			};

			// Display the progress dialog.
			AnalysisProgressDialog progressDialog = new AnalysisProgressDialog(
					null, task);

			Executor executor = Executors.newCachedThreadPool();
			executor.execute(task);

			progressDialog.setVisible(true);

			// cannot use getAnalysisResult() when canceled; the caller then shows no dialog
			if (task.isDone() && !task.isCancelled())
				result = analysis.getAnalysisResult(latents);
			else
				throw new CancellationException();
		}
		List<Variable> listVar = result.getSelectedManifests();
		List<Double> listPmi = result.getSelectedPmiSeq();
		List<Double> listCmi = result.getSelectedCmiSeq();
		Double totalMi = result.getTmi();
		Function prior = result.getPrior();
		List<Function> funState0 = result.getSelectedCcpds(0);
		List<Function> funState1 = result.getSelectedCcpds(1);
		if(_stateToKeep==0){
			// The labels pair prior cells 0 and 1 with the kept state and with its complement,
			// marked by '~'. When the kept state is 0 it labels cell 0, otherwise cell 1; each
			// label ends with its prior value.
			nameFirst = _node.getVariable().getStates().get(0)+" ("+nf.format(prior.getCells()[0])+")";
			nameSecond = '~'+ _node.getVariable().getStates().get(0)+" ("+nf.format(prior.getCells()[1])+")";
		}else{
			nameFirst = '~'+ _node.getVariable().getStates().get(_stateToKeep)+" ("+nf.format(prior.getCells()[0])+")";
			nameSecond = _node.getVariable().getStates().get(_stateToKeep)+" ("+nf.format(prior.getCells()[1])+")";
		}
		Object[][] object = new Object[listVar.size()][5];
		for(int i=0;i<listVar.size();i++){
			object[i][0]=listVar.get(i).getName();
			object[i][1]=nf.format(listPmi.get(i));
			// Conditional MI is shown as a share of total MI; for example 0.38 / 0.5 formats as
			// 0.76, with at most two fraction digits.
			object[i][2]=nf.format(listCmi.get(i)/totalMi);
			// Columns 3 and 4 show cell 1 of each variable's selected function for state 0 and for
			// state 1.
			object[i][3]=nf.format(funState0.get(i).getCells()[1]);
			object[i][4]=nf.format(funState1.get(i).getCells()[1]);
		}
		return object;
	}
	
	
	public void setNode(BeliefNode node){
		_node = node;
	}
	public void setStateToKeep(int i){
		_stateToKeep = i;
	}
	/**
	 * Reads the network of the current editor, which must be an Editor.
	 */
	private BayesNet getModel() {
		return ((Editor) Globals.curEditor()).getGraphModel().getNetwork();
	}
	/**
	 * Returns a copy of the network in which node's variable is replaced by a binary variable,
	 * built by combining stateToKeep with the merged other states. A node with at most two states
	 * returns the original network object itself. The new variable's table and its children's
	 * tables come from marginals of the original model computed by clique-tree propagation.
	 */
	public static BayesNet mergeModel(BayesNet originalModel,BeliefNode node,int stateToKeep){
		BayesNet finalModel = new BayesNet();
		LTM model = new LTM();
		model = model.clone(originalModel);
		Variable target = model.getNodeByName(node.getName()).getVariable();
		if(target.getCardinality()<=2)
			return originalModel;
		CliqueTreePropagation ctp = new CliqueTreePropagation(model);
		ctp.propagate();
		Variable newVar = new Variable(2);//new variable;
		LTM newModel = model.clone();
		newModel = newModel.manipulation_VariableReplacement(newModel.getNodeByName(target.getName()).getVariable(),newVar);
		HashSet<Variable> set = new HashSet<Variable>();//set Y(target's children)	
		for(DirectedNode child:model.getNode(target).getChildren())
			set.add(model.getNodeByName(child.getName()).getVariable());
		// Lists every state except the kept one; for example, four states with stateToKeep 2 give
		// {0, 1, 3}.
		int[] statesToMerge = new int[target.getCardinality()-1];
		int index=0;
		for(int i=0;i<target.getCardinality();i++){
			if(i!=stateToKeep)
				statesToMerge[index++]=i;
		}
		
		//set root distribution
		if(model.getNode(target).isRoot()){
			Function funRoot = model.getNode(target).getCpt();   
			funRoot = funRoot.combine(target, statesToMerge, stateToKeep, newVar);
			newModel.getNode(newVar).setCpt(funRoot);
		}else{//set new variable's distribution if target is not a root, using CTP
			// For a non-root node, the joint belief of the node and its parent is combined and
			// then normalized with respect to the new variable, giving its table given the parent.
			ArrayList<Variable> list = new ArrayList<Variable>();
			list.add(target);
			list.add(model.getNodeByName(model.getNode(target).getParent().getName()).getVariable());
			Function fun = ctp.computeBelief(list);
			Function combined = fun.combine(target, statesToMerge, stateToKeep, newVar);
			combined.normalize(newVar);
			newModel.getNode(newVar).setCpt(combined);
		}
				
		//set children's CPT
		for(Variable v : set){
			ArrayList<Variable> list = new ArrayList<Variable>();
			list.add(target);
			list.add(v);
			Function fun = ctp.computeBelief(list);
			Function combined = fun.combine(target, statesToMerge, stateToKeep, newVar);
			combined.normalize(v);
			newModel.getNode(v).setCpt(combined);
		}
		// The new variable takes the old name so that later lookups by name still find it.
		newModel.getNode(newVar).setName(target.getName());
		return finalModel.clone(newModel);
	}
	
}
