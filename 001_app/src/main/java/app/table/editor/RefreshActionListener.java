package app.table.editor;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class RefreshActionListener implements ActionListener {
    private final ItemCellEditor cellEditor;

    RefreshActionListener(ItemCellEditor editor) {
        this.cellEditor = editor;
    }

    /**
     * Sets the cell value to whatever getCancelCount returns, on every action.
     */
    public void actionPerformed(ActionEvent e) {
        this.cellEditor.setValue(this.cellEditor.getCancelCount());
    }
}
