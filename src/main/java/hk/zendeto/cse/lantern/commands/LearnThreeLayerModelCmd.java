/*
 * Builds and scores a small latent tree model from the belief nodes selected in the editor, and
 * opens the chosen model when done. getInput checks the network and the selection, then shows the
 * settings dialog. The background worker clears the output directory and calls
 * learnThreeLayerModel. That method grows the cardinalities of a fresh three-layer model while BIC
 * improves, and compares it with an LCM learned on the same projected data. If any leaf was
 * selected, tryMerging then groups root children by empirical mutual information.
 * learnThreeLayerModel must run before tryMerging because it sets synchronizedData, and it also
 * writes the LCM as the final model when the LCM wins. done re-reads the final file, reorders its
 * states, rewrites it and loads it into the editor.
 */
package hk.zendeto.cse.lantern.commands;

import hk.zendeto.cse.lantern.model.BayesNetGraphModel;
import hk.zendeto.cse.lantern.presentation.BeliefNodeFig;
import hk.zendeto.cse.lantern.tools.LocalSpecifiedEmLearner;
import hk.zendeto.cse.lantern.ui.AnalysisProgressDialog;
import hk.zendeto.cse.lantern.ui.LearnThreeLayerModelDialog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.ForkJoinPool;
import java.util.concurrent.RecursiveAction;

import javax.swing.SwingWorker;

import telvolin.graph.AbstractNode;
import telvolin.graph.DirectedNode;
import telvolin.graph.TreeChecker;
import org.latlab.io.ParseException;
import org.latlab.io.Parser;
import org.latlab.io.bif.BifParser;
import org.latlab.io.bif.BifWriter;
import org.latlab.learner.EmLearner;
import org.latlab.learner.LCMlearner;
import org.latlab.learner.PostEastAdjust;
import org.latlab.model.BayesNet;
import org.latlab.model.BeliefNode;
import org.latlab.model.LTM;
import org.latlab.util.DataSet;
import org.latlab.util.Function;
import telvolin.util.Pair;
import org.latlab.util.TrialVersionLimitException;
import org.latlab.util.Utils;
import org.latlab.util.Variable;
import org.tigris.gef.base.Editor;
import org.tigris.gef.base.Globals;
import org.tigris.gef.base.SelectionManager;
import org.tigris.gef.util.Localizer;

/**
 * The command to perform learning three layer model.
 */
public class LearnThreeLayerModelCmd extends Cmd<Boolean, Void> {

	private static final long serialVersionUID = -6433383125904780591L;
	/**
	 * Created and shown in getInput; the background task reads its output directory, numeric
	 * settings and data from it.
	 */
	private LearnThreeLayerModelDialog _dialog;
	/**
	 * Path of FinalM.3L.bif in the output directory. It is set before learning starts, because
	 * learnThreeLayerModel may already write the LCM there, and done reads it back.
	 */
	private String _Output;	
	/**
	 * Becomes 1 only when the three-layer model wins the BIC comparison and its root degree is at
	 * least three. While it stays 0, the final file holds the LCM.
	 */
	private int _FinalThreeModel;
	/**
	 * Data projected onto the model's leaf variables and synchronized with it. The merging, MI and
	 * root-cardinality steps all score against this field.
	 */
	private DataSet synchronizedData;
	private Double threeModelBIC;
	
	/**
	 * Constructs a default three layer model learning command.
	 */
	public LearnThreeLayerModelCmd() {
		super(Localizer.localize("GefBase", "LearnThreeLayerModel"));
	}
	
	/**
	 * Asks for the input. Test whether tree model first, and then ask for input.
	 */
	@Override
	protected boolean getInput() {
		// Checks run in this order on purpose. correctSelection casts every figure to
		// BeliefNodeFig, so it must come after checkSelection has confirmed their types.
		Editor editor = Globals.curEditor();
		BayesNet model =
			((BayesNetGraphModel) editor.getGraphModel()).getNetwork();

		// Test whether the learning algorithm works on this model.
		if (!TreeChecker.isBayesNet(model))
			throw new UnsupportedOperationException(Localizer.localize("GefBase",
					"NoTreeModel"));
		
		// test whether any node has been selected
		SelectionManager sm = Globals.curEditor().getSelectionManager();
		if (!checkSelection(sm))
			throw new UnsupportedOperationException(Localizer.localize("GefBase",
			"PleaseSelectAtLeastTwoBeliefNode"));
		
		// test whether the selection is correct
		if (!correctSelection(sm))
			throw new UnsupportedOperationException(Localizer.localize("GefBase",
			"SelectBothLatentObservedUnderSameSubtree"));
		
		// The dialog's show result is returned as the outcome of input gathering.
		_dialog = new LearnThreeLayerModelDialog();
		_dialog.create();
		return _dialog.show();
	}
	
	/**
	 * Checks that no selected leaf node has a selected latent parent.
	 */
	private boolean correctSelection(SelectionManager sm) {
		// Splits the selected nodes into leaves and non-leaves. Selecting latent H together with
		// its leaf child X fails, because X's parent H is in latSet.
		HashSet<BeliefNode> latSet = new HashSet<BeliefNode>();
		HashSet<BeliefNode> leafSet = new HashSet<BeliefNode>();
		
		for (Object fig : sm.getFigs()) {
			BeliefNodeFig node = (BeliefNodeFig) fig;
			BeliefNode currentNode = node.getOwner();
			if(currentNode.isLeaf())
				leafSet.add(currentNode);
			else
				latSet.add(currentNode);
		}
		
		for(BeliefNode node : leafSet){
			BeliefNode parent = (BeliefNode)node.getParent();
			if(latSet.contains(parent))
				return false;
		}
		return true;
	}

	/**
	 * Checks whether the selection is correct.
	 * @param sm
	 * @return
	 */
	private boolean checkSelection(SelectionManager sm) {
		// Rejects empty and single-node selections.
		if(sm.size()<=1)
			return false;
		
		// Any selected figure that is not a belief node makes the selection invalid.
		for (Object fig : sm.getFigs()) 
			if(!(fig instanceof BeliefNodeFig))
				return false;		
		return true;
	}

	/**
	 * Performs the three layer model learning work in background. An
	 * {@link AnalysisProgressDialog} is created to show the progress.
	 * Throwables from the learning task are rethrown or shown here.
	 * 
	 * @return {@code true} if the learning succeeded
	 *         {@code false} otherwise
	 */
	@Override
	protected Boolean doInBackground() {
		try {
			// The inner worker returns its Throwable instead of throwing it. This lets the outer
			// method fetch it with get and rethrow it into the catch clauses below.
			SwingWorker<Throwable, Void> task =	new SwingWorker<Throwable, Void>() {
				
					@Override
					protected Throwable doInBackground() {
						try {
							String outputDir = _dialog.getOutputDirectory();
                            File outputDirFile = new File(outputDir);
                            
                            // The entire directory containing the output files is erased
							deleteDirectory(outputDirFile);
							outputDirFile.mkdir();                           
							
                            _Output = outputDirFile + File.separator + "FinalM.3L.bif";

							LTM modelThreeLayer = learnThreeLayerModel();
							// Merging only happens when at least one leaf was selected. tryMerging
							// reads synchronizedData, which learnThreeLayerModel has just set.
							if(!noLeafSelected())
								modelThreeLayer = tryMerging(modelThreeLayer);
																						
							// M.3L.bif always receives the three-layer model, merged or not,
							// whichever model is final.
							String OutputThreeLayerModel = outputDirFile + File.separator + "M.3L.bif";
							OutputStream outStream = new FileOutputStream(OutputThreeLayerModel);
							BifWriter writer = new BifWriter(outStream);
							writer.write(modelThreeLayer);
							
							// the three layer model is chosen as the final model
							if(_FinalThreeModel ==1){
								OutputStream outStream2 = new FileOutputStream(_Output);
								BifWriter writer2 = new BifWriter(outStream2);
								writer2.write(modelThreeLayer);
							}
														
						} catch (Throwable e) {
							return e;
						}
						return null;
					}
				};
			AnalysisProgressDialog progressDialog = new AnalysisProgressDialog(
					null, task);
			Executor executor = Executors.newCachedThreadPool();
			// With no data in the dialog, the method returns false before the task is started.
			if(_dialog.getData()==null)
				return false;
						
			executor.execute(task);
			progressDialog.setVisible(true);
			// A cancelled or unfinished task skips this block and falls through to return false.
			if (task.isDone() && !task.isCancelled()) {
				// get yields the Throwable captured by the worker, or null on success. A non-null
				// value is rethrown so the localized mappings below apply to it.
				Throwable error = task.get();
				if (error != null)
					throw error;
				return true;
			}
		} catch (NumberFormatException nfe) {
			// Raised, among other places, by Integer.parseInt on the dialog's step and restart
			// fields.
			throw new IllegalArgumentException(Localizer.localize("GefBase",
					"WrongIntputFormat"), nfe);
		} catch (FileNotFoundException fnfe) {
			throw new IllegalArgumentException(Localizer.localize("GefBase",
					"DataNotFound"), fnfe);
		} catch (UnsupportedOperationException uoe) {
			throw new IllegalArgumentException(Localizer.localize("GefBase",
					"UnsupportedDataFormat"), uoe);
		} catch (TrialVersionLimitException e) {
			throw new TrialVersionLimitException(String.format(Localizer
					.localize("GefBase", "TrialLimitReached"),
					50));
		} catch (OutOfMemoryError e) {
			throw new RuntimeException(Localizer
					.localize("GefBase", "OutOfMemory"), e);
		} catch (Throwable e) {
			// Any other failure is shown to the user and the method reports false.
			showException(Localizer.localize("GefBase", "Error"), e);
		}
		return false;
	}

	/**
	 * Learns the three layer model from the selected nodes, compares it with
	 * an LCM learned on the same data and writes the final model file if the
	 * LCM is chosen.
	 */
	private LTM learnThreeLayerModel() throws IOException {

		Editor editor = Globals.curEditor();
		SelectionManager sm = editor.getSelectionManager();

		// Filled by ConstructNewModel with one leaf per intermediate latent node. bestSImodel uses
		// these leaves to find the parents whose cardinality it may raise.
		HashSet<BeliefNode> LeafSetForSiUse = new HashSet<BeliefNode>();

		// Construct the new model from the selected nodes
		LTM ThreeLayerModel = ConstructNewModel(sm, LeafSetForSiUse);
				
        EmLearner emLearner = new EmLearner();        
        emLearner.setLocalMaximaEscapeMethod("ChickeringHeckerman");
        // Non-numeric text here throws NumberFormatException, which doInBackground reports as a
        // wrong input format.
        emLearner.setMaxNumberOfSteps(Integer.parseInt(_dialog.getMaxStepsText()));
        emLearner.setNumberOfRestarts(Integer.parseInt(_dialog.getNumRestartsText()));
        emLearner.setReuseFlag(false);
        emLearner.setThreshold(0.01);
                      
		DataSet data = _dialog.getData();
		// The data keeps only the model's leaf columns, and is then synchronized with the model
		// before any EM or BIC call.
		data = data.project(new ArrayList<Variable>(ThreeLayerModel.getLeafVars()));
		data = data.synchronize(ThreeLayerModel);
				
		// EM on the 3 Layer model
		ThreeLayerModel = (LTM) emLearner.em(ThreeLayerModel, data);
		
		
		// Greedy search. Each round builds two candidates: the root with cardinality plus one, and
		// the best single intermediate-node increment. The better of the two is accepted only if
		// it beats the current BIC by more than 0.01. Example: a current BIC of -1000.00 and a
		// best candidate of -999.995 give a gain of 0.005, so the loop stops.
		while(true){						
			Variable root = ThreeLayerModel.getRoot().getVariable();
			int maxPossibleCard = ThreeLayerModel.getRoot().computeMaxPossibleCardInHLCM();
			int nextCardinality = root.getCardinality()+1;
			Variable newVar = new Variable(nextCardinality);
			LTM nextModel = ThreeLayerModel;
			// The root only grows while the new cardinality stays strictly below the maximum.
			// Otherwise nextModel remains the current model, so only modelSI can win.
			if(nextCardinality<maxPossibleCard){
				// if cardinality increment on the root
				nextModel = ThreeLayerModel.manipulation_VariableReplacement(root, newVar);				
				// EM on root increase model
				nextModel = (LTM) emLearner.em(nextModel, data);
			}
			// continue to try S increment on each FO nodes
			LTM modelSI = bestSImodel(LeafSetForSiUse, ThreeLayerModel, emLearner, data);
			
			// best BIC model in the all searched models 
			LTM bestModel = null;
			// On equal scores the intermediate-node candidate is chosen.
			if(nextModel.getBICScore(data)>modelSI.getBICScore(data))
				bestModel = nextModel;
			else
				bestModel = modelSI;
			
			if(bestModel.getBICScore(data)-ThreeLayerModel.getBICScore(data)>0.01)
				ThreeLayerModel = bestModel;
			else
				break;			
		}
		threeModelBIC = ThreeLayerModel.getBICScore(data);
		
		// run LCM and get LCMModel
		LCMlearner _lcmLearner = new LCMlearner();
		_lcmLearner.setEMSettings(40, 80, 0.01);
		String outputDir = _dialog.getOutputDirectory();
		_lcmLearner.setOutputDir(outputDir);
		LTM LCMModel = _lcmLearner.search(data);		
		double lcmModelBIC = LCMModel.getBICScore(data);
		_lcmLearner.getFinalModelFile();
		
		// The scores are compared by magnitude. Example: three-layer -1200 against LCM -1250 gives
		// 1200 < 1250, so the three-layer branch is taken.
		if(Math.abs(threeModelBIC)<Math.abs(lcmModelBIC)){
			// the three layer model is kept as the final model only if its
			// root has a degree of at least three; otherwise the LCM is written

			int degree = ThreeLayerModel.getRoot().getDegree();
			if(degree<3){
				OutputStream outStream = new FileOutputStream(_Output);
				BifWriter writer = new BifWriter(outStream);
				writer.write(LCMModel);				
			}else
				_FinalThreeModel = 1;			
		}else{
			// final LCM model will be given because the LCM model has better BIC on data
			OutputStream outStream = new FileOutputStream(_Output);
			BifWriter writer = new BifWriter(outStream);
			writer.write(LCMModel); 

		}
		
		// the synchronizedData is also passed to the other methods in the next steps
		synchronizedData = data;
		
		return ThreeLayerModel;
	}

	/**
	 * construct a new LTM with intermediate node eliminated.
	 * 
	 * @param sm
	 * @param SI
	 * @return
	 */
	private LTM ConstructNewModel(SelectionManager sm, HashSet<BeliefNode> SI) {
		// The new root starts binary. Copies of selected latent parents also start at cardinality
		// 2 and keep the original parent's name, so later lookups match them by name.
		LTM model = new LTM();
		int currentCardinality = 2;
		Variable var = new Variable(currentCardinality);
		BeliefNode rootNode = model.addNode(var);

		for (Object fig : sm.getFigs()) {

			BeliefNodeFig node = (BeliefNodeFig) fig;
			BeliefNode currentNode = node.getOwner();
			if (currentNode.isLeaf()) {
				currentNode = model.addNode(currentNode.getVariable());
				BeliefNode parent = (BeliefNode) node.getOwner().getParent();
				// Only the first selected leaf under a given parent creates that parent's copy.
				// That leaf is the one recorded in SI.
				if (!model.containsNode(parent.getName())) {
					// the current node's parent is not yet added into the model
					Variable newParent = new Variable(currentCardinality);
					newParent.setName(parent.getName());
					parent = model.addNode(newParent);
					model.addEdge(parent, rootNode);
					SI.add(currentNode);
				}
				// In the else case parent is still the node from the editor's network, so the copy
				// inside the new model is fetched by name.
				model.addEdge(currentNode, model.getNode(parent.getName()));
			} else {
				// A selected latent node keeps its own copy under the root only if it has at least
				// two leaf children. Otherwise its leaf children hang directly from the new root.
				if (checkNumLeafChild(currentNode)) {
					currentNode = model.addNode(currentNode.getVariable());
					model.addEdge(currentNode, rootNode);
				} else {
					currentNode = rootNode;
				}
				for (DirectedNode children : node.getOwner().getChildren()) {
					BeliefNode child = (BeliefNode) children;
					if (child.isLeaf()) {
						child = model.addNode(child.getVariable());
						model.addEdge(child, currentNode);
					}
				}

			}
		}
		
		// if an intermediate node has at most one child, then we remove this intermediate node
		HashSet<DirectedNode> nodeNeedRemove = new HashSet<DirectedNode>();
		// A root child of degree at most 2 has its root edge plus at most one child. Its children
		// are collected first so the graph is not changed while it is being iterated.
		for(DirectedNode child : rootNode.getChildren()){
			if(child.getDegree()<=2)
				nodeNeedRemove.addAll(((BeliefNode) child).getChildren());
		}
		
		// Each collected leaf loses its intermediate parent, moves up under the root, and leaves
		// SI. This keeps bestSImodel from looking for a parent that no longer exists.
		for(DirectedNode leaf:nodeNeedRemove){
			BeliefNode parent = (BeliefNode) leaf.getParent();
			model.removeNode(parent);
			SI.remove(leaf);
			model.addEdge(leaf, rootNode);
		}		
			
		return model;
	}

	/**
	 * Starts with bestBIC at negative infinity, so any valid candidate replaces the input model.
	 * If every candidate is skipped, the input model is returned unchanged.
	 */
	private LTM bestSImodel(HashSet<BeliefNode> LeafSetForSiUse, LTM model,EmLearner emLearner, DataSet data) {
		LTM best = model;
		double bestBIC = Double.NEGATIVE_INFINITY;
		for (BeliefNode leaf : LeafSetForSiUse) {
			// The parent is looked up by the leaf's variable, because the model passed in is a
			// different object from the one SI was built on.
			BeliefNode parent = (BeliefNode) model.getNode(leaf.getVariable()).getParent();
			Variable parentVar = parent.getVariable();
			int newCardinality = parentVar.getCardinality()+1;
			Variable newVar = new Variable(newCardinality);
			int maxCard = parent.computeMaxPossibleCardInHLCM();
			
			// Here the new cardinality may equal the maximum, unlike the root's strict limit in
			// learnThreeLayerModel.
			if(newCardinality>maxCard)
				continue;
			
			// try S Increment
			LTM nextModel = model.manipulation_VariableReplacement(parentVar, newVar);
			// EM for each S increase model
			nextModel = (LTM) emLearner.em(nextModel, data);
			double BIC = nextModel.getBICScore(data);
			if(BIC>bestBIC){
				bestBIC = BIC;
				best = nextModel;
			}		
		}
		return best;
	}

	/**
	 * Checks whether no leaf node was selected. If so the merging to generate good four layer model is not necessary.
	 * @return
	 */
	private boolean noLeafSelected() {
		// Returns true for a selection with no leaf belief nodes.
		SelectionManager sm = Globals.curEditor().getSelectionManager();
		 for(Object fig : sm.getFigs()){
			 if(((BeliefNodeFig)fig).getOwner().isLeaf())
				 return false;
		 }
		 return true;
	}

	/**
	 * get the best merging model
	 * @param model
	 * @return
	 */
	private LTM tryMerging(LTM model){
		// get all leaf variables
		List<Variable> leafVars = new ArrayList<Variable>();
		// The order of leafVars sets the row and column indices of the MI matrix used in the
		// search below.
		leafVars.addAll(model.getLeafVars());
		// create a mi computer
		EmpiricalMiComputer miComputer  = new EmpiricalMiComputer(synchronizedData, leafVars , false);
		double leafMis[][] = miComputer.computePairwise();
		
		miComputer = null;		
		
		
		SelectionManager sm = Globals.curEditor().getSelectionManager();
		// Two root children whose names are both in this set are never merged with each other.
		Set<String> selectedNonleafNames = new HashSet<String>();
		for(Object fig : sm.getFigs()){
			if(!((BeliefNodeFig)fig).getOwner().isLeaf())
				selectedNonleafNames.add(((BeliefNodeFig)fig).getOwner().getName());
		}
		
		
		boolean isChanged = false;
		
		model.getLoglikelihood(synchronizedData);
		double preBIC = model.getBICScore(synchronizedData);
		// Greedy merging. Each round picks the pair of root children with the highest MI between
		// any leaf under one and any leaf under the other; a leaf child stands for itself. It
		// merges that pair on a clone and keeps the result unless BIC falls. An equal BIC is
		// accepted.
		while(true){
			List<DirectedNode> childrenOfRoot = new ArrayList<DirectedNode>();
			childrenOfRoot.addAll(model.getRoot().getChildren());
			// With fewer than two root children there is nothing left to merge.
			if(childrenOfRoot.size()<2)
				break;
			// compute the highest mi		
			double max = Double.NEGATIVE_INFINITY;		
			Pair<String, String>  maxPair = null;
			for(int i = 0;i<childrenOfRoot.size();++i){
				for(int j = i+1; j<childrenOfRoot.size();++j){
					if(selectedNonleafNames.contains(childrenOfRoot.get(i).getName())&&selectedNonleafNames.contains(childrenOfRoot.get(j).getName()))
						continue;
					Set<DirectedNode> leafSet1 = new HashSet<DirectedNode>();
					if(childrenOfRoot.get(i).isLeaf())
						leafSet1.add(childrenOfRoot.get(i));
					else
						leafSet1 = childrenOfRoot.get(i).getChildren();
					
					Set<DirectedNode> leafSet2 = new HashSet<DirectedNode>();
					if(childrenOfRoot.get(j).isLeaf())
						leafSet2.add(childrenOfRoot.get(j));
					else
						leafSet2 = childrenOfRoot.get(j).getChildren();
					
					int index1,index2;
					for(DirectedNode node1 : leafSet1){
						for(DirectedNode node2 : leafSet2){
							 // Children of latent root children are leaves, as built by
							 // ConstructNewModel and mergeMaxMIS, so their variables can be found
							 // in leafVars.
							 index1 = leafVars.indexOf(((BeliefNode)node1).getVariable());
							 index2 = leafVars.indexOf(((BeliefNode)node2).getVariable());
							if(max<leafMis[index1][index2]){
								max = leafMis[index1][index2];
								maxPair = new Pair<String,String>(childrenOfRoot.get(i).getName(),childrenOfRoot.get(j).getName());
							}
						}
					}
				}
			}
			
			
			// Working on a clone means a rejected merge leaves model untouched for the return
			// value.
			LTM newModel = model.clone();
			newModel = mergeMaxMIS(newModel, maxPair);
			
			double newBIC = newModel.getBICScore(synchronizedData);
			if(preBIC>newBIC)
				break;
			model = newModel;
			isChanged = true;
			preBIC = newBIC;
		}
		
		// The extra root fitting and full EM only run when at least one merge was accepted.
		if(isChanged){
			model=minimizeRootCard(model);
			
	        EmLearner emLearner = new EmLearner();        
	        emLearner.setLocalMaximaEscapeMethod("ChickeringHeckerman");
	        emLearner.setMaxNumberOfSteps(300);
	        emLearner.setNumberOfRestarts(256);
	        emLearner.setReuseFlag(false);
	        emLearner.setThreshold(0.01);
	        model = (LTM)emLearner.em(model, synchronizedData);
		}
			
		return model;
	}
	
	/**
	 * Merges the given node pair under a new latent node and re-estimates
	 * the parameters around the new node.
	 * @param model
	 * @param pair
	 * @return
	 */
	private LTM mergeMaxMIS(LTM model, Pair<String, String> pair){
		// Both nodes are root children, so node1's parent serves as the shared parent. The new
		// latent node takes the larger of the two cardinalities.
		BeliefNode node1 = model.getNodeByName(pair.first);
		BeliefNode node2 = model.getNodeByName(pair.second);
		
		BeliefNode parentNode = (BeliefNode) node1.getParent();
		
		boolean isleaf1 = node1.isLeaf();
		boolean isleaf2 = node2.isLeaf();
		
		int card = Math.max(node1.getVariable().getCardinality(), node2.getVariable().getCardinality());
		
		BeliefNode newNode = model.addNode(new Variable(card));
		if(!isleaf1||!isleaf2){
			// Both latent: their children move under the new node, which takes their place. Each
			// child set is copied first because removing edges changes the live collection.
			if(!isleaf1&&!isleaf2){
				model.addEdge(newNode, parentNode);
				Set<DirectedNode> children1 = new HashSet<DirectedNode>();				
				children1.addAll(node1.getChildren());
				for(DirectedNode child : children1){					
					model.removeEdge(child.getEdge(node1));
					model.addEdge(child, newNode);					
				}
				model.removeEdge(node1.getEdge(parentNode));
				model.removeNode(node1);
								
				Set<DirectedNode> children2 = new HashSet<DirectedNode>();
				children2.addAll(node2.getChildren());
				for(DirectedNode child : children2){
					model.removeEdge(child.getEdge(node2));
                    model.addEdge(child, newNode);	 
				}
				model.removeEdge(node2.getEdge(parentNode));
				model.removeNode(node2);

			}else{
				// Swapping makes node1 the latent node. Its children move under the new node, and
				// leaf node2 is re-parented there.
				if(isleaf1){
					BeliefNode temNode = node1;
					node1 = node2;
					node2 = temNode;
				}
				model.addEdge(newNode, parentNode);
				Set<DirectedNode> children1 = new HashSet<DirectedNode>();				
				children1.addAll(node1.getChildren());
				for(DirectedNode child : children1){					
					model.removeEdge(child.getEdge(node1));
					model.addEdge(child, newNode);					
				}
				model.removeEdge(node1.getEdge(parentNode));
				model.removeNode(node1);
								
				model.addEdge(node2, newNode);
				model.removeEdge(node2.getEdge(parentNode));		
			}
		}else{
			// Both leaves: they are detached from the root and placed under a new latent child of
			// the root.
			model.removeEdge(node1.getEdge(parentNode));
			model.removeEdge(node2.getEdge(parentNode));
			
			model.addEdge(node1, newNode);
			model.addEdge(node2, newNode);			
			model.addEdge(newNode, parentNode);
		}
		
		// Local EM then re-estimates only the new node and its direct children. Example: merging
		// leaves A (card 3) and B (card 2) gives a card-3 node, and only it, A and B are updated.
		HashSet<String> dontUpdateSet = new HashSet<String>();
		for(AbstractNode node : model.getNodes()){
			if(node==newNode || ((BeliefNode)node).getParent()==newNode)
				continue;
			dontUpdateSet.add(node.getName());			
		}
		
		LocalSpecifiedEmLearner emLearner = new LocalSpecifiedEmLearner();
        emLearner.setLocalMaximaEscapeMethod("ChickeringHeckerman");
        emLearner.setMaxNumberOfSteps(80);
        emLearner.setNumberOfRestarts(40);
        emLearner.setReuseFlag(false);
        emLearner.setThreshold(0.01);
        emLearner.setDontUpdateNodes(dontUpdateSet);
        model = (LTM) emLearner.em(model, synchronizedData);
        
        return model;
	}
	
	/**
	 * First fits only the root and its children. It then lowers the root cardinality by one at a
	 * time, down to a minimum of 2, as long as BIC does not fall.
	 */
	private LTM minimizeRootCard(LTM model) {
		// The set holds names, so it still applies to the models produced after the root variable
		// is replaced.
		HashSet<String> dontUpdateSet = new HashSet<String>();
		for(AbstractNode node : model.getNodes()){
			if(node==model.getRoot() || ((BeliefNode)node).getParent()==model.getRoot())
				continue;
			dontUpdateSet.add(node.getName());			
		}
		LocalSpecifiedEmLearner emLearner = new LocalSpecifiedEmLearner();
        emLearner.setLocalMaximaEscapeMethod("ChickeringHeckerman");
        emLearner.setMaxNumberOfSteps(80);
        emLearner.setNumberOfRestarts(40);
        emLearner.setReuseFlag(false);
        emLearner.setThreshold(0.01);
        emLearner.setDontUpdateNodes(dontUpdateSet);
        model = (LTM) emLearner.em(model, synchronizedData);
        
        double preBIC = model.getBICScore(synchronizedData);
        while(model.getRoot().getVariable().getCardinality()>2){
			LTM newModel = model.manipulation_VariableReplacement(model.getRoot().getVariable(), new Variable(model.getRoot().getVariable().getCardinality()-1));
			 newModel = (LTM) emLearner.em(newModel, synchronizedData);
			 double newBIC = newModel.getBICScore(synchronizedData);
			 if(preBIC>newBIC)
				 break;
			 model = newModel;
			 preBIC = newBIC;
		}
        return model;
	}

	/**
	 * Checks whether the node has more than one leaf child.
	 * 
	 * @param node
	 * @return
	 */
	protected boolean checkNumLeafChild(BeliefNode node) {
		// Returns true only when there are at least two leaf children. Example: three children
		// with one leaf gives false.
		int moreThanOneLeaf = 0;
		int count = 0;
		
		for (DirectedNode child : node.getChildren()) {
			if (child.isLeaf())
				count++;
		}
		if (count > 1){
			moreThanOneLeaf = 1;
		}
		return moreThanOneLeaf > 0;
	}

	
	/**
	 * After the work succeeds, the states of the final model are reordered,
	 * the model is saved and then loaded into the editor.
	 * 
	 * @param succeed
	 */
	@Override
	protected void done(Boolean succeed) {

		// load the model only if it exists.
		if (succeed != null && succeed) {

			// add the data file path to the graph model
			String dataPath = 
				((BayesNetGraphModel) Globals.curEditor().getGraphModel()).getDataFilePath();
			((BayesNetGraphModel) Globals.curEditor().getGraphModel()).setDataFilePath(dataPath);
			
			BayesNet network = null;
			try {
				// Re-reads whichever model was written to the final path, either the LCM or the
				// three-layer model.
				Parser parser = new BifParser(new FileInputStream(_Output), "UTF-8");
				network = new BayesNet();
				parser.parse(network);
			} catch (FileNotFoundException e1) {
				throw new IllegalArgumentException(Localizer.localize("GefBase",
						"OpenDocumentError"), e1);
			} catch (ParseException e) {
				throw new IllegalArgumentException(Localizer.localize("GefBase",
						"OpenDocumentError"), e);
			}
			
			BayesNet modelReorderStates = PostEastAdjust.reorderStates(network);
			// The result of the first reordering is passed through reorderStates again before the
			// file is overwritten.
			modelReorderStates = PostEastAdjust.reorderStates(modelReorderStates);
			OutputStream outStream;
			try {
				outStream = new FileOutputStream(_Output);
				BifWriter writer = new BifWriter(outStream);
				writer.write(modelReorderStates);
			} catch (FileNotFoundException e) {				
				// A write failure is only printed, and loading still goes ahead with whatever file
				// is on disk.
				e.printStackTrace();
			} catch (UnsupportedEncodingException e) {				
				e.printStackTrace();
			} 

			// Opens the final file in the editor, then applies the default format and layout to
			// it.
			DocumentOpenCmd loadCmd = new DocumentOpenCmd();
			loadCmd.setFilename(_Output);
			loadCmd.done(null);
			
			DefaultFormatAndLayoutCmd formatCmd = new DefaultFormatAndLayoutCmd();
			formatCmd.doIt();
		}
	}
	

	/**
	 * Recursively delete the whole directory
	 * 
	 * @param path
	 */
	private void deleteDirectory(File path) {
		// Depth-first: a directory's contents are removed before the directory itself, since
		// File.delete removes only empty directories. Delete results are not checked.
		if (path.exists()) {
			File[] files = path.listFiles();
			for (File file : files) {
				if (file.isDirectory()) {
					deleteDirectory(file);
				} else {
					file.delete();
				}
			}
			path.delete();
		}		
	}
	
	
	 /**
	  * Fills a symmetric matrix with the empirical mutual information of every variable pair. With
	  * normalize set, each value is divided by the square root of the product of the two marginal
	  * entropies.
	  */
	 public class EmpiricalMiComputer
	 {
	   	 private final  DataSet data;
	   	 private final List<Variable> variables;
	   	 private final boolean  normalize;  	 

	   	 public  EmpiricalMiComputer(DataSet data, List<Variable> variables, boolean normalize)
	   	 {
	   		 this.data = data;
	   		 this.normalize = normalize;
	         this.variables = variables;
	    }

	      protected double compute(Variable vi, Variable vj)
	     {
	          Function pairDist = computeEmpDist(Arrays.asList(vi, vj), data);

	          double mi =  Utils.computeMutualInformation(pairDist);
	          if (normalize) {
				double enti = Utils.computeEntropy(pairDist.sumOut(vj));
		          double entj = Utils.computeEntropy(pairDist.sumOut(vi));
		          // When mi is zero the division is skipped, so zero-entropy variables give 0
		          // rather than NaN.
		          if(mi!=0){
		        	  mi /= Math.sqrt(enti * entj);	   
		          }
	        	  
	          }
	       
	          return mi;
	      }

	     
	     /**
	      * Each call builds a new matrix and a new ForkJoinPool. The diagonal stays 0, because
	      * every row starts at j = i + 1.
	      */
	     public double[][] computePairwise(){	    
	         Implementation implementation = new Implementation();
	         implementation.computeParallel();
	         return implementation.values;
	     }
	     
	     private class Implementation{
	    	 
	    	 private double values[][];
	    	 
	    	 private Implementation(){
	    		 values =  new double[variables.size()][variables.size()];
	    	 }
	    	 	
	    	 private void computeParallel(){
	    		 ForkJoinPool pool = new ForkJoinPool();
	    		 pool.invoke(new ParallelComputation(0, variables.size()));
	    	 }
	    	 
	    	private void computeFirstRange(int start, int end)
	    	{
	    		for(int i = start;i<end;++i){
	    			 computeSecondRange(i, i+1, variables.size());
	    		}
	    	}

	    	/**
	    	 * Row base writes cell (base, j) and its mirror only for j > base. Cell (a, b) with a
	    	 * < b is therefore written only by row a, so parallel tasks never write the same cell.
	    	 */
	    	private void computeSecondRange(int base, int start, int end)
	    	{
	    		Variable v1 = variables.get(base);
	    		for(int j = start; j< end; ++j){
	    			Variable v2 = variables.get(j);
	    			values[base][j] = compute(v1, v2);
	    			values[j][base] = values[base][j];
	    		}
	    	}
	    	 
	    	 private class ParallelComputation extends RecursiveAction{

	    		 private final int start;
	    		 private final int end;
	    		 /**
	    		  * Ranges of at most 10 rows are computed in one task. Example: 25 rows split into
	    		  * [0,12) and [12,25), then into [0,6), [6,12), [12,18) and [18,25).
	    		  */
	    		 private final static int THRESHOLD = 10;
	    		
	    		 private ParallelComputation(int start, int end){
	    			 this.start = start;
	    			 this.end = end;
	    		 }

	    		
	    		 private void computeDirectly()
	    		 {
	    			 computeFirstRange(start, end);
	    		 }
		    	
	    		 @Override
				protected void compute() {		
						int length = end -start;
						if(length<=THRESHOLD) {
							computeDirectly();
							return;
						} 
						
						int split = length/2;
						invokeAll(new  ParallelComputation(start, start+split),
			            		new ParallelComputation(start+split, end));							
				}						
	    	 }	    	 
	     }	    
	   }	      
	   
	

	/**
	 * Computes the empirical marginal distribution on the specified variables.
	 * 
	 * @param varPair	the variables in the marginal distribution
	 * @return	the empirical marginal distribution
	 */
	private Function computeEmpDist(List<Variable> varPair, DataSet _data) {
		// binarySearch assumes the data's variable array is sorted in Variable's natural order.
		Variable[] vars = _data.getVariables();
		// The map is created empty, so both lookups return null and both variables are read from
		// observed data columns.
		Map<Variable, Map<DataSet.DataCase, Function>> _latentPosts = new HashMap<Variable, Map<DataSet.DataCase, Function>>();
		Variable vi = varPair.get(0);
		Variable vj = varPair.get(1);

		// find the indices of the variables
		int viIdx = -1;
		int vjIdx = -1;

		Map<DataSet.DataCase, Function> viPosts = _latentPosts.get(vi);
		if (viPosts == null)
			viIdx = Arrays.binarySearch(vars, vi);

		Map<DataSet.DataCase, Function> vjPosts = _latentPosts.get(vj);
		if (vjPosts == null)
			vjIdx = Arrays.binarySearch(vars, vj);

		// compute the marginal distribution
		Function empDist = Function.createFunction(varPair);

		for (DataSet.DataCase datum : _data.getData()) {
			int[] states = datum.getStates();

			// skip data that misses either of the variables
			if ((viIdx != -1 && states[viIdx] == -1)
					|| (vjIdx != -1 && states[vjIdx] == -1)) {
				continue;
			}

			// compute the frequency
			Function freq;

			// first variable involved
			if (viPosts == null) {
				// compute frequency for an observation
				freq = Function.createIndicatorFunction(vi, states[viIdx]);
			} else {
				freq = viPosts.get(datum);
			}

			// second variable involved
			if (vjPosts == null) {
				// compute frequency for an observation
				freq = freq.times(Function.createIndicatorFunction(vj,
						states[vjIdx]));
			} else {
				freq = freq.times(vjPosts.get(datum));
			}

			// weight the frequency
			freq = freq.times(datum.getWeight());
			empDist.plus(freq);
		}
		// Normalization turns the weighted counts into probabilities. Example: (0,1) with weight 3
		// and (1,1) with weight 1 give 0.75 and 0.25.
		empDist.normalize();

		return empDist;
	}	
	
}
