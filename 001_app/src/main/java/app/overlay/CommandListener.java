package app.overlay;

import app.graph.Command;

/**
 * Callback for added commands.
 */
public interface CommandListener {

	/**
	 * Called when a command was added.
	 *
	 * @param c the added command.
	 */
	public void commandAdded(Command c);

}
