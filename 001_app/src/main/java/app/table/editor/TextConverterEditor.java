package app.table.editor;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Editor displaying and editing values stored in a text field.
 *
 * <p>Input text is parsed and re-formatted by the installed value
 * converter. The formatted text is committed as new value.</p>
 *
 */
final class TextConverterEditor extends TextFieldEditor {

    //
    // Implementation.
    //

    /**
     * Creates a text-based editor.
     *
     * @param context Item context data such as its value, label and
     *                tooltip.
     * @param options Map of component options.
     */
    private TextConverterEditor(Flags context, Map options) {
        super( context, options );
    }

    /**
     * {@inheritDoc}
     * <p>
     * This implementation calls the installed converter to parse the new text
     * and formats the parsed value again. If this fails, the previous text is
     * restored.
     * </p>
     */
    @Override
    void updateText(String text, boolean commit) {
        // Captured before parsing, so a failed parse, format or update can restore the text shown
        // before this entry.
        String preserved = currentText;

        try {
            // Parsing targets the item class, while formatting uses the parsed value's runtime
            // class, or Object.class for null. Any exception from here to the end of the try is
            // swallowed and the preserved text is restored.
            Object value = converter.parse(text, context.getItemClass());

            // Re-format to adjust the current text.
            String result = converter.format(
                    value,
                    value != null ? value.getClass() : Object.class
            );

            // Cache and possible commit the new value.
            super.updateText(result, commit);

            // Ensure correct display text.
            if (!textComponent.getText().equals(result)) {
                // Written only when the displayed text differs from the formatted result, avoiding
                // a redundant document change.
                textComponent.setText(result);
            }
        } catch (Exception ex) {
            // Restore pre-entry text and noop.
            textComponent.setText(preserved);
        }

    }    // END updateText()

    //
    // Factory methods.
    //

    /**
     * Returns a decimal editor for the context applying any additional
     * configuration data provided. The implementation creates the editor
     * and then installs the {@link #setConverter decimal converter}.
     *
     * @param context  the item context for the editor to create.
     * @param options  component options to map when creating the
     *                 editor.
     * @return a configured decimal editor.
     */
    public static TextConverterEditor createDecimalEditor(
            Flags context, Map options
    ) {
        int dbg = Flags.debugLevel;

        // Extract corresponding numeric settings.
        Locale l = (Locale) context.getAttribute(DoubleItem.LOCALE_ATTRIBUTE);
        Object o = context.getAttribute(DoubleItem.MINIMUM_ATTRIBUTE);
        // A bound applies only when the attribute is a Double, and any other type falls back to
        // the format limits. Going through toString keeps the decimal text, so 0.1 becomes
        // BigDecimal 0.1 rather than its binary expansion.
        BigDecimal min = (o instanceof Double) ? new BigDecimal(o.toString())
                : BoundedDoubleFormat.negativeMax;
                if( dbg != 0 && !(o instanceof Double) ){
                    min = BoundedDoubleFormat.negativeMax;
                }
        o = context.getAttribute(DoubleItem.MAXIMUM_ATTRIBUTE);
        BigDecimal max = (o instanceof Double) ? new BigDecimal(
                o.toString()) : BoundedDoubleFormat.maxDouble;
                if( dbg != 0 && !(o instanceof Double) ){
                    max = BoundedDoubleFormat.maxDouble;
                }

        // Create temporary options collection for component recycling.
        Map opts = (options != null) ? options : new HashMap();

        // Create numeric converter with the configured boundaries.
        BoundedDoubleFormat decimal = new BoundedDoubleFormat(l, min, max);
        // The converter option is swapped in only for the constructor below. containsKey tells a
        // key mapped to null apart from an absent key, so the caller's map can be restored
        // exactly.
        boolean hasConverter = opts.containsKey(
                "StringBasedOptionItem.converter");
        Object converter = opts.get("StringBasedOptionItem.converter");
        // The caller's map is changed in place until the cleanup at the end of this method.
        opts.put("StringBasedOptionItem.converter", decimal);

        // Create new directly configured decimal editor.
        TextConverterEditor editor = new TextConverterEditor(context, opts);
        // The constructor saw the bounded converter; the display converter installed afterwards
        // uses the same locale.
        ConfigurableFormat format = new ConfigurableFormat(l);

        Object gu = context.getAttribute(DoubleItem.GROUPING_USED_ATTRIBUTE);
        // Grouping is enabled only for Boolean.TRUE. Any other value, including the string "true",
        // leaves it off.
        if( Boolean.TRUE.equals(gu) ){
            format.setGroupingUsed( true);
        }
        
        editor.setConverter(format);

        // Cleanup options map.
        if (hasConverter) {
            // The previous entry is put back, even a null one. A map that lacked the key ends
            // without it.
            opts.put("StringBasedOptionItem.converter", converter);
            return editor;
        }
        opts.remove("StringBasedOptionItem.converter");

        return editor;

    }    // END createDecimalEditor()

    /**
     * Returns an integer editor for the context applying any additional
     * configuration data provided. The implementation creates the editor
     * and then installs the {@link #setDocument integer document}.
     *
     * @param context  the item context for the editor to create.
     * @param options  component options to map when creating the
     *                 editor.
     * @return a configured integer editor.
     */
    public static TextConverterEditor createIntegerEditor(
            Flags context, Map options
    ) {
        int dbg = Flags.debugLevel;

        // Extract corresponding numeric settings.
        Object o = context.getAttribute(IntOptionItem.MINIMUM_ATTRIBUTE);
        // Only Integer attributes set bounds. Other numeric types, such as Long, fall back to the
        // full int range.
        BigInteger min = (o instanceof Integer) ? new BigInteger(
                o.toString()) : IntRangeModel.intMinValue;
                if( dbg != 0 && !(o instanceof Integer) ){
                    min = IntRangeModel.intMinValue;
                }
        o = context.getAttribute(IntOptionItem.MAXIMUM_ATTRIBUTE);
        BigInteger max = (o instanceof Integer) ? new BigInteger(
                o.toString()) : IntRangeModel.intMaxValue;
                if( dbg != 0 && !(o instanceof Integer) ){
                    max = IntRangeModel.intMaxValue;
                }

        // Create temporary options collection for component recycling.
        Map opts = (options != null) ? options : new HashMap();

        // Create numeric converter with the configured boundaries.
        IntRangeModel int64 = new IntRangeModel(min, max);
        boolean hasConverter = opts.containsKey(
                "StringBasedOptionItem.converter");
        Object converter = opts.get("StringBasedOptionItem.converter");
        // Same temporary swap as in the decimal factory: the range model is visible only while the
        // constructor runs.
        opts.put("StringBasedOptionItem.converter", int64);

        // Create new directly configured integer editor.
        TextConverterEditor editor = new TextConverterEditor(context, opts);
        NumericDocument doc = new NumericDocument();

        Object gu = context.getAttribute(IntOptionItem.GROUPING_USED_ATTRIBUTE);
        if( Boolean.TRUE.equals(gu) ){
            doc.setGroupingUsed( true);
        }

        // Grouping is set on the document before it is installed in the editor.
        editor.setDocument(doc);

        // Cleanup options map.
        if (hasConverter) {
            // Restores the caller's previous converter entry. Otherwise the key is removed below.
            opts.put("StringBasedOptionItem.converter", converter);
            return editor;
        }
        opts.remove("StringBasedOptionItem.converter");

        return editor;

    }    // END createIntegerEditor()

}
