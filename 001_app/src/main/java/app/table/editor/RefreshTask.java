/*
 * Runnable that shows the popup of a PopupCellEditor when run.
 */
package app.table.editor;

class RefreshTask implements Runnable {
    private final PopupCellEditor cellEditor;

    RefreshTask(PopupCellEditor editor) {
        this.cellEditor = editor;
    }

    public void run() {
        this.cellEditor.showPopup();
    }
}
