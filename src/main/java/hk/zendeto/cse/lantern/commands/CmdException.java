/*
 * A checked failure of a command's work, carrying a message for the user and the cause. Cmd shows
 * it in an error dialog when doInBackground throws it.
 */
package hk.zendeto.cse.lantern.commands;

public class CmdException extends Exception {

	private static final long serialVersionUID = -2311948005176386642L;

	public CmdException(String message, Throwable cause) {
		super(message, cause);
	}
}
