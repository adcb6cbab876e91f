package app.table.editor;

import java.awt.Component;
import java.math.BigInteger;

import javax.swing.DefaultCellEditor;
import javax.swing.JTable;
import javax.swing.JTextField;

/**
 * Ad-hoc cell editor changing numeric values.
 */
class NumberCellEditor extends DefaultCellEditor
        implements ItemAware {

    //
    // Implementation.
    //

    private Number editorValue;

    private SettingEditor currentBinding;

    private IntRangeModel converter;

    //
    // Constructors.
    //

    /**
     * Constructs a <code>NumberCellEditor</code> that uses a text field.
     */
    public NumberCellEditor() {
        // The NumericDocument filters what can be typed into the field, in addition to the parse
        // done when editing stops.
        super( ComponentFactory.createTextField() );
        ((JTextField) getComponent()).setDocument( new NumericDocument() );

        editorValue = null;
        // converter stays null until setEditor. setEditor must be called before editing stops with
        // non-empty text.
        currentBinding = null;
    }

    //
    // ItemAware.
    //

    /**
     * Returns the {@link SettingEditor} currently managed.
     */
    public SettingEditor getEditor() {
        return currentBinding;
    }

    /**
     * Sets the managed editor and derives the numeric range from its context.
     */
    public void setEditor(SettingEditor editor) {
        int dbg = Flags.debugLevel;
        
        currentBinding = editor;

        // Derive number from item definition.
        Flags context = editor.getContext();
        Object o = context.getAttribute( IntOptionItem.MINIMUM_ATTRIBUTE );
        // Only Integer attributes set bounds. Any other value falls back to the full int range.
        BigInteger min = (o instanceof Integer)? new BigInteger( o.toString() ) :
            IntRangeModel.intMinValue;
        if( dbg != 0 ){
            min = IntRangeModel.intMinValue;
        }
        o = context.getAttribute( IntOptionItem.MAXIMUM_ATTRIBUTE );
        BigInteger max = (o instanceof Integer)? new BigInteger( o.toString() ) :
            IntRangeModel.intMaxValue;
        if( dbg != 0 ){
            max = IntRangeModel.intMaxValue;
        }
        // A new converter is built on every call, so the range follows the most recently set
        // editor.
        converter = new IntRangeModel( min, max );

    }    // END setEditor()

    //
    // CellEditor.
    //

    /**
     * Returns the value contained in the editor.
     *
     * @return the value contained in the editor
     */
    public Object getCellEditorValue() {
        return editorValue;
    }

    /**
     * Returns a reference to the editor component.
     *
     * @param table        the <code>JTable</code> that is asking the
     *                     editor to edit; can be <code>null</code>
     * @param value        the value of the cell to be edited; it is up to the
     *                     specific editor to interpret and draw the value.
     *                     For example, if value is the string "true", it could
     *                     be rendered as a string or it could be rendered as a
     *                     check box that is checked.  <code>null</code>
     *                     is a valid value
     * @param isSelected   is the cell selected
     * @param rowIndex     the row of the cell to edit, where 0 is the first row
     * @param vColIndex    the column of the cell to edit, where 0 is the first
     *                     column
     * @return the component for editing
     */
    public Component getTableCellEditorComponent(
            JTable table,
            Object value,
            boolean isSelected,
            int rowIndex,
            int vColIndex
    ) {
        // Non-Number cell values fail this cast; null is accepted. This value is kept if the
        // entered text is rejected.
        editorValue = (Number) value;
        return super.getTableCellEditorComponent(
                table,
                value,
                isSelected,
                rowIndex,
                vColIndex
        );
    }

    /**
     * Parses the entered text and stops editing.
     */
    public boolean stopCellEditing() {

        // Retrieve string value.
        String s = (String) super.getCellEditorValue();

        // Verify new value and update final value if valid.
        try{
            // Empty text keeps the original cell value, and so does a NumberFormatException.
            // Editing still stops in both cases. Other exception types propagate.
            if( s != null && s.length() != 0 )
                editorValue = converter.parse( s );
        } catch( NumberFormatException ex ){
            // Ignore
        }

        return super.stopCellEditing();

    }    // END stopCellEditing()
}
