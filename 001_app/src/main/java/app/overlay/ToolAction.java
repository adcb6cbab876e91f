/*
 * A Swing action with the given name that passes code 2 and the event's coordinate to the tool
 * set's perform.
 */
package app.overlay;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class ToolAction
extends AbstractAction
{
	private final ToolSet tools;
	
// creation
	ToolAction(ToolSet tools, String action) {
		super(action);
		this.tools = tools;
	}
	
// operations
	public void actionPerformed(ActionEvent event) {
		tools.perform((byte) 2, tools.coordinateOf(event));
	}
	
}
