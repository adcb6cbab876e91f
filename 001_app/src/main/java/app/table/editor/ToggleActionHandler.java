/*
 * On each action, clears the editor's selected state, then reports a change from the opposite of
 * the checkbox's current selection to that selection.
 */
package app.table.editor;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ToggleActionHandler implements ActionListener {
    private final CheckBoxEditor editor;

    ToggleActionHandler(CheckBoxEditor editor) {
        this.editor = editor;
    }

    public void actionPerformed(ActionEvent event) {
        this.editor.setSelectedState(false);
        this.editor.fireValueChanged(ColorUtil.box(!CheckBoxEditor.getCheckBox(this.editor).isSelected()),
                ColorUtil.box(CheckBoxEditor.getCheckBox(this.editor).isSelected()));
    }
}
