// A small replacement for the org.latlab library (which can't be had), written for this project
// from its callers.
package org.latlab.util;

/**
 * Thrown when a model with more manifest variables, or data with more variables, than the free
 * version handles is loaded.
 */
public class TrialVersionLimitException extends RuntimeException {

	/**
	 * The largest number of manifest (leaf) variables of a model, and of variables of a data set,
	 * that the free version handles.
	 */
	private static final int MAX_VARIABLES = 50;

	private static final long serialVersionUID = -2207438553151618307L;

	public TrialVersionLimitException(String message) {
		super(message);
	}

	/**
	 * Throws the exception when the count is over the limit.
	 * 
	 * @param count
	 *            the number of manifest variables of a model, or of variables of a data set
	 */
	public static void check(int count) {
		if (count > MAX_VARIABLES) {
			throw new TrialVersionLimitException(String.format(
					"The free version handles at most %d manifest variables "
							+ "(this one has %d).", MAX_VARIABLES, count));
		}
	}
}
