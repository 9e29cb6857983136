// A small replacement for the org.latlab library (which can't be had), written for this project
// from its callers.
package org.latlab.learner;

/**
 * The default settings of the full EM runs of latent tree model learning.
 */
public class LtmLearner {

	/**
	 * The number of random starting points.
	 */
	public static final int DEFAULT_FullEM_Nrestarts = 64;

	/**
	 * The largest number of EM steps.
	 */
	public static final int DEFAULT_FullEM_NMaxSteps = 500;

	/**
	 * The log-likelihood improvement below which EM stops.
	 */
	public static final double DEFAULT_FullEM_Stopthreshold = 0.01;
}
