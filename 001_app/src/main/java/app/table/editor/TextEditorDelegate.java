/*
 * Cell editor delegate that shows a value as decimal text and hands back the typed text.
 */
package app.table.editor;

import javax.swing.DefaultCellEditor;
import javax.swing.JTextField;

class TextEditorDelegate extends DefaultCellEditor.EditorDelegate {
    private final JTextField textField;
    private final DecimalCellEditor owner;

    TextEditorDelegate(DecimalCellEditor owner, JTextField textField) {
        // EditorDelegate is an inner class of DefaultCellEditor, so it must be bound to the owning
        // editor instance.
        owner.super();
        this.owner = owner;
        this.textField = textField;
    }

    public void setValue(Object value) {
        String text = DecimalCellEditor.getFormatter(owner).convert(value, Double.class);
        // Null text from the formatter shows as an empty field.
        textField.setText(text != null ? text : "");
    }

    public Object getCellEditorValue() {
        return textField.getText();
    }
}
