package app.table.editor;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class RefreshActionListener implements ActionListener {
    private final ItemCellEditor cellEditor;

    RefreshActionListener(ItemCellEditor editor) {
        this.cellEditor = editor;
    }

    /**
     * Opens the item's editor dialog at once, with the cancel count of the moment of the click.
     */
    public void actionPerformed(ActionEvent e) {
        this.cellEditor.openEditor(this.cellEditor.getCancelCount());
    }
}
