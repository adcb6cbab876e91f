/*
 * Disposes a window once it is hidden; the event source must be a Window, or the cast fails.
 */
package app.table.editor;

import java.awt.Window;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

class DisposeOnHideAdapter extends ComponentAdapter {
    DisposeOnHideAdapter() {
    }

    public void componentHidden(ComponentEvent e) {
        ((Window) e.getComponent()).dispose();
    }
}
