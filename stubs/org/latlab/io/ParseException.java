// A small replacement for the org.latlab library (which can't be had), written for this project
// from its callers.
package org.latlab.io;

/**
 * Thrown when a model file can't be read: bad syntax, unknown names, or a read error.
 */
public class ParseException extends Exception {

	private static final long serialVersionUID = 4049316853721093874L;

	public ParseException(String message) {
		super(message);
	}

	public ParseException(String message, Throwable cause) {
		super(message, cause);
	}
}
