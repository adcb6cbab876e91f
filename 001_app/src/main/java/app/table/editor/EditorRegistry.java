/*
 * Queues a later call of ColorEditorSupport.onIndex with a fixed index on the Swing event thread:
 * runLater wraps both in a Runnable and hands it to invokeLater.
 */
package app.table.editor;

import javax.swing.SwingUtilities;

final class EditorRegistry implements Runnable {
    private final ColorEditorSupport target;
    private final int index;

    private EditorRegistry(ColorEditorSupport support, int index) {
        this.target = support;
        this.index = index;
    }

    public void run() {
        this.target.onIndex(this.index);
    }

    static void runLater(ColorEditorSupport support, int index) {
        SwingUtilities.invokeLater(new EditorRegistry(support, index));
    }
}
