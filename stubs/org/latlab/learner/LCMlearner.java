// A small replacement for the org.latlab library (which can't be had), written for this project
// from its callers.
package org.latlab.learner;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.latlab.io.bif.BifWriter;
import org.latlab.model.BeliefNode;
import org.latlab.model.LTM;
import org.latlab.util.DataSet;
import org.latlab.util.Variable;

/**
 * Learns a latent class model: one latent variable that is the parent of every variable of the
 * data. Its cardinality starts at two and grows by one while the BIC score improves (and the
 * model stays regular). The model is written as BIF into the output directory.
 */
public class LCMlearner {

	/**
	 * The name of the file of the learned model in the output directory.
	 */
	private static final String MODEL_FILE = "LCM.bif";

	private int numberOfRestarts = LtmLearner.DEFAULT_FullEM_Nrestarts;

	private int maxNumberOfSteps = LtmLearner.DEFAULT_FullEM_NMaxSteps;

	private double threshold = LtmLearner.DEFAULT_FullEM_Stopthreshold;

	private String outputDir = ".";

	private String finalModelFile;

	/**
	 * The settings of the EM runs: the number of starting points, the largest number of steps
	 * and the log-likelihood improvement below which EM stops.
	 */
	public void setEMSettings(int restarts, int maxSteps, double threshold) {
		numberOfRestarts = restarts;
		maxNumberOfSteps = maxSteps;
		this.threshold = threshold;
	}

	public void setOutputDir(String dir) {
		outputDir = dir;
	}

	/**
	 * Learns the model from the data (whose variables become the leaves) and writes it.
	 * 
	 * @throws IOException
	 *             if the model file can't be written
	 */
	public LTM search(DataSet data) throws IOException {
		EmLearner emLearner = new EmLearner();
		emLearner.setNumberOfRestarts(numberOfRestarts);
		emLearner.setMaxNumberOfSteps(maxNumberOfSteps);
		emLearner.setThreshold(threshold);
		emLearner.setReuseFlag(false);

		LTM model = new LTM();
		Variable latent = new Variable(2);
		BeliefNode root = model.addNode(latent);
		for (Variable manifest : data.getVariables()) {
			model.addEdge(model.addNode(manifest), root);
		}
		model = (LTM) emLearner.em(model, data);
		double score = model.getBICScore(data);

		while (latent.getCardinality() < model.getRoot().computeMaxPossibleCardInHLCM()) {
			Variable larger = new Variable(latent.getCardinality() + 1);
			LTM candidate =
					(LTM) emLearner.em(model.manipulation_VariableReplacement(latent, larger),
							data);
			double candidateScore = candidate.getBICScore(data);
			if (candidateScore <= score) {
				break;
			}
			model = candidate;
			score = candidateScore;
			latent = larger;
		}

		File file = new File(outputDir, MODEL_FILE);
		new BifWriter(new FileOutputStream(file)).write(model);
		finalModelFile = file.getPath();
		return model;
	}

	/**
	 * The path of the file of the last learned model, or null before {@link #search}.
	 */
	public String getFinalModelFile() {
		return finalModelFile;
	}
}
