package app.overlay;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class ToolAction2 extends AbstractAction {

	private final ActionHost helper;

	ToolAction2(ActionHost helper, String name) {
		super(name);
		this.helper = helper;
	}

	public void actionPerformed(ActionEvent e) {
		// Hands command code 3 to the host, together with the diagram the host resolves from the
		// event.
		helper.perform((byte) 3, helper.getDiagram(e));
	}

}
