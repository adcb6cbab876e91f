/*
 * Commits the value from a SettingEditor into an ItemCellEditor when an action fires, provided the
 * cell editor's filter accepts it.
 */
package app.table.editor;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ItemEditorActionListener implements ActionListener {
    private final SettingEditor itemEditor;
    private final ItemCellEditor cellEditor;

    ItemEditorActionListener(ItemCellEditor cellEditor, SettingEditor itemEditor) {
        this.cellEditor = cellEditor;
        this.itemEditor = itemEditor;
    }

    public void actionPerformed(ActionEvent event) {
        Object value = this.itemEditor.getValue();
        // A rejected value leaves the cell editor active with nothing changed.
        if (this.cellEditor.passesFilter(value)) {
            this.cellEditor.setValue(value);
            this.cellEditor.stopCellEditing();
            ItemCellEditor.refocusTable(this.cellEditor);
        }

    }
}
