/*
 * Learns a family of latent tree models over one data set, scores them by BIC or AIC, records the
 * winners and measures each model against the class label. The observed variables are first
 * grouped into sibling clusters. learn dispatches to one of five learnVer methods, and each of
 * them first calls studyVariableBasedModels. That call builds the model families switched on in
 * enables, appends each model's root to the observed variables, and fills those new columns with
 * the most probable root state per instance after propagation. Selection methods walk these
 * columns by fixed index offsets and append Winner records, while evaluation methods compute NMI
 * between each root column and the class column. Versions 1 and 2 then sort the clusters and build
 * a second, cluster-based family with its own extended data, which reads the first extended data,
 * and all progress is printed and gathered in runlog.
 */
package telvolin.learner.ltm3;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.apache.commons.cli.Option;
import org.apache.commons.cli.OptionBuilder;

import telvolin.analysis.miCurve.EmpiricalDistributionComputer;
import telvolin.data.Instance;
import telvolin.data.MixedDataSet;
import telvolin.learner.common.EmpiricalLatentMiComputer;
import telvolin.learner.common.SpanningTreeBuilder;
import telvolin.learner.geast.IModelWithScore;
import telvolin.learner.geast.context.Context;
import telvolin.learner.sclust.ArgumentsHelper;
import telvolin.model.BeliefNode;
import telvolin.model.DiscreteBeliefNode;
import telvolin.model.Gltm;
import telvolin.reasoner.CliqueTreePropagation;
import telvolin.util.DiscreteVariable;
import telvolin.util.Function;
import telvolin.util.Utils;
import telvolin.util.Variable;

/**
 * Uses link, estimate, Prototype, findSiblingClusters, addSubModel, adjustRootCardinality,
 * buildWithDirectLeaves, minK, lcmLearnerFactory and current without defining them in this class.
 */
public class LtmsUniDimCluster extends Ltm3Semi_public
{
	/**
	 * Picks the learnVer method that learn runs, 1 to 5; any other value makes learn return null.
	 */
	private int ver;
	/**
	 * Switches for the five model families, in order: pure Ltm3, flat Ltms, semi Ltm3s, LCM and
	 * spectral models. learnVer3 and learnVer5 change them and the change stays on the instance. A
	 * disabled family among the first four still takes null slots in extVars and zero columns in
	 * extData.
	 */
	private boolean enables[] = new boolean[5];
	
	/**
	 * Everything passed to padInfo is appended here as well as printed, so after a run it holds
	 * the full progress text.
	 */
	public String runlog;
	/**
	 * Set from context.data() at the start of learn; every model is learned on it and every
	 * extended row is derived from its instances in order.
	 */
	private MixedDataSet learnData;  

	/**
	 * Holds the class variable last, so index M-1 is the class label that every evaluation
	 * compares against.
	 */
	private List<Variable> orgVarlist;					//原始的全部观测变量
	public IModelWithScore pureLtm3;					//将 L 个簇变成纯 Ltm3
	private List<IModelWithScore> flatLtms;				//L 个簇 -> L 个 Ltm
	/**
	 * Filled with one entry per cluster in cluster order; the j-th entry is later read back as the
	 * root standing for the j-th cluster when clusters are sorted by NMI with the pure Ltm3 root.
	 */
	private List<Variable> flatLtmsRootVariables;		//L 个潜在变量，分别是 Ltm 的根
	public List<IModelWithScore> semiLtm3;				//k and L-k 分成 2 部分
	private IModelWithScore  pureLcm;

	/**
	 * Layout: M original columns, the pure Ltm3 root at M, L flat roots at M+1..M+L, L semi roots
	 * at M+L+1..M+2L, the LCM root at M+2L+1, then any spectral roots. For M = 5 and L = 3 the LCM
	 * root sits at index 12.
	 */
	private List<Variable> extVars;						//扩充了潜在变量后的变量，扩充方式是把新产生的潜在变量在后边一一罗列
	/**
	 * Has the same rows and weights as learnData and one column per extVars entry; latent columns
	 * hold hard-assigned states.
	 */
	private MixedDataSet extData;
	/**
	 * The pure Ltm3, semi Ltm3 and LCM builders receive this flag, and each flat Ltm swaps its
	 * k-th cluster for a star whose root has class_label_cardinality states; learnVer2 turns it
	 * off.
	 */
	private boolean fixedRootCardinality;				//根变量是否固定
	private int class_label_cardinality;                //根变量的势，比如结果是 {0，1，2}，class_label_cardinality 就是 3。

	private List<IModelWithScore> clusterBased_PureLtm3;   //L 个 纯 Ltm3
	private List<IModelWithScore> clusterBased_SemiLtm3;   //L 个 semi Ltm3    
	
	/**
	 * Holds the roots of the cluster-based models with the class label first; its layout depends
	 * on which studyClustersBased method built it.
	 */
	private List<Variable> clusterBased_extVars;
	private MixedDataSet clusterBased_extData;	
	/**
	 * When true, no flat Ltm is learned. flatLtms then holds nulls, flatLtmsRootVariables takes
	 * the children of the pure Ltm3 root, and their extended columns are filled by propagating on
	 * the pure Ltm3.
	 */
	private boolean clusterBasedOperation;					//是否启用 cluster-based 方法
	
	private List<IModelWithScore> clusterBased_SemiLtm4;		//L 个 semi Ltm4   
	/**
	 * Filled by two calls of studyAndSelectSpecModelsByGivenOrderList, each adding its BIC and
	 * then its AIC winner. The order is therefore MI-BIC, MI-AIC, Sum-BIC, Sum-AIC, matching
	 * Winner types 14 to 17.
	 */
	private List<IModelWithScore> specltm3;						//Bic, Aic 调谱聚类

	/**
	 * Read only by learnVer4 to choose between its BIC and AIC winners; any value other than BIC,
	 * null included, yields the AIC one.
	 */
	public TELVOLIN.SelectionScore score;	
	
	//记录各个 Winner：模型、名称、类型
	public List<Winner> Winners;	

	
	//统计变量:	uc-ltm-bic  uc-ltm-aic  lcm  flatLtm 的 max-nmi  min-nmi  mean-nmi
	public double[] stats;	
	
	/**
	 * Pairs a chosen model with a short tag that names how it was picked; the type codes are those
	 * handled by the second constructor.
	 */
	public static class Winner {
		IModelWithScore model;
		String name;			//模型缩写名
		int type;				//1, 2, 3, 4, 5...,分别对应不同的缩写
		
		/**
		 * Used when the model and tag are already known.
		 */
		Winner(IModelWithScore model, String name, int type) {
			this.model = model;
			this.name  = name;
			this.type  = type;
		}
		
		/**
		 * Sets the tag from the type code and leaves the model for the caller to fill. An unknown
		 * code prints a message and is stored as type 0 with the tag No_Such_Case. One such code
		 * is the -1 that appendWinnerForBasicModelsByXIC passes for a score other than BIC or AIC.
		 */
		Winner(int _type) {
			type = _type;
			model = null;
			switch(_type) {
			case 1: name = "-iter1_Orig_Bic"; break; 
			case 2: name = "-iterK_Ltm3_Lcm"; break; 
			case 3: name = "-iterK_Semi_Bic"; break; 
			case 4: name = "-iterK_Semi_Lcm"; break;
			case 5: name = "-iter1_Orig_Aic"; break; 
			case 6: name = "-iterK_Sem3_Bic"; break; 
			case 7: name = "-iterK_Sem3_Aic"; break; 
			case 8: name = "-iterK_Sem4_Bic"; break; 
			case 9: name = "-iterK_Sem4_Aic"; break; 
			case 10: name = "-iter1_Bic_excLcm"; break; 
			case 11: name = "-iter1_Aic_excLcm"; break; 
			case 12: name = "-lcm"; break; 
			case 13: name = "-flatltm"; break;
			case 14: name = "-iterK_SpecMI_Bic"; break;
			case 15: name = "-iterK_SpecMI_Aic"; break;
			case 16: name = "-iterK_SpecSum_Bic"; break;
			case 17: name = "-iterK_SpecSum_Aic"; break;
			
			default: System.out.println("No such case");
			name = "No_Such_Case";
			type = 0;
			}
		}
	}
	
	/**
	 * Starts with the pure Ltm3, flat Ltms, semi Ltm3s and LCM switched on and spectral models
	 * off. Every model and extended data set stays null until learn runs. The third value handed
	 * to the parent is a fixed 0.
	 */
	LtmsUniDimCluster(Context context, double threshold, boolean unitImprovement, int version, boolean fixedRoot){
		super(context, threshold,0,unitImprovement);
		enables[0] = true;
		enables[1] = true;
		enables[2] = true;
		enables[3] = true;
		enables[4] = false;
		
		runlog = "";
		ver = version;
		fixedRootCardinality = fixedRoot;
		
		Winners = new ArrayList<Winner> ();
		
		extData  = null;     				
		extVars  = null;  

		pureLtm3 = null; 
		flatLtms = null;					
		semiLtm3 = null; 
		pureLcm  = null;	
		specltm3 = null;
		
		clusterBasedOperation = false;
		clusterBased_extData = null;
		clusterBased_extVars = null;
		
		clusterBased_PureLtm3 = null;
		clusterBased_SemiLtm3 = null;
		clusterBased_SemiLtm4 = null;
	}
	
	/**
	 * Reads the Bayes factor threshold (option t, default 3) and the unit-improvement flag (option
	 * u) with Commons CLI. It then runs a learner fixed to version 2 without a fixed root
	 * cardinality. If the helper cannot be built from the arguments, usage is printed and nothing
	 * is learned.
	 */
	public static void main(String[] args) throws Exception {
		Option thresholdOption = OptionBuilder
				.hasArg()
				.withArgName("threshold")
				.withDescription("threshold of Bayes factor (default: 3)")
				.withLongOpt("threshold")
				.create('t');

		Option unitImprovementOption = OptionBuilder
				.withArgName("unit")
				.withDescription("use unit improvement for evaluation (default: false)")
				.withLongOpt("unit-improvement")
				.create('u');

		List<Option> otherOptions = Arrays.asList(thresholdOption, unitImprovementOption);
		ArgumentsHelper helper = ArgumentsHelper.create(args, otherOptions, true);
		if (helper == null) {
			ArgumentsHelper.printUsage("Ltm3Semi", otherOptions);
			return;
		}

		double threshold = Double.parseDouble(helper.commandLine.getOptionValue('t', "3"));
		boolean unitImprovement = helper.commandLine.hasOption('u');

		LtmsUniDimCluster learner = new LtmsUniDimCluster(helper.context, threshold, unitImprovement, 2, false);
		helper.run(learner);
	}
	
	/**
	 * The class variable must be discrete, since its cardinality is read through a cast to
	 * DiscreteVariable. Sibling clusters are found once and handed to the chosen version together
	 * with M and L. M counts the variables including the class; L counts the clusters.
	 */
	@Override
	public IModelWithScore learn(){
		padInfo(" 1: preprocess datas and find siblings...");
		learnData = context.data();
		
		// A fresh list, so the class-last order used for all column offsets does not depend on
		// later changes to the data set's own list.
		orgVarlist = new ArrayList<Variable>(learnData.getVariablesWithClassAtEnd());  //原始的是 A, B, C, D, CLASS
		int M = orgVarlist.size();										//M 保存着原始的每一个数据集所拥有的观测变量数
				
		class_label_cardinality = getCardinalityOfVar(orgVarlist.get(M - 1));
		padInfo("   1.1 -> org: M = #Vars = "+M+", #Instances = "+learnData.size()+", TotalWegih = "+learnData.totalWeight());
		// Printed without a newline so that the cluster count printed after findSiblingClusters
		// ends up on the same line.
		padInfo("   1.2 -> find siblings: L = #clusters =",false);
		
		List<SiblingCluster> clusters = findSiblingClusters();					//partition the original varlist
		
		int L = clusters.size();
		padInfo(" "+L);
		
		IModelWithScore model;
		switch (ver) {
		case 1:
			model = learnVer1(clusters, M, L);
			break;
		case 2:
			model = learnVer2(clusters, M, L);
			break;
		case 3:
			model = learnVer3(clusters, M, L);
			break;
		case 4:
			model = learnVer4(clusters, M, L);
			break;
		case 5:
			model = learnVer5(clusters, M, L);
			break;
		default:
			model = null;
			break;
		}
		
		return model;
		
	}
	
	/**
	 * Records the BIC and AIC winners as types 1 and 5, then the four spectral models as types 14
	 * to 17. It returns the AIC winner.
	 */
	public IModelWithScore learnVer5(List<SiblingCluster> clusters, int M,
			int L) {

				// Flat and semi models are turned off and spectral models on, so in
				// appendWinnerForBasicModelsByXIC only the pure Ltm3 and the LCM compete.
				enables[1] = false;
				enables[2] = false;
				enables[4] = true;

				final int bic = 1;
				final int aic = 2;

				studyVariableBasedModels(clusters, M, L);

				padInfo(" 4: select model with higest Score...");

				padInfo("   4.1 -> select basic model with higest bicScore, ignore all flatltm3...");
				// The BIC result is stored in current only to be replaced by the AIC result on the
				// next call; both stay in Winners.
				current = appendWinnerForBasicModelsByXIC(extVars, M, L, bic);

				padInfo("   4.2 -> select basic model with higest aicScore...");
				current = appendWinnerForBasicModelsByXIC(extVars, M, L, aic);

				padInfo("   4.2.1 -> add best spectral clustering models...");
                if(enables[4])
                	appendWinnerFromSpectralClusteringModels();
				
				// Index M-1 is the class label because extVars begins with orgVarlist, which puts
				// the class last.
				Variable label = extVars.get(M - 1);
				evaluateModelbyNMIwithClassLabel(extVars, M, L, label);

				return current;

			}


	/**
	 * Learns with the switches currently on, by default all but spectral, so flat Ltms must be
	 * enabled for the flat winner below. Winners receives, in order, the BIC and AIC winners among
	 * the pure and semi Ltm3s, then the LCM, then the first flat Ltm. The NMI evaluation reads the
	 * first three Winners entries by position and writes the stats array.
	 */
	public IModelWithScore learnVer4(List<SiblingCluster> clusters, int M,
			int L) {

		final int bic = 1;
		final int aic = 2;

		studyVariableBasedModels(clusters, M, L);

		padInfo(" 4: select model with higest Score...");

		padInfo("   4.1 -> select basic model with higest bicScore, ignore all flatltm3 and lcm...");
		IModelWithScore bestBIC = appendWinnerForBasicModelsExclusiveLcmByXIC(
				extVars, M, L, bic);

		padInfo("   4.2 -> select basic model with higest aicScore, ignore all flatltm3 and lcm...");
		IModelWithScore bestAIC = appendWinnerForBasicModelsExclusiveLcmByXIC(
				extVars, M, L, aic);

		padInfo("   4.3 -> pad lcm and flatltm...");
		// Types 12 and 13 are recorded without any score comparison.
		Winner win_lcm = new Winner(12);
		win_lcm.model = pureLcm;
		Winners.add(win_lcm);

		Winner win_flat = new Winner(13);
		win_flat.model = flatLtms.get(0);
		Winners.add(win_flat);

		Variable label = extVars.get(M - 1);
		evaluateModelbyNMIwithClassLabel_Abbr4(extVars, M, L, label);


        // Any score other than AIC or BIC, including null, falls back to the AIC winner.
        if(score==TELVOLIN.SelectionScore.AIC)
        	current = bestAIC;
        else if(score==TELVOLIN.SelectionScore.BIC)
        	current = bestBIC;
        else
        	current = bestAIC;
        
		return current;

	}

	/**
	 * Records four winners and returns the last one. The first two are the BIC and AIC winners
	 * among the pure and semi Ltm3s, and the last two repeat the comparison with the LCM included.
	 */
	public IModelWithScore learnVer3(List<SiblingCluster> clusters, int M,
			int L) {

		// This turns off the flat Ltms; the semi Ltm3s are still built and compete in both
		// selections.
		enables[1] = false;

		final int bic = 1;
		final int aic = 2;

		studyVariableBasedModels(clusters, M, L);

		padInfo(" 4: select model with higest Score...");

		padInfo("   4.1 -> select basic model with higest bicScore, ignore all flatltm3 and lcm...");
		current = appendWinnerForBasicModelsExclusiveLcmByXIC(extVars, M, L,
				bic);

		padInfo("   4.2 -> select basic model with higest aicScore, ignore all flatltm3 and lcm...");
		current = appendWinnerForBasicModelsExclusiveLcmByXIC(extVars, M, L,
				aic);

		padInfo("   4.3 -> select basic model with higest bicScore, ignore all flatltm3...");
		current = appendWinnerForBasicModelsByXIC(extVars, M, L, bic);

		padInfo("   4.4 -> select basic model with higest aicScore, ignore all flatltm3...");
		current = appendWinnerForBasicModelsByXIC(extVars, M, L, aic);

		Variable label = extVars.get(M - 1);
		evaluateModelbyNMIwithClassLabel(extVars, M, L, label);

		return current;

	}

	/**
	 * Runs the basic models with clusterBasedOperation on and fixed root cardinality off, so flat
	 * Ltms are not learned and their columns come from the pure Ltm3. It then builds the
	 * cluster-based semi Ltm3 and semi Ltm4 families. Winners gets types 1 and 5, then 6 to 9, and
	 * the method returns the AIC winner among the semi Ltm4s.
	 */
	@SuppressWarnings("null")
	public IModelWithScore learnVer2(List<SiblingCluster> clusters, int M,
			int L) {

		// Both flags must be set before studyVariableBasedModels, because the flat Ltm step, the
		// extended data and the model builders read them.
		clusterBasedOperation = true;
		fixedRootCardinality = false;
		
		final int bic = 1;
		final int aic = 2;

		studyVariableBasedModels(clusters, M, L);

		padInfo(" 4: select model with higest Score...");

		padInfo("   4.1 -> select basic model with higest bicScore, ignore all flatltm3...");
		this.current = appendWinnerForBasicModelsByXIC(extVars, M, L, bic);

		padInfo("   4.2 -> select basic model with higest aicScore...");
		this.current = appendWinnerForBasicModelsByXIC(extVars, M, L, aic);
		
		Variable label = extVars.get(M - 1);
		evaluateModelbyNMIwithClassLabel(extVars, M, L, label);
		

		// Sorting here needs extData and flatLtmsRootVariables from the first stage.
		studyClustersBasedModelsByPureLtm3(clusters, M, L);
		
		padInfo(" 7: select models and evaluation ...");
		// This local hides the field current, so the field keeps the basic AIC winner while the
		// method returns the last cluster-based winner.
		IModelWithScore current = null;
		padInfo("   7.1 -> select K-Cluster-Based-SemiLtm3 with highest BIC");
		// Types 6 and 7 are picked from the cluster-based semi Ltm3s by BIC then AIC, and types 8
		// and 9 from the semi Ltm4s.
		current = appendWinnerFromModelListByMethodX(this.clusterBased_SemiLtm3, bic, 6);
		padInfo("   7.2 -> select K-Cluster-Based-SemiLtm3 with highest AIC");
		current = appendWinnerFromModelListByMethodX(this.clusterBased_SemiLtm3, aic, 7);
		padInfo("   7.3 -> select K-Cluster-Based-SemiLtm4 with highest BIC");
		current = appendWinnerFromModelListByMethodX(this.clusterBased_SemiLtm4, bic, 8);
		padInfo("   7.4 -> select K-Cluster-Based-SemiLtm3 with highest AIC");
		current = appendWinnerFromModelListByMethodX(this.clusterBased_SemiLtm4, aic, 9);

		
		padInfo("   7.5 -> evaluate all the models using the true label:");
	
		// Reads clusterBased_extVars and clusterBased_extData, which
		// studyClustersBasedModelsByPureLtm3 has just built.
		evaluateClusterBasedModelFromPureLtm3byNMIwithClassLabel(clusterBased_extVars, L);
		

		return current;
	}
	
	/**
	 * Builds the basic models and records only their BIC winner. It then builds the cluster-based
	 * pure and semi Ltm3 families ordered by NMI with the LCM, and records winners of types 2, 3
	 * and 4 before evaluating them. It returns the LCM whichever models won.
	 */
	public IModelWithScore  learnVer1(List<SiblingCluster> clusters, int M, int L){
		IModelWithScore current = null;
		studyVariableBasedModels(clusters, M, L);
		padInfo(" 4: select model with higest Score...");
		current = appendWinnerForBasicModelsByXIC(extVars, M, L, 1);
		Variable label = extVars.get(M-1);
		evaluateModelbyNMIwithClassLabel(extVars, M, L, label);

		// The sort reads extData and pureLcm, so it must follow studyVariableBasedModels with the
		// LCM enabled.
		studyClustersBasedModelsByPureLcm(clusters, M, L);
		padInfo(" 7: select models and evaluation ...");
		current = appendWinnerBasedOnKClustersInFormOfPureLtm3ByUsingLCM(clusterBased_extVars, L);
		current = appendWinnerBasedOnKClustersInFormOfSemiLtm3ByUsingLCM(clusterBased_extVars, L);
		current = appendWinnerBasedOnKClustersInFormOfSemiLtm3ByUsingBIC(L);
		evaluateClusterBasedModelFromLCMbyNMIwithClassLabel(clusterBased_extVars, L);
		
		current = pureLcm;
		return current;
	}
	
	/**
	 * For each k from minK up to the number of sorted variables, capped at 20, asks
	 * buildWithDirectLeaves for a model from k, the clusters and the ordered list. It keeps the
	 * best model by BIC and by AIC, with the strict comparison keeping the smaller k on ties. The
	 * BIC winner and then the AIC winner are appended to specltm3. If minK exceeds the cap, the
	 * loop never runs and two nulls are appended.
	 */
	public void studyAndSelectSpecModelsByGivenOrderList(List<Variable> sortedVariables, List<SiblingCluster> clusters, int M, int L) {

		IModelWithScore BicModel = null;
		IModelWithScore AicModel = null;

		// Cap example: with 12 variables k runs from minK to 12, and with 30 variables it stops at
		// 20.
		int maxK = 20;
		if (sortedVariables.size() < 20) {
			maxK = sortedVariables.size();
		}
		int BicMaxK = -1;
		int AicMaxK = -1;

		for (int k = minK; k <= maxK; k++) {
			System.out.print("    choose the first " + k + " variables linked to root directly ");
			IModelWithScore model = buildWithDirectLeaves(k, clusters, sortedVariables);
			System.out.println("bic=" + model.BicScore() + ", aic=" + model.AicScore());

			if (BicModel == null || BicModel.BicScore() < model.BicScore()) {
				BicModel = model;
				BicMaxK = k;
				System.out.print("Bic is refreshed on " + k);
			}

			if (AicModel == null || AicModel.AicScore() < model.AicScore()) {
				AicModel = model;
				AicMaxK = k;
				System.out.println(", Aic is refreshed on " + k);
			}
		}

		System.out.println("The number of attributes directly connected to the root is: bic=" + BicMaxK + ", aic="+ AicMaxK);
		
		specltm3.add(BicModel);
		specltm3.add(AicModel);
	}	
	

	//return variables ordered by the sum of absolute values descending.
	private List<Variable> sortVariablesBySummation() {
		// A variable's score is the weighted sum of absolute values over all instances. Values 1
		// and -2 with weights 1 and 3 give 1 + 6 = 7. The list comes from context.data() and
		// indices from learnData, which learn sets to the same data set. Collections.sort is
		// stable, so equal sums keep the order of getNonClassVariables.
		List<Variable> variables = new ArrayList<Variable>(context.data().getNonClassVariables());
		final Map<Variable, Double> SUM = new HashMap<Variable, Double>(variables.size());
	
		double sum = -1;
		int index;
		Instance ins;
		
		int numberOfinstances = learnData.size();
		for(Variable variable: variables) {
			index = learnData.indexOf(variable);
			sum = 0;
			for(int i=0;i <numberOfinstances ;i++) {
				ins = learnData.get(i);
				sum += Math.abs(ins.value(index)) * ins.weight();
			}
			SUM.put(variable, sum);
		}
		
		Collections.sort(variables,
				// 定义 comparator 的话，只要在 compare 里定义自己的比较函数即可
				new Comparator<Variable>() {
					@Override
					public int compare(Variable v1, Variable v2) {
						// Negating the comparison turns ascending order into descending order.
						return - Double.compare(SUM.get(v1), SUM.get(v2));
					}
				}
			);
		
		System.out.println(variables);
		return variables;
	}
	
	
	
	/**
	 * Builds each enabled model family, then extVars and extData from them. The pure Ltm3 comes
	 * first because, under clusterBasedOperation, the flat step reads the children of its root.
	 * extVars must exist before extData, whose columns follow its layout.
	 */
	public void studyVariableBasedModels(List<SiblingCluster> clusters, int M, int L){
        padInfo(" 2: construct different models...");
		
		if(enables[0]){
			padInfo("   2.1 -> construct a pure Ltm3 now...");
			pureLtm3 = construct_PureLtm3(clusters);
		}
		else pureLtm3 = null;
		
		
		if(enables[1]){
			padInfo("   2.2 -> construct "+L+" flatLtms now...");
			// Under clusterBasedOperation this list ends up holding L nulls, because the flat step
			// returns null in that mode.
			flatLtms = new ArrayList<IModelWithScore>(L);
			flatLtmsRootVariables = new ArrayList<Variable>(L);
			for(int k=0;k<L;k++){
				IModelWithScore model = construct_FlatLtm_RootedAt_Kth_Cluster(clusters, fixedRootCardinality,k);
				flatLtms.add(model);
			}
		}
		else{
			flatLtms = null;
			flatLtmsRootVariables = null;
		}
		
		
		if(enables[2]){
			padInfo("   2.3 -> construct "+L+" semiLtm3 now...");
			semiLtm3 = new ArrayList<IModelWithScore>(L);
			for(int k=0;k<L;k++){
				IModelWithScore model = construct_SemiLtm3_RootedAt_Kth_Cluster(clusters,k);
				semiLtm3.add(model);
			}
		}
		else semiLtm3 = null;
		
		
		
		if(enables[3]){
			padInfo("   2.4 -> construct a LCM now...");
			pureLcm = construct_Lcm();
		}
		else pureLcm = null;
		
		if(enables[4]) {
			specltm3 = new ArrayList<IModelWithScore>(4);
			padInfo("   2.5.1 -> construct two spectral clustering models accord to MI...");
			List<Variable> sortedVariablesbyMI = sortVariablesByMIfromLCM();
			studyAndSelectSpecModelsByGivenOrderList(sortedVariablesbyMI, clusters, M, L);
			padInfo("   2.5.2 -> construct two spectral clustering models accord to Sum...");
			List<Variable> sortedVariablesbySum = sortVariablesBySummation();
			studyAndSelectSpecModelsByGivenOrderList(sortedVariablesbySum, clusters, M, L);
		}
		
		else specltm3 = null;
		extVars = createExtVars(orgVarlist, clusters);
		// Propagates on every model referenced by extVars, so all enabled families must be built
		// by now.
		extData = hardAssignTogetExtData(extVars,L);
	}
	
	
	/**
	 * Sorts clusters by the NMI of their latent root with the LCM root. For k = 1..L it then
	 * builds the pure Ltm3 and the semi Ltm3 from the first k sorted clusters, so list index k-1
	 * holds the k-cluster model. Its extended data copies the class and LCM columns from extData.
	 */
	public void studyClustersBasedModelsByPureLcm(List<SiblingCluster> clusters, int M, int L){
		padInfo(" 5: construct cluster based structures...");

		List<SiblingCluster> clustersSorted = SortClustersByUsingNMIbetweenLatentRootwithLCM(clusters);
		
		padInfo("   5.2 -> construct "+L+" cluster-based-PureLtm3 ...");
		clusterBased_PureLtm3 = new ArrayList<IModelWithScore>(L);
		int k;
		for(k=1;k<=L;k++){
			IModelWithScore model = construct_cluster_based_pureLtm3_with_prefix_K(clustersSorted,k);
			clusterBased_PureLtm3.add(model);
		}
		
		padInfo("   5.3 -> construct "+L+" cluster-based-SemiLtm3 ...");
		clusterBased_SemiLtm3 = new ArrayList<IModelWithScore>(L);
		for(k=1;k<=L;k++){
			IModelWithScore model = construct_cluster_based_semiLtm3_with_prefix_K(clustersSorted,k);
			clusterBased_SemiLtm3.add(model);
		}
		
		// The class label handed over is the last original variable; the layout needs every prefix
		// model built above.
		clusterBased_extVars = createClusterBased_ExtVars_byLcm(clustersSorted, this.orgVarlist.get(M-1));
		clusterBased_extData = hardAssignTogetClusterBased_ExtData_byLcm(clusterBased_extVars, L);
		
	}
	
	/**
	 * Sorts clusters by the NMI of their flat-root column with the pure Ltm3 root. It then builds
	 * semi Ltm3s for k = 0..L-1 direct clusters and semi Ltm4s for k = 1..L, where k = L gives
	 * back the LCM. Index i of clusterBased_SemiLtm3 thus has i direct clusters, while index i of
	 * clusterBased_SemiLtm4 splits after i+1 clusters.
	 */
	public void studyClustersBasedModelsByPureLtm3(List<SiblingCluster> clusters, int M, int L){
		padInfo(" 5: construct pureltm3 based structures...");
		
		List<SiblingCluster> clustersSorted = SortClustersByUsingNMIbetweenLatentRootwithPureltm3Root(clusters);
		
		padInfo("   5.2 -> construct "+L+" cluster-based-SemiLtm3 by pureltm3...");
		clusterBased_SemiLtm3 = new ArrayList<IModelWithScore>(L);
		
		int k;
		for(k=0;k<L;k++){
			IModelWithScore model = construct_cluster_based_semiLtm3_with_prefix_K(clustersSorted,k);
			clusterBased_SemiLtm3.add(model);
		}
		
		
		padInfo("   5.3 -> construct "+L+" cluster-based-SemiLtm4 by pureltm3...");
		clusterBased_SemiLtm4 = new ArrayList<IModelWithScore>(L);
		for(k=1;k<=L;k++){
			IModelWithScore model = construct_cluster_based_semiLtm4_with_prefix_K(clustersSorted,k);
			clusterBased_SemiLtm4.add(model);
		}
		
		
		// Uses the sorted order for both families so that column positions match list positions.
		clusterBased_extVars = createClusterBased_ExtVars_byPureLtm3(clustersSorted, orgVarlist.get(M-1));
		clusterBased_extData = hardAssignTogetClusterBased_ExtData_byPureLtm3(clusterBased_extVars, L);
		
	}
	
	
	/*****************************************************************************************/
	
	private int getCardinalityOfVar(Variable v){
		// Throws ClassCastException when v is not a DiscreteVariable.
		DiscreteVariable dv = (DiscreteVariable)v;
		int k = dv.getCardinality();
		return k;
	}

	/**
	 * Maps a column index of extVars back to its model. With M = 5 and L = 3, 5 is the pure Ltm3,
	 * 6 to 8 are flat Ltms 0 to 2, 9 to 11 are semi Ltm3s 0 to 2, and 12 is the LCM. Indices below
	 * M or past the LCM column, spectral columns included, only print a message and return null.
	 */
	private IModelWithScore indexToModel(List<Variable> ext_Vars,int M, int L,int j_opt) {
		IModelWithScore model=null;
		if(j_opt<M)  { padInfo("    -> fatal error!");	}
		else if(j_opt == M) {model = pureLtm3;      padInfo("    -> pureLtm3 win.");	}
		else if(j_opt <= M+L) {
			model = flatLtms.get(j_opt-M-1);
			padInfo("    -> flatLtm win: the root="+ext_Vars.get(j_opt) );
			}
		else if(j_opt <= M+L*2) {
			model = semiLtm3.get(j_opt-(M+L+1));
			padInfo("    -> a semiLtm3 win: the root="+ext_Vars.get(j_opt) );
			}
		else if(j_opt == M+L*2+1) {
			model = pureLcm;
			padInfo("    -> a pure Lcm win: the root="+ext_Vars.get(j_opt) );
			
			}
		else 		
			padInfo("    -> not implemented.");
		return model;
	}
	
	/**
	 * Maps a column of the layout [class, L pure Ltm3 roots, L semi roots, LCM root] to its model.
	 * With L = 3, column 5 gives clusterBased_SemiLtm3 index 1, the two-cluster model, and column
	 * 7 gives the LCM. Anything past 2L+1 returns null without a message.
	 */
	private IModelWithScore indexToclusterBasedModel(List<Variable> g_ext_Vars,int L, int j_opt){
		IModelWithScore model= null;
		/*[I C A]*/
		if(j_opt== 0) {
			padInfo("error: this is the class label");
			model = null;
		}
		else if(j_opt<=L) {
			int seq = j_opt-1;
			padInfo("    -> a "+(seq+1)+"-cluster-based pureltm3 win, root="+g_ext_Vars.get(j_opt));
			model = clusterBased_PureLtm3.get(seq);
		}
		else if(j_opt<=2*L) {			
			int seq = j_opt-L-1;
			padInfo("    -> a "+(seq+1)+"-cluster-based semiltm3 win, root="+g_ext_Vars.get(j_opt));
			model = clusterBased_SemiLtm3.get(seq);
		}
		else if(j_opt == 2*L+1) {			
			padInfo("    -> a purelcm win, root="+g_ext_Vars.get(j_opt));
			model = pureLcm;
		}
		return model;
	}
	
	/**
	 * Maps a column of the layout [class, L semi Ltm3 roots, L semi Ltm4 roots]. Column j up to L
	 * gives the semi Ltm3 with j-1 direct clusters, which is why seq is logged unchanged. Columns
	 * L+1 to 2L give semi Ltm4 index j-L-1, and any other index returns null.
	 */
	private IModelWithScore indexToclusterBasedModelFromPureLtm3(List<Variable> g_ext_Vars,int L, int j_opt){
		IModelWithScore model= null;
		if(j_opt== 0) {
			padInfo("error: this is the class label");
			model = null;
		}
		else if(j_opt<=L) {			
			int seq = j_opt-1;
			padInfo("    -> a "+(seq)+"-cluster-based semiltm3 win, root="+g_ext_Vars.get(j_opt));
			model = clusterBased_SemiLtm3.get(seq);
		}
		else if(j_opt<=2*L) {			
			int seq = j_opt-L-1;
			padInfo("    -> a "+(seq+1)+"-cluster-based semiltm4 win, root="+g_ext_Vars.get(j_opt));
			model = clusterBased_SemiLtm4.get(seq);
		}
		
		return model;
	}
	
	/**
	 * Sends each progress line both to standard output and to runlog, ending it with a newline.
	 */
	private void padInfo(String info){
		System.out.println(info);
		runlog += info + '\n';
	}
	
	/**
	 * With nextline false the text is printed and logged without a newline; with true it behaves
	 * like the one-argument form.
	 */
	private void padInfo(String info, boolean nextline){
		if(false==nextline) {
			System.out.print(info);
			runlog += info;
		}
		else 
			padInfo(info);
	}
	
	/**
	 * X = 1 gives the BIC score and X = 2 the AIC score; any other X prints a message and scores
	 * 0. Every caller keeps the highest value.
	 */
	double XIC(IModelWithScore model, int X) {
		double score=0;
		switch(X) {
		
		case 1: score = model.BicScore(); break;
		
		case 2: score = model.AicScore(); break;

		default:
			System.out.println("No such XIC in score.");
			score =0;
			break;
		}
		return score;
	}

	/**
	 * Tags the entries of specltm3 in order with types 14 to 17. The indicator list has exactly
	 * four entries, so a fifth model would throw IndexOutOfBoundsException.
	 */
	private void appendWinnerFromSpectralClusteringModels() {
		List<Integer> indicators = Arrays.asList(14, 15, 16, 17);
		int i = 0;
		for(IModelWithScore m : specltm3) {
			Winner win = new Winner(indicators.get(i));
			i++;
			win.model = m;
			Winners.add(win);
		}
	}	
	
	/**
	 * Picks the model with the highest score of kind X, keeping the earliest on ties, records it
	 * under win_type and returns it. An empty list throws at the first get. The value logged is
	 * the score, and it is logged only when it improves.
	 */
	private IModelWithScore appendWinnerFromModelListByMethodX(List<IModelWithScore> lmodels, int X, int win_type){
		int len = lmodels.size();
		
		int j=0;
		IModelWithScore e = lmodels.get(j);
		double xic = XIC(e, X);
		double xic_max = xic;
		int j_opt = j;
		
		padInfo("    -> k="+j+", the rooted="+e.model().getRoot().getVariable()+", nmi="+xic);
		for(j=1;j<len;j++){
			e = lmodels.get(j);
			xic = XIC(e, X);
			if(xic>xic_max){
				xic_max = xic;
				j_opt = j;
				padInfo("    -> k="+j+", the rooted="+e.model().getRoot().getVariable()+", nmi="+xic);
			}
		}

		Winner win = new Winner(win_type);
		win.model = lmodels.get(j_opt);
		Winners.add(win);
		return win.model ;
	}
	
	
	/**
	 * Compares the pure Ltm3, each semi Ltm3 when enabled, and the LCM by score X, while j follows
	 * their columns in extVars; flat Ltms never compete. The pure Ltm3 and LCM must not be null,
	 * because both are scored without a check. The model is finally fetched again through
	 * indexToModel from j_opt, so the index and the column layout must agree.
	 */
	private IModelWithScore appendWinnerForBasicModelsByXIC(List<Variable> ext_Vars, int M,int L ,int X){
		//constant for 1==X is BIC,  2==X is AIC...
				int win_type = -1;
				// Types 1 and 5 are the Orig BIC and AIC tags; any other X leaves -1 and thus a
				// No_Such_Case tag.
				if(X==1) win_type = 1;
				else if(X==2) win_type = 5;
				
				Winner win = new Winner(win_type);
				int j=M;
				double cur = 0, bestScore=0;
				
				bestScore = XIC(pureLtm3, X);
				win.model = this.pureLtm3;
				int j_opt=j;
				
				// Skips the pure Ltm3 column and the L flat columns. For M = 5 and L = 3 the semi
				// Ltm3s are tried at 9, 10 and 11, and the LCM at 12.
				j = j+1+L;
				// With the semi Ltm3s disabled (enables[2] false), j is advanced past the L semi
				// columns so the LCM lands on M+2L+1.
				if(enables[2]){
					for(IModelWithScore e : this.semiLtm3) {
						cur = XIC(e, X);
						if(cur > bestScore) {	win.model = e; bestScore = cur; j_opt=j;}
						j++;
					}
				}
				else{
					j = j+L;
				}
				
				cur = XIC(pureLcm, X);
				// The comparison is strict, so on a tie the model seen first, starting with the
				// pure Ltm3, stays the winner.
				if(cur > bestScore) {win.model = this.pureLcm; bestScore = cur; j_opt=j;}
				
				win.model = this.indexToModel(ext_Vars,M,L,j_opt);
				Winners.add(win);
				return win.model;
	}
	
	/**
	 * Follows the same walk as appendWinnerForBasicModelsByXIC without the LCM and records types
	 * 10 and 11. semiLtm3 is iterated without checking enables[2], so it must have been built.
	 */
	private IModelWithScore appendWinnerForBasicModelsExclusiveLcmByXIC(List<Variable> ext_Vars, int M,int L ,int X){
		//constant for 1 is BIC, 2 is AIC...
		int win_type = -1;
		if(X==1) win_type = 10;
		else if(X==2) win_type = 11;
		
		Winner win = new Winner(win_type);
		int j=M;
		double cur, bestScore=0;
		
		bestScore = XIC(pureLtm3, X);
		win.model = this.pureLtm3;
		int j_opt=j;
		
		j = j+1+L;
		for(IModelWithScore e : this.semiLtm3) {
			cur = XIC(e, X);
			if(cur > bestScore) {	win.model = e; bestScore = cur; j_opt=j;}
			j++;
		}
		
		win.model = this.indexToModel(ext_Vars,M,L,j_opt);
		Winners.add(win);
		return win.model;
	}
	
	/**
	 * Among the L prefix pure Ltm3 columns, picks the one whose hard assignment has the highest
	 * NMI with the LCM root column, the last column of clusterBased_extData. nmi_max starts at -1,
	 * so the first column is taken unless a later one is strictly higher.
	 */
	private IModelWithScore appendWinnerBasedOnKClustersInFormOfPureLtm3ByUsingLCM(List<Variable> g_ext_Vars, int L) {
		padInfo("   7.1 -> select K-Cluster-Based-PureLtm3 with highest NMI(LCM)");
		int j_opt=-1;
		
		int len = g_ext_Vars.size();
		double nmi_max = -1;
		
		SuperMIComputer SuperMI = new SuperMIComputer(2, clusterBased_extData, null, g_ext_Vars.get(len-1));
		//[I C A], len=2L+2, indx range, 1<=J<=L.
		for(int j=1;j<=L;j++){
			Variable r = g_ext_Vars.get(j);			
			double nmi = SuperMI.compute_XScore(r);
			if(nmi>nmi_max){
				nmi_max = nmi;
				j_opt = j;
				padInfo("    -> k="+j+", the rooted="+r+", nmi="+nmi);
			}
		}
		int type = 2;
		Winner win = new Winner(type);
		
		win.model = indexToclusterBasedModel(g_ext_Vars, L, j_opt);
		Winners.add(win);
		return win.model;
	}

	/**
	 * Makes the same choice over the semi Ltm3 columns L+1..2L and logs k as the column minus L.
	 * With a single cluster there is nothing to compare, and the only semi model is taken.
	 */
	private IModelWithScore appendWinnerBasedOnKClustersInFormOfSemiLtm3ByUsingLCM(List<Variable> g_ext_Vars, int L) {
		padInfo("   7.2 -> select K-Cluster-Based-SemiLtm3 with highest NMI(LCM)");
		int type = 3;
		Winner win = new Winner(type);
		
		if(L!=1) {
			
			int j_opt=-1;
			
			int len = g_ext_Vars.size();
			double nmi_max = -1;
			
			SuperMIComputer SuperMI = new SuperMIComputer(2, clusterBased_extData, null, g_ext_Vars.get(len-1));
			//[I C A], len=2L+2, indx range, L+1<=J<=2L.
			for(int j=1+L;j<=2*L;j++){
				Variable r = g_ext_Vars.get(j);			
				double nmi = SuperMI.compute_XScore(r);
				if(nmi>nmi_max){
					padInfo("    -> k="+(j-L)+", the rooted="+r+", nmi="+nmi);
					nmi_max = nmi;
					j_opt = j;
					
				}
			}
			win.model = indexToclusterBasedModel(g_ext_Vars, L, j_opt);
		}
		else {
			win.model = clusterBased_SemiLtm3.get(0);
		}
		Winners.add(win);
		return win.model;
	}

	/**
	 * Picks by BIC among the first L cluster-based semi Ltm3s, keeps the first on ties, logs k as
	 * the index plus one, and records the result as type 4.
	 */
	private IModelWithScore appendWinnerBasedOnKClustersInFormOfSemiLtm3ByUsingBIC(int L){
		padInfo("   7.3 -> select K-Cluster-Based-SemiLtm3 with highest BIC");
		int j_opt=-1;
		
		int j=0;
		Variable r;
		double  bic, bic_max;

		
		j_opt = 0;
		bic = clusterBased_SemiLtm3.get(j).BicScore();
		bic_max = bic;

		r = (clusterBased_SemiLtm3.get(j).model()).getRoot().getVariable();
		padInfo("    -> k="+(j+1)+", the rooted="+r+", bic="+bic);

		
		for(j=1;j<L;j++){
			r = clusterBased_SemiLtm3.get(j).model().getRoot().getVariable();
			bic = clusterBased_SemiLtm3.get(j).BicScore();
			
			if(bic>bic_max){
				padInfo("    -> k="+(j+1)+", the rooted="+r+", bic="+bic);
				bic_max = bic;
				j_opt = j;
			}
		}
		
		
		int _type = 4;
		Winner win = new Winner(_type);
		
		win.model = this.clusterBased_SemiLtm3.get(j_opt);
		
		Winners.add(win);
		return win.model;
	}
	
	
	/**
	 * Returns a sorted copy in descending NMI between each cluster's latentroot column and the LCM
	 * root column of extData, leaving the given list in its order. The comparator reads scores
	 * from the map filled just before, so every cluster has its entry when sorting starts.
	 */
	private List<SiblingCluster> SortClustersByUsingNMIbetweenLatentRootwithLCM(List<SiblingCluster> clusters) {
		padInfo("   5.1 -> sort clusters according to their NMI with lcm...");
		
		List<SiblingCluster> clustersSorted=new ArrayList<SiblingCluster>(clusters);
		final Map<SiblingCluster, Double> mi = new HashMap<SiblingCluster, Double>(clustersSorted.size());
	
		SuperMIComputer SuperMI = new SuperMIComputer(2, extData, null, pureLcm.model().getRoot().getVariable());
		
		for(SiblingCluster cluster: clustersSorted) {
			double score = SuperMI.compute_XScore(cluster.latentroot);
			mi.put(cluster, score);
		}
		
		System.out.println(mi);
		
		Collections.sort(clustersSorted, new Comparator<SiblingCluster>() {
			@Override
			public int compare(SiblingCluster v1, SiblingCluster v2) {
				return - Double.compare(mi.get(v1), mi.get(v2));
			}
		});
		
		
		return clustersSorted;
	}

	/**
	 * Sorts the same way, but scores the j-th cluster by the j-th entry of flatLtmsRootVariables
	 * against the pure Ltm3 root. That list must therefore be filled in cluster order, and the
	 * pure Ltm3 must be enabled.
	 */
	private List<SiblingCluster> SortClustersByUsingNMIbetweenLatentRootwithPureltm3Root(List<SiblingCluster> clusters) {
		padInfo("   5.1 -> sort clusters according to their NMI with pureltm3...");
		
		List<SiblingCluster> clustersSorted=new ArrayList<SiblingCluster>(clusters);
		final Map<SiblingCluster, Double> mi = new HashMap<SiblingCluster, Double>(clustersSorted.size());
	
		SuperMIComputer SuperMI = new SuperMIComputer(2, extData, null, pureLtm3.model().getRoot().getVariable());
		
		for(int j=0; j<clusters.size();j++) {
			
			SiblingCluster cluster = clusters.get(j);
			Variable r = flatLtmsRootVariables.get(j);
			
			double score = SuperMI.compute_XScore(r);
			mi.put(cluster, score);
		}
		
		
		
		Collections.sort(clustersSorted, new Comparator<SiblingCluster>() {
			@Override
			public int compare(SiblingCluster v1, SiblingCluster v2) {
				return - Double.compare(mi.get(v1), mi.get(v2));
			}
		});
		
		
		return clustersSorted;
	}
	
	
	/**
	 * For k of 1 or 2 fits an LCM with lcmLearnerFactory over the leaves of the first one or two
	 * sorted clusters. From 3 on, it links the first k clusters in a prototype with an empty
	 * direct-leaf list and estimates it. The log entry is written under a fixed k of 0.
	 */
	private IModelWithScore construct_cluster_based_pureLtm3_with_prefix_K(List<SiblingCluster> clustersSorted,int k){
		IModelWithScore model = null;
		if(k<=2){
			List<Variable> varlist = new ArrayList<Variable>(clustersSorted.get(0).leaves);
			if(k==2){
				varlist.addAll(clustersSorted.get(1).leaves);
			}
			HashSet<Variable> setofvars = new HashSet<Variable>(varlist);
			model = lcmLearnerFactory.create(learnData.project(varlist)).learn(setofvars);
		}
		else{
			Prototype prototype = new Prototype(new ArrayList<Variable>(), clustersSorted.subList(0, k));
			model = estimate(link(prototype), true);
			context.log().writeElementWithEstimationToFile("link", String.format("k='%d'", 0), model, String.format("link%04d", 0), true);
		}
		return model;
	}
	
	/**
	 * Gathers the leaves of the first k sorted clusters as direct leaves and builds a prototype
	 * over all clusters; for k = 0 the direct-leaf list is empty.
	 */
	private IModelWithScore construct_cluster_based_semiLtm3_with_prefix_K(List<SiblingCluster> clustersSorted,int k){
		IModelWithScore model = null;
		
		List<Variable> directleaves = new ArrayList<Variable>();
		
		for(int i=0;i<k;i++) {
			directleaves.addAll(clustersSorted.get(i).leaves);
		}
		
		Prototype prototype = new Prototype(directleaves, clustersSorted);
		model = estimate(link(prototype), true);
		context.log().writeElementWithEstimationToFile("link", String.format("k='%d'", 0), model, String.format("link%04d", 0), true);
		
		return model;
	}
	
	/**
	 * For 1 <= k <= L-1, splits the sorted clusters after k. The right part is learned as its own
	 * linked model only to obtain its root variable. The skeleton gets a new two-state root with
	 * the left clusters' submodels, that right root as its child, and the right clusters'
	 * submodels below it. It is then estimated and its root cardinality adjusted. For k = L, or
	 * any k outside that range, the LCM is returned.
	 */
	private IModelWithScore construct_cluster_based_semiLtm4_with_prefix_K(List<SiblingCluster> clustersSorted,int k){
		int L = clustersSorted.size();
		
		if(k>=1 && k<=L-1) {
			List<SiblingCluster> LeftClusters = clustersSorted.subList(0, k);
			List<SiblingCluster> RightClusters = clustersSorted.subList(k, L);
			Prototype Rightpro = new Prototype(new ArrayList<Variable>(), RightClusters);
			IModelWithScore rightmodel = estimate(link(Rightpro), true);
		
			//estimation here.
			Gltm skeleton = new Gltm();
			DiscreteBeliefNode root = null;
			root=skeleton.addNode(new DiscreteVariable(2));
			for(SiblingCluster cluster : LeftClusters) {
				root = addSubModel(skeleton, root, cluster.submodel);
			}
			
			DiscreteBeliefNode rightsubroot = skeleton.addNode((DiscreteVariable)rightmodel.model().getRoot().getVariable());
			// addEdge takes the child first, as elsewhere in this class, so the right subroot
			// hangs below the new root.
			skeleton.addEdge(rightsubroot, root);
			for(SiblingCluster cluster : RightClusters) {
				rightsubroot = addSubModel(skeleton, rightsubroot, cluster.submodel);
			}
			
			IModelWithScore estimated = estimate(skeleton, true);
			return adjustRootCardinality(estimated);
			
		} else{
			return pureLcm;
		}
		
	}
	
	/**
	 * Builds extData from a matrix with one row per instance and one column per extVars entry.
	 * Columns are filled family by family by hard assignment on each enabled model, then completed
	 * with the original values. Columns of disabled families stay 0.
	 */
	private MixedDataSet hardAssignTogetExtData(List<Variable> ext_Vars, int L){
		int sizeOfIns  = learnData.size();
		int sizeOfVars = ext_Vars.size();
		padInfo(" 3: hard Assign to get ext Data now: #Vars="+sizeOfVars+", #Ins="+sizeOfIns);
		
		double vec[][] = new double[sizeOfIns][sizeOfVars];
		for(int r=0;r<sizeOfIns;r++) {
			for(int c=0;c<sizeOfVars;c++){
				vec[r][c] = 0;
			}
		}
		
		/* format of extVars is [O P F S M], which is also the format of extData columns.*/
		int M = orgVarlist.size();
		int j = M;

		if(enables[0]){
	    	padInfo("   3.1 -> propagate on pureLtm3...at column "+j); 
			propagateOnOneModel(ext_Vars, j, pureLtm3,vec,false);
		}
		// Offsets are reset after each family whether or not it was built, so positions always
		// match the slots made by createExtVars.
		j = M+1;
	
		
		if(enables[1]){
			padInfo("   3.2 -> propagate on flatLtm...at columns from "+j+" to "+(j+L-1));
			for(int k=0;k<L;k++){
				// Under clusterBasedOperation the flat columns hold children of the pure Ltm3
				// root, which are variables inside that model, so they are assigned by propagating
				// on it.
				if(clusterBasedOperation) propagateOnOneModel(ext_Vars, j+k, pureLtm3, vec,false);
				else propagateOnOneModel(ext_Vars, j+k, flatLtms.get(k),vec,false);
			}
		}
		j = M+1+L;
		
		if(enables[2]){
			padInfo("   3.3 -> propagate on semiLtm3...at column from"+j+" to "+(j+L-1));
			for(int k=0;k<L;k++){
				propagateOnOneModel(ext_Vars, j+k, semiLtm3.get(k),vec, false);
			}
		}
		
		j = j + L;
		if(enables[3]){
			padInfo("   3.4 -> propagate on pureLcm...at column "+j);
			propagateOnOneModel(ext_Vars, j, pureLcm, vec, false);
		}
		
		//here is for the newly added spectral clustering models, note that they always sit at the tail.
	    j = j+1;
		// Spectral columns start at M+2L+2, right after the LCM column.
		if(enables[4]){
			padInfo("   3.5 -> propagate on spec at column from "+j+" to "+(j+specltm3.size() - 1));
	
			for(int k=0; k<specltm3.size(); k++) {
				
					propagateOnOneModel(ext_Vars, j + k, specltm3.get(k), vec, false);
				}
		}	

		
		padInfo("   3.6 -> create extdata: #vars="+ext_Vars.size()+", #Ins="+learnData.size());
		// The first M columns of vec are still zero here; createExtMixedDataSet copies the
		// original values into them.
		MixedDataSet extdata = createExtMixedDataSet(ext_Vars,M,vec);
		return extdata;
	}
	
	
	/**
	 * Layout [class, L pure Ltm3 roots, L semi Ltm3 roots, LCM root], 2L+2 columns. The class and
	 * LCM columns are copied from extData rather than recomputed, so extData must already hold
	 * them with rows in the same order.
	 */
	private MixedDataSet hardAssignTogetClusterBased_ExtData_byLcm(List<Variable> g_ext_Vars, int L){
		int sizeOfIns  = learnData.size();
		int sizeOfVars = g_ext_Vars.size();
		padInfo(" 6: hard Assign to get ext Data now: #Vars="+sizeOfVars+", #Ins="+sizeOfIns);
		
		double vec[][] = new double[sizeOfIns][sizeOfVars];
		
		/* format of g_ext_Vars is [I C A], which is also the format of g_extData columns.*/
		int j=0;
		assignMixedDataSet(g_ext_Vars.get(j), vec, j);
		
		j=1;

		padInfo("   6.1 -> propagate on cluster based pureLtm3...at columns from "+j+" to "+(j+L-1));
		for(int k=0;k<L;k++){
			propagateOnOneModel(g_ext_Vars, j+k, clusterBased_PureLtm3.get(k),vec,false);
		}
		
		j = j + L;
		padInfo("   6.2 -> propagate on cluster based semiLtm3...at column from "+j+" to "+(j+L-1));
		for(int k=0;k<L;k++){
			propagateOnOneModel(g_ext_Vars, j+k, clusterBased_SemiLtm3.get(k), vec, false);
		}
		
		// Index j+L equals 2L+1, the last column, where the LCM root goes.
		assignMixedDataSet(g_ext_Vars.get(j+L), vec, j+L);
		padInfo("   6.3 -> create cluster based extdata: #vars="+g_ext_Vars.size()+", #Ins="+learnData.size());
		// M is 0 because no original column belongs to this layout apart from the class, which has
		// been copied already.
		MixedDataSet g_extdata = createExtMixedDataSet(g_ext_Vars,0,vec);
		return g_extdata;
	}
	
	/**
	 * Layout [class, L semi Ltm3 roots, L semi Ltm4 roots], 2L+1 columns; only the class column is
	 * copied from extData.
	 */
	private MixedDataSet hardAssignTogetClusterBased_ExtData_byPureLtm3(List<Variable> g_ext_Vars, int L){
		int sizeOfIns  = learnData.size();
		int sizeOfVars = g_ext_Vars.size();
		padInfo(" 6: hard Assign to get ext Data now: #Vars="+sizeOfVars+", #Ins="+sizeOfIns);
		
		double vec[][] = new double[sizeOfIns][sizeOfVars];
		
		/* format of g_ext_Vars is [I C], which is also the format of g_extData columns.*/
		int j=0;
		assignMixedDataSet(g_ext_Vars.get(j), vec, j);
		
		j=1;	
	
		padInfo("   6.1 -> propagate on cluster based semiLtm3...at column from "+j+" to "+(j+L-1));
		for(int k=0;k<L;k++){
			propagateOnOneModel(g_ext_Vars, j+k, clusterBased_SemiLtm3.get(k), vec, false);
		}
		j = j+L;
		
		padInfo("   6.2 -> propagate on cluster based semiLtm4...at column from "+j+" to "+(j+L-1));
		 
		for(int k=0;k<L;k++){
			// Semi Ltm4s take evidence on all original non-class variables rather than on the
			// model's own leaf list.
			propagateOnOneModel(g_ext_Vars, j+k, clusterBased_SemiLtm4.get(k), vec, true);
		}
		
		padInfo("   6.3 -> create cluster based extdata by pureltm3: #vars="+g_ext_Vars.size()+", #Ins="+learnData.size());
		MixedDataSet g_extdata = createExtMixedDataSet(g_ext_Vars,0,vec);
		return g_extdata;
	}

	/**
	 * Copies the column of var from extData into column indexTo of vec, row by row. extData rows
	 * were made from learnData in order, so row i refers to the same instance in both.
	 */
	private void assignMixedDataSet(Variable var, double[][] vec,int indexTo) {
		int sizeOfIns = extData.size();
		int indexFrom = extData.indexOf(var);
		Instance ins;
		for(int i=0;i< sizeOfIns ;i++){				
			ins = extData.get(i);
			vec[i][indexTo] = ins.value(indexFrom);
		}
	}
	
	/**
	 * For each instance of learnData, sets its observed values as evidence on the chosen leaf
	 * variables and propagates. It then writes the most probable state of the variable at
	 * ext_Vars[col] into vec. The argmax keeps the lowest state on ties: a posterior of 0.2, 0.5,
	 * 0.3 gives 1, and 0.5, 0.5 gives 0.
	 */
	private void propagateOnOneModel(List<Variable> ext_Vars, int col, IModelWithScore estimation, double[][] vec, boolean beyond3levels) {
		Gltm model = estimation.model();
		CliqueTreePropagation ctp = new CliqueTreePropagation(model);
		List<Variable> leafVars = null;
		// With beyond3levels the evidence variables are all original ones except the last, which
		// is the class.
		if(beyond3levels)
			leafVars = orgVarlist.subList(0, orgVarlist.size() - 1);
		else
			leafVars = model.getLeafVariables();
		int sizeOfLeaf = leafVars.size();
		DiscreteVariable[] varList = new DiscreteVariable[sizeOfLeaf];
				
		int k;
		for(k=0;k<sizeOfLeaf;k++){
			varList[k] = (DiscreteVariable)leafVars.get(k);
		}
		// Positions of the leaf variables in learnData, so each instance value is read from the
		// right column.
		int[] index = learnData.indicesOf(leafVars);
		int[] leafVarState;
		int assign;
		double cell;
		Instance Ins;
		Function postDist;

		for(int i=0;i<learnData.size();i++){
			leafVarState = new int[sizeOfLeaf];
			Ins = learnData.get(i);				
			for(k=0;k<sizeOfLeaf;k++){
				// Values are stored as doubles and truncated here to state indices.
				leafVarState[k] = (int)Ins.value(index[k]);
			}
			ctp.setEvidence(varList,leafVarState);
			ctp.propagate();
			postDist = ctp.computeBelief((DiscreteVariable)ext_Vars.get(col));

			cell = 0;assign=0;
			for(k=0;k<postDist.getDomainSize();k++){	
				if(postDist.getCells()[k]>cell){
					cell   = postDist.getCells()[k];
					assign = k;
				}
			}
			vec[i][col] = assign;
		}
	}
	
	/**
	 * Builds the extVars layout. A disabled family among the first four still takes its slots with
	 * null, so every later offset stays fixed. Spectral roots are appended only when enabled.
	 */
	private List<Variable> createExtVars(List<Variable> orgVars, List<SiblingCluster> clusters){

		int i;
		List<Variable> ext_vars = new ArrayList<Variable>(orgVars.size() + 2*clusters.size() + 2);
		for(i=0;i<orgVars.size();i++) {
			ext_vars.add(orgVars.get(i));
		}
		
		if(enables[0])
			ext_vars.add(pureLtm3.model().getRoot().getVariable());
		else
			ext_vars.add(null);
		
		for(i=0;i<clusters.size();i++) {
			if(enables[1])
				ext_vars.add(flatLtmsRootVariables.get(i));
			else
				ext_vars.add(null);
		}
		for(i=0;i<clusters.size();i++) {
			if(enables[2])
				ext_vars.add(semiLtm3.get(i).model().getRoot().getVariable());
			else 
				ext_vars.add(null);
		}
		
		if(enables[3])
			ext_vars.add(pureLcm.model().getRoot().getVariable());
		else
			ext_vars.add(null);
		
		if(enables[4]) {
				for(IModelWithScore m : specltm3) {
				ext_vars.add(m.model().getRoot().getVariable());
			}
		}
		

		return ext_vars;
	}
	
	/**
	 * Layout [class, L pure Ltm3 roots, L semi Ltm3 roots, LCM root]; index i of each model list
	 * gives the model built from the first i+1 sorted clusters.
	 */
	private List<Variable> createClusterBased_ExtVars_byLcm(List<SiblingCluster> clustersSorted, Variable class_label){
		int L = clustersSorted.size();
		List<Variable> g_ext_vars = new ArrayList<Variable>(1+2*clustersSorted.size()+1);
		g_ext_vars.add(class_label);
		int i;
		for(i=0;i<L;i++) {
			g_ext_vars.add(clusterBased_PureLtm3.get(i).model().getRoot().getVariable());
		}
		for(i=0;i<L;i++) {
			g_ext_vars.add(clusterBased_SemiLtm3.get(i).model().getRoot().getVariable());
		}
		g_ext_vars.add(pureLcm.model().getRoot().getVariable());
		return g_ext_vars;
	}
	
	/**
	 * Layout [class, L semi Ltm3 roots, L semi Ltm4 roots]; the last semi Ltm4 entry is the LCM,
	 * so its root is the LCM root.
	 */
	private List<Variable> createClusterBased_ExtVars_byPureLtm3(List<SiblingCluster> clustersSorted, Variable class_label){
		int L = clustersSorted.size();
		List<Variable> g_ext_vars = new ArrayList<Variable>(1+2*L);
		g_ext_vars.add(class_label);
		int i;
		for(i=0;i<L;i++) {
			g_ext_vars.add(clusterBased_SemiLtm3.get(i).model().getRoot().getVariable());
		}	
		for(i=0;i<L;i++) {
			g_ext_vars.add(clusterBased_SemiLtm4.get(i).model().getRoot().getVariable());
		}
		return g_ext_vars;
	}
	
	/**
	 * Creates the data set row by row with each learnData instance's weight. The first M columns
	 * are overwritten with original values in orgVarlist order, so column M-1 is the class. With M
	 * = 0 a row is just the latent columns already in vec.
	 */
	private MixedDataSet createExtMixedDataSet(List<Variable> ext_Vars,int M,double[][] vec){
		MixedDataSet ext = MixedDataSet.createEmpty(ext_Vars, learnData.size());
		//each row follows the format of ext_Vars; the first M columns are copied from the original data.
		
		int[] index = learnData.indicesOf(orgVarlist);
		Instance Ins = null;
		
		for(int i=0;i<learnData.size();i++){
			Ins = learnData.get(i);			
			for(int j=0;j<M;j++){
				vec[i][j] = Ins.value(index[j]);
			}
			ext.add(Ins.weight(), vec[i]);
		}
		return ext;
	}
	
	/**
	 * With at most two clusters this returns the model construct_Lcm would build instead of
	 * linking the clusters.
	 */
	private IModelWithScore construct_PureLtm3(List<SiblingCluster> clusters){
		if(clusters.size()<=2) {
			return construct_Lcm();
		}
		else {
			Prototype prototype = new Prototype(new ArrayList<Variable>(), clusters);
			IModelWithScore model;
			if(false==fixedRootCardinality)		
				model = estimate(link(prototype), true);
			else
				model = estimate(link(prototype,fixedRootCardinality,this.class_label_cardinality), true);
			
			context.log().writeElementWithEstimationToFile("link", String.format("k='%d'", 0), model, String.format("link%04d", 0), true);
			return model;
		}
	}	
	
	/**
	 * Under clusterBasedOperation it only records the k-th child of the pure Ltm3 root and returns
	 * null. Otherwise it gathers every cluster's submodel, optionally swapping the k-th for a
	 * fixed-cardinality star, and records the k-th root. It then computes the empirical MI of the
	 * roots, builds a tree from it and estimates that tree with EM.
	 */
	private IModelWithScore construct_FlatLtm_RootedAt_Kth_Cluster(List<SiblingCluster> clusters,boolean fixItsCardinality,int k){
		
		if(clusterBasedOperation) {
			flatLtmsRootVariables.add(pureLtm3.model().getRoot().getChildVariables().get(k));
			return null;
		}
		
		List<Gltm> subModels = new ArrayList<Gltm>(clusters.size());
		for(int i=0;i<clusters.size();i++){
			subModels.add(clusters.get(i).submodel);
		}
		
		if(fixItsCardinality) {
			IModelWithScore fixSubmodel = reConstruct_LCM_with_fixed_Cardinality(clusters.get(k));
			// Removing and re-adding at k keeps the replacement at position k, so the root
			// recorded next belongs to it.
			subModels.remove(k);
			subModels.add(k, fixSubmodel.model());
		}
		
		flatLtmsRootVariables.add(subModels.get(k).getRoot().getVariable());
		// connect the submodels by a spanning tree over the empirical MI of their latent roots.
		EmpiricalLatentMiComputer computer = new EmpiricalLatentMiComputer(subModels, learnData);
		double[][] mi = computer.compute();
		Gltm tree = new SpanningTreeBuilder(subModels, mi).build();
		
		IModelWithScore model = context.estimationEm().estimate(tree);
		return model;
	}

	/**
	 * Builds a star whose root has class_label_cardinality states over the cluster's leaves and
	 * estimates it.
	 */
	private IModelWithScore reConstruct_LCM_with_fixed_Cardinality(SiblingCluster cluster) {
		
		Gltm model = new Gltm();
		DiscreteBeliefNode root = null;
		root=model.addNode(new DiscreteVariable(class_label_cardinality));
		BeliefNode childNode = null;
		for(Variable leaf : cluster.leaves) {
			childNode = model.addNode(leaf);
			model.addEdge(childNode, root);
		}
		IModelWithScore estimated = estimate(model, true);
		return estimated;
	}
	
	/**
	 * Puts the leaves of cluster k directly under the root and builds the rest from all clusters.
	 * The threshold and minK tags are written to the log again on every call.
	 */
	private IModelWithScore construct_SemiLtm3_RootedAt_Kth_Cluster(List<SiblingCluster> clusters, int k){
		
		IModelWithScore model = null;
		context.log().writeTag("threshold", String.format("bayesFactor='%f'", bayesFactorThreshold), true);
		context.log().writeTag("k-range", String.format("min='%d'", minK), true);
		
		SiblingCluster cluster = clusters.get(k);
		Prototype prototype = new Prototype(cluster.leaves, clusters);
		model = estimate(link(prototype,fixedRootCardinality,this.class_label_cardinality), true);
		context.log().writeElementWithEstimationToFile("link", String.format("k='%d'", k), model, String.format("link%04d", k), true);
		return model;
	}
		
	
	/**
	 * With a fixed root cardinality, the LCM is a star over all non-class variables whose root has
	 * class_label_cardinality states. Otherwise lcmLearnerFactory learns it from the data
	 * projected onto those variables.
	 */
	private IModelWithScore construct_Lcm(){
		List<Variable> varlist = this.learnData.getNonClassVariables();
		if(fixedRootCardinality){
			Gltm model = new Gltm();
			DiscreteBeliefNode root = null;
			root=model.addNode(new DiscreteVariable(this.class_label_cardinality));
			BeliefNode childNode = null;
			for(Variable leaf : varlist) {
				childNode = model.addNode(leaf);
				model.addEdge(childNode, root);
			}
			IModelWithScore estimated = estimate(model, true);
			return estimated;
		}
		else{
			HashSet<Variable> setofvars = new HashSet<Variable>(varlist);
			return lcmLearnerFactory.create(this.learnData.project(varlist)).learn(setofvars);
		}
		
	}	
	
	/**
	 * Scores Winners entries 0, 1 and 2 and every flat Ltm root column against the class label by
	 * NMI, and stores the results in stats. A null flat column counts as 0 in the min and mean.
	 * Flat NMIs of 0.2, 0.5 and 0.4 give max 0.5, min 0.2 and mean 0.3667, and report flat 2. With
	 * type 2 the observed-variable list handed to SuperMIComputer is not kept.
	 */
	private void evaluateModelbyNMIwithClassLabel_Abbr4(List<Variable> ext_Vars, int M, int L, Variable var_compare){
		double nmi = 0;
		
		this.stats = new double[6];
		Variable r = null;
		padInfo("   4.4 -> evaluate all the models using the true label:");
		padInfo("	The NMI between the models and the true label:");
		SuperMIComputer SuperMI = new SuperMIComputer(2, this.extData, ext_Vars.subList(0, M-1), var_compare);
		r = this.Winners.get(0).model.model().getRoot().getVariable();
		nmi = SuperMI.compute_XScore(r);
		this.stats[0] = nmi;
		padInfo("    -> uc-ltm-bic: the root="+r+", nmi="+nmi);
		
		r = this.Winners.get(1).model.model().getRoot().getVariable();
		nmi = SuperMI.compute_XScore(r);
		this.stats[1] = nmi;
		padInfo("    -> uc-ltm-aic: the root="+r+", nmi="+nmi);
		
		r = this.Winners.get(2).model.model().getRoot().getVariable();
		nmi = SuperMI.compute_XScore(r);
		this.stats[2] = nmi;
		padInfo("    -> lcm:        the root="+r+", nmi="+nmi);

		int j_opt = M+1;
		// NMI lies between 0 and 1, so max starts at the bottom and min at the top of that range.
		double max = 0, min=1, sum=0;
		for(int j=j_opt; j<=M+L; j++){
			r = ext_Vars.get(j);
			if(r == null) {
				nmi = 0;
			} else {
				nmi = SuperMI.compute_XScore(r);
				padInfo("    -> a flatLtm:  the root="+ext_Vars.get(j)+", nmi="+nmi);				
			}
			
			sum += nmi;
			if(nmi<min) min = nmi;
			
			if(nmi>max){
				max = nmi;
				j_opt = j;
			}
		}
		
		this.stats[3]=max;
		this.stats[4]=min;
		this.stats[5]=sum/L;
		
		padInfo("    ->   the "+(j_opt-M)+"-th flatLtm achieved the max NMI ="+max);
	}
	
	
	/**
	 * Computes NMI with the class label for every extData column from M on, scoring null columns
	 * as 0, and reports the column with the highest value. NMI starts at 0 and the comparison is
	 * strict, so if no column beats 0 the pure Ltm3 column M is reported.
	 */
	private void evaluateModelbyNMIwithClassLabel(List<Variable> ext_Vars, int M,int L, Variable var_compare){
		double NMI = 0;
		double nmi = 0;
		
		int len = extData.variables().size();
		int j_opt = M;
		// With spectral models present, the valid column range ends at M+2L+1 plus their count.
		int specCount = (specltm3 == null) ? 0 : specltm3.size();
		
		Variable r = null;
		padInfo("   4.3 -> evaluate all the models using the true label:");
		padInfo("	The NMI between the models and the true label:");
		SuperMIComputer SuperMI = new SuperMIComputer(2, extData, ext_Vars.subList(0, M-1), var_compare);
		for(int j=j_opt;j<len;j++){
			r = ext_Vars.get(j);
			if(r == null) {
				nmi = 0;
			} else {
				nmi = SuperMI.compute_XScore(r);
				if(j == M )
					padInfo("    -> a pure Ltm3: the root="+ext_Vars.get(j)+", nmi="+nmi);
				else if(j<=M+L)
					padInfo("    -> a flatLtm: the root="+ext_Vars.get(j)+", nmi="+nmi);
				else if (j<=M+L*2)
					padInfo("    -> a semiLtm3: the root="+ext_Vars.get(j)+", nmi="+nmi);
				else if (j == M+L*2+1)
					padInfo("    -> a pure Lcm: the root="+ext_Vars.get(j)+", nmi="+nmi);
			    else if (j == M+L*2+2)
			    	padInfo("    -> a SpecMI-Bic: the root="+ext_Vars.get(j)+", nmi="+nmi);
			    else if (j == M+L*2+3)
			    	padInfo("    -> a SpecMI-Aic: the root="+ext_Vars.get(j)+", nmi="+nmi);
			    else if (j == M+L*2+4)
			    	padInfo("    -> a SpecSum-Bic: the root="+ext_Vars.get(j)+", nmi="+nmi);
			    else if (j == M+L*2+5)
			    	padInfo("    -> a SpecSum-Aic: the root="+ext_Vars.get(j)+", nmi="+nmi);

			}
			if(nmi > NMI){
				NMI = nmi;
				j_opt = j;	
			}
		}
		padInfo("    -> NMI between column "+j_opt+" and "+len+" achieves the max NMI ="+NMI);
		if(j_opt <M || j_opt > (M +L*2+specCount+1))
		{ padInfo("    -> fatal error!");}
		else{
			if(j_opt == M) 
				{ padInfo("    -> pureLtm3 win.");}
			else if(j_opt <= M+L) 
				padInfo("    -> flatLtm win: the root="+ext_Vars.get(j_opt));
			else if(j_opt <= M+L*2)
				padInfo("    -> a semiLtm3 win: the root="+ext_Vars.get(j_opt));
			
			else if(j_opt == M+L*2+1)
				padInfo("    -> a pureLcm win: the root="+ext_Vars.get(j_opt));
			else if (j_opt <= M +L*2+specCount+1 )
				padInfo("    -> a spectral win: the root="+ext_Vars.get(j_opt));
			
		}
	}
	
	/**
	 * Computes NMI between the class column and every other column of clusterBased_extData and
	 * reports the best one. Starting from -1 makes the first column always a candidate. The
	 * indexToclusterBasedModel call is used only for the line it logs about the owning model.
	 */
	private void evaluateClusterBasedModelFromLCMbyNMIwithClassLabel(List<Variable> g_ext_Vars, int L){
		double NMI = -1;
		double nmi = 0;
		
		int len = g_ext_Vars.size();
		int j_opt = 0;
		
		Variable class_label = g_ext_Vars.get(0);
		padInfo("   7.4 -> evaluate all the models using the true label:");
		SuperMIComputer SuperMI = new SuperMIComputer(2, clusterBased_extData, null, class_label);
		//[I C A], len=2L+2, indx range, 1<=J<=2L+1.
		for(int j=1; j<len; j++) {
			Variable r = g_ext_Vars.get(j);
			nmi = SuperMI.compute_XScore(r);
			if(j <= L)
				padInfo("    -> a cluster-based pureLtm3: the root="+r+", nmi="+nmi);
			else if(j<=2*L)
				padInfo("    -> a cluster-based semiLtm3: the root="+r+", nmi="+nmi);
			else if(j==2*L+1)
				padInfo("    -> a pure lcm: the root="+r+", nmi="+nmi);
			if(nmi > NMI){
				NMI = nmi;
				j_opt = j;	
			}
		}
		padInfo("    -> NMI between column "+j_opt+" and "+"0"+" achieves the max NMI ="+NMI);
		indexToclusterBasedModel(g_ext_Vars, L, j_opt);
	}
	
	/**
	 * Repeats this over the [class, semi Ltm3, semi Ltm4] layout; the mapped model is used only
	 * for its log line.
	 */
	private void evaluateClusterBasedModelFromPureLtm3byNMIwithClassLabel(List<Variable> g_ext_Vars, int L){
		double NMI = -1;
		double nmi = 0;
		
		int len = g_ext_Vars.size();
		int j_opt = 1;
		
		Variable class_label = g_ext_Vars.get(0);
		
		SuperMIComputer SuperMI = new SuperMIComputer(2, clusterBased_extData, null, class_label);
		//[I C], len=2L+1, indx range, 1<=J<=2L.
		for(int j=1; j<len; j++) {
			Variable r = g_ext_Vars.get(j);
			nmi = SuperMI.compute_XScore(r);
			if(j<=L)
				padInfo("    -> a cluster-based semiLtm3: the root="+r+", nmi="+nmi);
			else if(j<=2*L)
				padInfo("    -> a cluster-based semiLtm4: the root="+r+", nmi="+nmi);
			
			if(nmi > NMI){
				NMI = nmi;
				j_opt = j;	
			}
		}
		padInfo("    -> NMI between column "+j_opt+" and "+"0"+" achieves the max NMI ="+NMI);
		indexToclusterBasedModelFromPureLtm3(g_ext_Vars, L, j_opt);
	}
	
	/**
	 * Prints the non-class variables of data, then each instance's values as integers separated by
	 * spaces.
	 */
	public void showExtData(MixedDataSet data){
		List<Variable> varlist = data.getNonClassVariables();
		System.out.println(varlist.toString());
		for(int i=0;i<data.size();i++){
			Instance ins = data.get(i);
			int[] val = ins.intValues();
			for(int j=0;j<val.length;j++){
				System.out.print(val[j]);
				System.out.print(' ');
			}
			System.out.println();
		}
	}
	
	/**
	 * Scores a variable against either one comparison variable (types 1 and 2) or a set of
	 * observed variables (types 3 to 6). Every caller in this class uses type 2, the NMI between
	 * two columns. Types above 6 score -1.
	 */
	private static class SuperMIComputer{
		int Type;
		double entropyOfObs;
		List<Variable> obsVars;		
		MixedDataSet fulldata;
		Variable compare;
	
		/**
		 * Types 3 and up compute the entropy of the observed set once here. Lower types store only
		 * the comparison variable and leave obsVars null.
		 */
		public SuperMIComputer(int _type, MixedDataSet fdata, List<Variable> obsVars, Variable _compare){	
			Type = _type;
			fulldata  = fdata;
			if(Type>=3){
				this.obsVars =obsVars;
				entropyOfObs = compute_EntropyOfDataSet(fulldata.project(obsVars));
			}
			else compare = _compare;
		}
	
		public double compute_XScore(Variable r){
			if(Type <=2 ) 
				return compute_XMIBetweenTwoVariables(r);
			else if(Type <=4 ) 
				return compute_XMIBetweenDataAndVariable(r);
			else if(Type <=6 )
				return compute_XMIBetweenDataAndVariableOverDue(r);
			else return  -1;
		}
		
		//X = 3 represents the MI
		//X = 4 represents the NMI
		private double compute_XMIBetweenDataAndVariable(Variable r){
			// Uses I = H(obs) + H(r) - H(obs, r); type 4 divides it by the square root of H(obs)
			// times H(r).
			List<Variable>varlist = new ArrayList<Variable>(obsVars);
			varlist.add(r);
			
			List<Variable> single = new ArrayList<Variable>(1);
			single.add(r);
			
			double entropyOfRoot = compute_EntropyOfDataSet(fulldata.project(single));
			double entropyOfUnion= compute_EntropyOfDataSet(fulldata.project(varlist));
		    
			
			double mi = -1;
			
			if( Type==3 ) {
				mi = entropyOfObs + entropyOfRoot - entropyOfUnion;
			}
			else if( Type==4 ){
				double IXY = entropyOfObs + entropyOfRoot - entropyOfUnion;
				mi = IXY / Math.sqrt(entropyOfObs * entropyOfRoot);
			}
			else System.out.println("fatal error.");
			return mi;
		}
		
		/**
		 * Treats each instance of the projected data as one outcome with probability equal to its
		 * weight over the total weight, and returns -sum p ln p in nats. Two instances of equal
		 * weight give ln 2, about 0.693.
		 */
		private double compute_EntropyOfDataSet(MixedDataSet projectdata){			
			double entropy = 0;
			
			double weights = projectdata.totalWeight();
			for(int i=0; i< projectdata.size(); i++){
				Instance ins = projectdata.get(i);
				double p = ins.weight()/weights;
				entropy -= p*Math.log(p);
			}
			
			return entropy;
		}
		
		//X = 1 represents the MI
		//X = 2 represents the NMI		
		private double compute_XMIBetweenTwoVariables(Variable r) {
	
			// A variable compared with itself scores 0 rather than full information.
			if(compare.equals(r)){
				return 0;
			}
			else {
	
				List<Variable> TwoCols = new ArrayList<Variable>(2);
				TwoCols.add(compare);
				TwoCols.add(r);
				// Projects onto the two columns and builds their joint empirical distribution;
				// Utils turns it into MI for type 1 or NMI for type 2.
				EmpiricalDistributionComputer distributions = new EmpiricalDistributionComputer(fulldata.project(TwoCols));

				Function distribution = distributions.computeEmpiricalDistribution(TwoCols);
				
				double mi = -1;
				if(Type == 1) {
					mi = Utils.computeMutualInformation(distribution);
				}
				else if(Type == 2) {
					mi = Utils.computeNormalizedMutualInformation(distribution);
				}
				else if(Type >= 3){
					System.out.println("fatal error.");
				}
				return mi;
			}
		}
		
		//odd X : MI; evenX : NMI
		private double compute_XMIBetweenDataAndVariableOverDue(Variable r){
			// Builds the joint empirical distribution of the observed set and r, then scores it on
			// their discretized variables.
			List<Variable>varlist = new ArrayList<Variable>(obsVars);
			varlist.add(r);
			
			EmpiricalDistributionComputer distributions = new EmpiricalDistributionComputer(fulldata.project(varlist));
			
			Function distribution = distributions.computeEmpiricalDistribution(varlist);
			List<DiscreteVariable> dsc_obs = distributions.discretizedData().getDiscretizedVariables(obsVars);
			DiscreteVariable dsc_r = distributions.discretizedData().getDiscretizedVariable(r);
			
			double mi = -1;
			if(Type%2==1) {
				mi = Utils.computeMutualInformation(distribution, dsc_obs, dsc_r);
			}
			else {
				mi = Utils.computeNormalizedMutualInformation(distribution, dsc_obs, dsc_r);
			}
			return mi;
		}
	}
		
}
