/*
 * Contract for a holder of a Swing component that can apply, refresh and reset its state.
 */
package app.table.editor;

import javax.swing.JComponent;

public interface ComponentHost {
    void apply();

    JComponent getComponent();

    void refresh();

    void reset();
}
