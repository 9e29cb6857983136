// A small replacement for the org.latlab library (which can't be had), written for this project
// from its callers.
package org.latlab.io;

import org.latlab.model.BayesNet;

/**
 * Reads a network, and the diagram properties stored with it, from a model file.
 */
public interface Parser {

	/**
	 * Fills the given (empty) network with the variables, edges and probability tables of the
	 * file.
	 */
	void parse(BayesNet network) throws ParseException;

	/**
	 * The diagram properties of the nodes and edges read by the last {@link #parse(BayesNet)}.
	 */
	DiagramProperties getProperties();
}
