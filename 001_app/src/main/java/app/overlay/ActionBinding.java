/*
 * A Swing action that hands each action event to its host, which turns the event into a command
 * and runs it.
 */
package app.overlay;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class ActionBinding extends AbstractAction {
    private final ActionHost host;

    ActionBinding(ActionHost host, String name) {
        super(name);
        this.host = host;
    }

    public void actionPerformed(ActionEvent event) {
        host.execute((byte) 0, host.commandFor(event));
    }
}
