// A small replacement for the org.latlab library (which can't be had), written for this project
// from its callers.
package org.latlab.learner;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.latlab.io.bif.BifWriter;
import org.latlab.model.BayesNet;
import org.latlab.model.BeliefNode;
import org.latlab.model.MutualInformationComputer;
import org.latlab.util.DataSet;
import org.latlab.util.Function;
import org.latlab.util.ScoreCalculator;
import org.latlab.util.Utils;
import org.latlab.util.Variable;

import telvolin.graph.DirectedNode;

/**
 * Adds edges between the manifest variables of a model, one at a time, to capture the
 * dependencies its latent structure misses.
 * <p>
 * After the parameters of the initial model are estimated, each step ranks the pairs of
 * non-adjacent manifest variables by the dependence that the data show and the model does not
 * (empirical minus model mutual information), evaluates the best ones, up to the search front
 * width, by EM and BIC, and keeps the best of them if it raises the BIC score. The search ends
 * when no evaluated edge does. Each kept model is written as BIF into the output directory, and
 * so is the final one.
 * </p>
 */
public class LtmEaLearner {

	private BayesNet initialModel;

	private DataSet data;

	private int searchFrontWidth = 1;

	private String outputDirectory = ".";

	private String finalModelFile;

	/**
	 * One edge to try: from the parent to the child.
	 */
	private static class Candidate {
		private final BeliefNode parent;
		private final BeliefNode child;
		private final double gain;

		private Candidate(BeliefNode parent, BeliefNode child, double gain) {
			this.parent = parent;
			this.child = child;
			this.gain = gain;
		}
	}

	public void setInitialModel(BayesNet model) {
		initialModel = model;
	}

	public void setData(DataSet data) {
		this.data = data;
	}

	/**
	 * The number of candidate edges evaluated in each step.
	 */
	public void setSearchFrontWidth(int width) {
		searchFrontWidth = width;
	}

	public void setOutputDirectory(String directory) {
		outputDirectory = directory;
	}

	/**
	 * Runs the search and returns the final model. The initial model is left unchanged.
	 * 
	 * @throws IOException
	 *             if a model file can't be written
	 */
	public BayesNet learn() throws IOException {
		DataSet synchronizedData = data.synchronize(initialModel);

		EmLearner fullEm = new EmLearner();
		fullEm.setNumberOfRestarts(LtmLearner.DEFAULT_FullEM_Nrestarts);
		fullEm.setMaxNumberOfSteps(LtmLearner.DEFAULT_FullEM_NMaxSteps);
		fullEm.setThreshold(LtmLearner.DEFAULT_FullEM_Stopthreshold);
		fullEm.setReuseFlag(true);

		// a candidate starts from the current parameters
		EmLearner candidateEm = new EmLearner();
		candidateEm.setNumberOfRestarts(1);
		candidateEm.setMaxNumberOfSteps(LtmLearner.DEFAULT_FullEM_NMaxSteps);
		candidateEm.setThreshold(LtmLearner.DEFAULT_FullEM_Stopthreshold);
		candidateEm.setReuseFlag(true);

		List<Variable> manifests = new ArrayList<Variable>(initialModel.getLeafVars());
		List<Variable> observed = Arrays.asList(synchronizedData.getVariables());
		for (int i = manifests.size() - 1; i >= 0; i--) {
			if (!observed.contains(manifests.get(i))) {
				manifests.remove(i);
			}
		}

		BayesNet model = fullEm.em(initialModel, synchronizedData);
		double score = ScoreCalculator.computeScore(model, synchronizedData, ScoreCalculator.BIC);
		int step = 0;
		write(model, "M." + step + ".bif");

		while (true) {
			BayesNet best = null;
			double bestScore = score;
			for (Candidate candidate : rankCandidates(model, manifests, synchronizedData)) {
				BayesNet next = model.clone();
				next.addEdge(next.getNode(candidate.child.getName()), next.getNode(candidate.parent
						.getName()));
				next = candidateEm.em(next, synchronizedData);
				double nextScore =
						ScoreCalculator.computeScore(next, synchronizedData, ScoreCalculator.BIC);
				if (nextScore > bestScore) {
					best = next;
					bestScore = nextScore;
				}
			}
			if (best == null) {
				break;
			}
			model = best;
			score = bestScore;
			step++;
			write(model, "M." + step + ".bif");
		}

		finalModelFile = write(model, "M.Final.bif");
		return model;
	}

	/**
	 * The path of the final model file, or null before {@link #learn}.
	 */
	public String getFinalModelFile() {
		return finalModelFile;
	}

	/**
	 * The best pairs of non-adjacent manifest variables, at most the search front width of them,
	 * each with the direction that adds fewer parameters and keeps the graph acyclic.
	 */
	private List<Candidate> rankCandidates(BayesNet model, List<Variable> manifests,
			DataSet data) {
		MutualInformationComputer computer = new MutualInformationComputer(model);
		List<Candidate> candidates = new ArrayList<Candidate>();
		for (int i = 0; i < manifests.size(); i++) {
			BeliefNode first = model.getNode(manifests.get(i));
			for (int j = i + 1; j < manifests.size(); j++) {
				BeliefNode second = model.getNode(manifests.get(j));
				if (first.getEdge(second) != null) {
					continue;
				}
				// an edge from a parent to a child closes a cycle when the parent descends from
				// the child (at most one direction does); else the child's table should grow less
				boolean firstIsParent =
						!second.getDescendants().contains(first)
								&& (first.getDescendants().contains(second) || growth(second,
										first) <= growth(first, second));
				double gain =
						Utils.computeMutualInformation(empiricalDistribution(data, manifests
								.get(i), manifests.get(j)))
								- computer.compute(first, second);
				candidates.add(firstIsParent ? new Candidate(first, second, gain)
						: new Candidate(second, first, gain));
			}
		}

		Collections.sort(candidates, new Comparator<Candidate>() {
			public int compare(Candidate a, Candidate b) {
				return Double.compare(b.gain, a.gain);
			}
		});
		return candidates.subList(0, Math.min(searchFrontWidth, candidates.size()));
	}

	/**
	 * The number of parameters the child's table gains with the new parent.
	 */
	private static long growth(BeliefNode child, BeliefNode parent) {
		long free = child.getVariable().getCardinality() - 1;
		for (DirectedNode other : child.getParents()) {
			free *= ((BeliefNode) other).getVariable().getCardinality();
		}
		return free * (parent.getVariable().getCardinality() - 1);
	}

	/**
	 * The joint distribution of two data variables over the cases in which both are observed.
	 */
	private static Function empiricalDistribution(DataSet data, Variable first, Variable second) {
		List<Variable> variables = Arrays.asList(data.getVariables());
		int i = variables.indexOf(first);
		int j = variables.indexOf(second);
		Function joint = Function.createFunction(Arrays.asList(first, second));
		double[] cells = joint.getCells();
		for (DataSet.DataCase datum : data.getData()) {
			int[] states = datum.getStates();
			if (states[i] >= 0 && states[j] >= 0) {
				cells[states[i] * second.getCardinality() + states[j]] += datum.getWeight();
			}
		}
		return joint;
	}

	/**
	 * Writes the model into the output directory and returns the file's path.
	 */
	private String write(BayesNet model, String name) throws IOException {
		File file = new File(outputDirectory, name);
		new BifWriter(new FileOutputStream(file)).write(model);
		return file.getPath();
	}
}
