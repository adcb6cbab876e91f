/*
 * Swing action that asks its ActionHost to perform command byte 3 on the diagram resolved from the
 * event.
 */
package app.overlay;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class HostCommandAction extends AbstractAction {

	private final ActionHost helper;

	HostCommandAction(ActionHost helper, String name) {
		super(name);
		this.helper = helper;
	}

	public void actionPerformed(ActionEvent e) {
		helper.perform((byte) 3, helper.getDiagram(e));
	}

}
