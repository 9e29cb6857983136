package telvolin.data.io.arff;

/**
 * Thrown when a data file is not in the expected format.
 */
public class ParseException extends Exception {
	private static final long serialVersionUID = 1L;

	public ParseException(int line, String message) {
		super(String.format("Line %d: %s", line, message));
	}
}
