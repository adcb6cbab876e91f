/*
 * Swing action named Redo that starts disabled; each use calls redo on the history and then
 * History.refreshState with it.
 */
package app.overlay;

import java.awt.event.ActionEvent;
import javax.swing.AbstractAction;

final class RedoAction extends AbstractAction {
    private final History history;

    RedoAction(History history) {
        super("Redo");
        this.history=history;
        this.setEnabled(false);
    }

    public void actionPerformed(ActionEvent e) {
        this.history.redo();
        History.refreshState(this.history);
    }
}
