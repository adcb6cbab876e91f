package app.table.editor;

import java.awt.Component;
import java.math.BigDecimal;
import java.util.Locale;

import javax.swing.DefaultCellEditor;
import javax.swing.JTable;
import javax.swing.JTextField;

/**
 * A CellEditor that edits {@link Double} values.
 * 
 */
class DecimalCellEditor extends DefaultCellEditor implements ItemAware {
    private Number value;

    private SettingEditor item;

    private DecimalConverter formatter;

    private DecimalSeparatorDocument document;

    /**
     * Constructs a <code>DecimalCellEditor</code> with the specified
     * document.
     * 
     * @param document
     *            the document to install on the text field.
     */
    public DecimalCellEditor(DecimalSeparatorDocument document) {
        super(ComponentFactory.createTextField());
        JTextField textField = (JTextField) this.editorComponent;
        // The supplied document replaces the text field's default, so input goes through
        // DecimalSeparatorDocument.
        textField.setDocument(document); // install document
        this.delegate = new TextEditorDelegate(this, textField);
        this.document = document;
        this.value = null;
        this.item = null;
        this.formatter = null;
    }

    /**
     * Gets the item associated with this editor.
     * 
     * @return the item
     */
    public SettingEditor getEditor() {
        return this.item;
    }

    /**
     * Sets the item associated with this editor.
     * 
     * @param item
     *            the item
     */
    public void setEditor(SettingEditor item) {
        int flag = Flags.mode;
        this.item = item;
        Flags props = item.getFlags();
        Object minValue = props.get(DoubleItem.MINIMUM);
        Object maxValue = props.get(DoubleItem.MAXIMUM);
        BigDecimal min = (minValue instanceof Double) ? new BigDecimal(minValue
                .toString())
                : DecimalConverter.DEFAULT_MINIMUM;
        if (flag != 0) {
            min = DecimalConverter.DEFAULT_MINIMUM;
        }
        BigDecimal max = (maxValue instanceof Double) ? new BigDecimal(maxValue
                .toString())
                : DecimalConverter.DEFAULT_MAXIMUM;
        if (flag != 0) {
            max = DecimalConverter.DEFAULT_MAXIMUM;
        }
        Locale locale = (Locale) props.get(DoubleItem.LOCALE);
        this.formatter = new DecimalConverter(locale, min, max);
        // The separator follows the item's locale so typed input matches the format used for
        // parsing.
        this.document.setDecimalSeparator(DecimalSeparatorDocument.decimalSeparatorFor(locale));
    }

    public Object getCellEditorValue() {
        return this.value;
    }

    /**
     * Remembers the cell's current value and returns the editor component.
     * 
     * @param table
     *            the <code>JTable</code> that is asking the editor to edit
     * @param value
     *            the numeric value of the cell to be edited
     * @param isSelected
     *            true if the cell is to be rendered with highlighting
     * @param row
     *            the row of the cell being edited
     * @param column
     *            the column of the cell being edited
     * @return the component for editing
     */
    public Component getTableCellEditorComponent(JTable table, Object value,
            boolean isSelected, int row, int column) {
        // The cell's number is kept as the fallback if the edit can't be parsed; a non-Number
        // value fails here with a ClassCastException.
        this.value = (Number) value;
        return super.getTableCellEditorComponent(table, value, isSelected, row,
                column);
    }

    /**
     * Tells the editor to stop editing and accept any partially edited value as
     * the value of the editor. Text that can't be parsed leaves the previous
     * value in place.
     * 
     * @return true if editing was stopped; false otherwise
     */
    public boolean stopCellEditing() {
        String s = (String) super.getCellEditorValue();
        // an empty entry keeps the previous value
        try {
            if ((s == null) || (s.length() == 0)) {
                return super.stopCellEditing();
            }

            // A NumberFormatException is swallowed, so unparsable text leaves the previous value
            // and editing still stops.
            this.value = formatter.toNumber(s);
        } catch (NumberFormatException e) {
        }
        return super.stopCellEditing();
    }

    static DecimalConverter getFormatter(DecimalCellEditor v) {
        return v.formatter;
    }

    /**
     * Java lets a class extend DefaultCellEditor's protected EditorDelegate only inside a subclass
     * of DefaultCellEditor, so the delegate is nested here.
     */
    static class TextEditorDelegate extends DefaultCellEditor.EditorDelegate {
        private final JTextField textField;
        private final DecimalCellEditor owner;

        TextEditorDelegate(DecimalCellEditor owner, JTextField textField) {
            // An inner-class delegate needs the owning DecimalCellEditor as its outer instance.
            owner.super();
            this.owner = owner;
            this.textField = textField;
        }

        public void setValue(Object value) {
            // The value is formatted as a Double, and a null result leaves the field empty.
            String text = DecimalCellEditor.getFormatter(owner).toText(value, Double.class);
            textField.setText(text != null ? text : "");
        }

        public Object getCellEditorValue() {
            // Returns the raw text, without parsing it back into a number.
            return textField.getText();
        }
    }
}
