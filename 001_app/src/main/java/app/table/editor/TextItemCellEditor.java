package app.table.editor;

import java.awt.Component;
import java.lang.ref.WeakReference;

import javax.swing.JLabel;
import javax.swing.JTable;

/**
 * An {@link ItemCellEditor} that edits the Item's value either with as a
 * one-line directly-editable JTextField, or as a multi-line text area that
 * opens in a JDialog when the user clicks on the button.
 * 
 */
class TextItemCellEditor extends ItemCellEditor {
    /** The label to display the item's value. */
    private JLabel textLabel;

    /** The text editor to edit the item's value. */
    private TextFieldWithButton textEditor;

    private boolean multiline = false;

    private final OptionTablePanel outer;

    /**
     * Constructs a <code>TextItemCellEditor</code>.
     */
    public TextItemCellEditor(final OptionTablePanel outer) {
        super(outer);
        this.outer = outer;
        this.multiline = false;
        this.textEditor = new TextFieldWithButton();
        this.textLabel = new HtmlSafeLabel();

        this.textEditor.getButton().addActionListener(new RefreshActionListener(this));
        this.textEditor.getTextField().addActionListener(
                new TextCommitListener(this, outer));
    }

    /**
     * Returns the component that should be added to the client's
     * <code>Component</code> hierarchy. Once installed in the client's
     * hierarchy, the editor will appear at the specified row and column in the
     * <code>JTable</code>.
     * 
     * @param table
     *            the <code>JTable</code> that is asking the editor to edit
     * @param value
     *            the value of the cell to be edited; it is up to the specific
     *            editor to interpret and draw the value. For example, if value
     *            is the string "true", it could be rendered as a string or it
     *            could be rendered as a check box that is checked.
     *            <code>null</code> is a valid value
     * @param isSelected
     *            true if the cell is to be rendered with highlighting
     * @param row
     *            the row of the cell being edited
     * @param column
     *            the column of the cell being edited
     * @return the component for editing
     * 
     */
    public Component getTableCellEditorComponent(JTable table, Object value,
            boolean isSelected, int row, int column) {
        // State is reset on every call because one editor instance is reused for all cells.
        this.tableRef = new WeakReference(table);
        this.multiline = false;
        String strValue;

        // Only String and null values are editable as text; other types fall through to a
        // read-only label.
        if (value instanceof String || value == null) {
            // A prohibited item starts editing with an empty field instead of its value.
            strValue = this.item.isProhibited() ? "" : toDisplayString(value);
            // Text with a newline cannot fit a one-line field, so the dialog is opened through a
            // deferred call that carries the current cancel count.
            if (isMultiline(value)) {
                ComponentFactory.install(this.item, this.textLabel,
                        table.getFont());
                this.textLabel.setBackground(table.getBackground());
                table.repaint(table.getCellRect(row, column, false));
                this.textLabel.setText(strValue);
                this.multiline = true;
                DeferredOpener.schedule(this,
                        getCancelCount());
                return this.textLabel;
            } else {
                this.textEditor.getTextField().setText(strValue);
                // Text is selected only when the setting asks for it and the field can be edited.
                if ((isSelectTextOnFocusGained())
                        && (this.textEditor.getTextField().isEditable())) {
                    this.textEditor.getTextField().selectAll();
                }
                ComponentFactory.install(this.item,
                        this.textEditor.getTextField(), table.getFont());
                this.textEditor.getTextField().setBackground(
                        table.getBackground());
                table.repaint(table.getCellRect(row, column, false));
                return this.textEditor;
            }
        }
        strValue = toDisplayString(value);
        this.textLabel.setText(strValue);
        ComponentFactory.install(this.item, this.textLabel,
                table.getFont());
        this.textLabel.setBackground(table.getBackground());
        table.repaint(table.getCellRect(row, column, false));
        return this.textLabel;
    }

    private boolean isMultiline(Object value) {
        if (value == null || !(value instanceof String)) {
            return false;
        }
        String stringValue = (String) value;
        // Only a line feed marks text as multiline; a lone carriage return does not.
        return stringValue.indexOf('\n') >= 0;
    }

    void setValue(Object value) {
        super.setValue(value);
        // Keeps the inline field in step with a forced value.
        this.textEditor.getTextField().setText(
                toDisplayString(value));
    }

    public boolean stopCellEditing() {
        // The previous value is stored on the item first; the newly typed text only replaces
        // this.value afterwards.
        this.item.setValue(this.value);
        if (!this.multiline) {
            String newText = this.textEditor.getTextField().getText();
            // Filtered-out text returns false and editing continues, so the user can correct the
            // input.
            if (!passesFilter(newText)) {
                return false;
            }
            this.value = newText;
            if (Flags.mode != 0) {
                return false;
            }
        }
        return stopEditingInternal();
    }

    public void setEditor(SettingEditor item) {
        super.setEditor(item);
        if (item.isProhibited()) {
            // A prohibited item has an empty value whatever the item holds.
            this.value = "";
        }
    }

    public Object getCellEditorValue() {
        // In multiline mode the value comes from the dialog; otherwise the live text of the field
        // is the result.
        return this.multiline ? this.value : this.textEditor.getTextField()
                .getText();
    }

    private boolean isSelectTextOnFocusGained() {
        Flags flags = this.item.getFlags();
        if (flags == null) {
            return false;
        }
        // The option is on only for an explicit Boolean.TRUE.
        return Boolean.TRUE.equals(flags
                .getAttribute("ItemEditor.selectTextOnFocusGained"));
    }

    static TextFieldWithButton getTextEditor(TextItemCellEditor v) {
        return v.textEditor;
    }
}
