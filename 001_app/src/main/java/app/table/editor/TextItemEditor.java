/*
 * Base for item editors that show a value as text in a JTextComponent, converting between text and
 * the context's item class with a ValueConverter. The converter comes from the options map, else
 * from the context attribute, else the default. The constructor then wires key, focus, document
 * and font listeners and shows the context value. updateText is the single path for changing the
 * value: it parses the old and new text, lets vetoable listeners refuse, stores the reformatted
 * text, and fires the value change. Subclasses supply the background color and may override
 * applyOptions.
 */
package app.table.editor;

import java.awt.Color;
import java.awt.Font;
import java.awt.event.FocusEvent;
import java.beans.PropertyVetoException;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.event.DocumentListener;
import javax.swing.text.Document;
import javax.swing.text.JTextComponent;

import app.config.ClassLookup;
import app.config.ValueConverter;

abstract class TextItemEditor extends ItemEditor implements OptionNode {

    public static final String CONVERTER_PROPERTY = "converter";
    public static final String DOCUMENT_PROPERTY = "document";
    /** The option that marks an editor shown in a popup; such editors use the popup row and column counts. */
    public static final String IS_POPUP = "ItemEditor.isPopup";

    protected JTextComponent textComponent;
    protected boolean nullValue;
    /**
     * The last accepted text in converter format; getValue parses this rather than the live
     * component text, so edits that are not yet committed are not reflected.
     */
    String currentText;

    ValueConverter converter = null;

    /**
     * Kept so setDocument can move the same listener from the old document to the new one.
     */
    private final DocumentListener documentListener;

    protected TextItemEditor(Flags context, Map options, JTextComponent component) {
        super(context);
        boolean debug = Flags.debugLevel != 0;

        // An options map entry takes precedence over the context attribute of the same name.
        if (options != null) {
            Object converterValue = options.get("StringBasedOptionItem.converter");
            if (converterValue instanceof ValueConverter) {
                converter = (ValueConverter) converterValue;
            }

        }
        if (converter == null) {
            Object converterValue = context.getAttribute("StringBasedOptionItem.converter");
            if (converterValue instanceof ValueConverter) {
                converter = (ValueConverter) converterValue;
                if (debug) {
                    converter = ClassLookup.defaultConverter();
                }
            } else {
                converter = ClassLookup.defaultConverter();
            }
        }
        textComponent = component;
        textComponent.addKeyListener(new ConfirmKeyListener(this));

        ComboPopupFocusListener focusListener;
        // When an options map is given, only the map is consulted, so a map without this key turns
        // the feature off even if the context sets it.
        if (isOptionTrue(context, options, "ItemEditor.selectTextOnFocusGained")) {
            focusListener = new SelectAllFocusListener(this);
            textComponent.addFocusListener(focusListener);
            textComponent.addMouseListener((SelectAllFocusListener) focusListener);
            if (debug) {
                focusListener = new ComboPopupFocusListener(this);
                textComponent.addFocusListener(focusListener);
            }
        } else {
            focusListener = new ComboPopupFocusListener(this);
            textComponent.addFocusListener(focusListener);
        }

        if (isOptionTrue(context, options, "StringBasedOptionItem.allowComponentPopup")) {
            // SelectAllFocusListener is held in a ComboPopupFocusListener variable, so whichever
            // listener was installed also receives componentPopupMenu changes.
            component.addPropertyChangeListener("componentPopupMenu", focusListener);
        }

        // A hook for subclasses, run before the first text is shown; it does nothing here.
        applyOptions(context, options);

        // currentText is still null here, so unless the formatted value is also null, updateText
        // runs fully and may fire vetoable and value-change events during construction.
        updateText(formatValue(context.getValue()), true);

        // Forced false so that setSelectedState sees a change for an undefined context value and
        // clears the text.
        nullValue = false;
        setSelectedState(context.isValueUndefined());
        // The component is updated, and an event fired, only if its current enabled state differs
        // from the context's.
        setEnabled(context.isEnabled());

        // Added only after the initial text is written, so that write reaches no document listener
        // of this editor.
        documentListener = new TextChangeListener(this);
        textComponent.getDocument().addDocumentListener(documentListener);

        final Font defaultFont = component.getFont();
        // The font captured at construction is handed to the listener for the ItemEditor.fontName
        // property.
        addPropertyChangeListener("ItemEditor.fontName",
                new FontUpdateListener(component, defaultFont));

    }

    @Override
    public Object getOption(String key) {
        // Options are kept in the inherited changeSupport rather than in this class.
        return changeSupport.getOption(key);
    }

    @Override
    public void clearOption(String key) {
        changeSupport.clearOption(key);
    }

    @Override
    public void setOption(String key, Object value) {
        changeSupport.setOption(key, value);
    }

    void applyOptions(Flags context, Map options) {

    }

    public void setSelectedState(boolean bl) {
        if (isSelectedState() != bl) {
            boolean old = nullValue;
            nullValue = bl;

            // Entering null mode clears the text and uses the default color; leaving it restores
            // only the background, not the text.
            if (nullValue) {
                textComponent.setBackground(ColorDefaults.getDefaultColor());
                textComponent.setText("");

                if (Flags.debugLevel != 0) {
                    textComponent.setBackground(getBackgroundColor(isEnabled()));
                }
            } else {
                textComponent.setBackground(getBackgroundColor(isEnabled()));
            }
            fireValueUndefinedChanged(old, nullValue);
        }
    }

    abstract Color getBackgroundColor(boolean bl);

    public Object getValue() {
        // The text is parsed on every call, and converter exceptions propagate to the caller.
        Object value = parseText(currentText);
        return value;
    }

    public void setValue(Object value) {
        // textWritten is true, so the component is rewritten with the formatted text.
        updateText(formatValue(value), true);
    }

    public Document getDocument() {
        return textComponent.getDocument();
    }

    public void setDocument(Document document) {
        Document old = textComponent.getDocument();
        if (ColorUtil.differs(old, document)) {
            old.removeDocumentListener(this.documentListener);
            // The text is copied before the swap and written back afterwards, so the content
            // survives the change of document; the listener is attached only after that write.
            String text = textComponent.getText(); // preserve text
            textComponent.setDocument(document);
            firePropertyChange(DOCUMENT_PROPERTY, old, document);
            textComponent.setText(text);
            document.addDocumentListener(this.documentListener);
        }
    }

    public boolean isEnabled() {
        return textComponent.isEnabled();
    }

    public void setEnabled(boolean isEnabled) {
        boolean isOldEnabled = textComponent.isEnabled();
        if (isOldEnabled != isEnabled) {
            textComponent.setEnabled(isEnabled);
            fireEnabledChanged(isOldEnabled, isEnabled);
        }
    }

    public boolean isSelectedState() {
        return nullValue;
    }

    public JComponent getComponent() {
        return textComponent;
    }

    public ValueConverter getConverter() {
        return converter;
    }

    public void setConverter(ValueConverter newConverter) {
        ValueConverter old = converter;
        if (ColorUtil.differs(old, newConverter)) {
            converter = newConverter;
            firePropertyChange(CONVERTER_PROPERTY, old, newConverter);
        }
    }

    /**
     * textWritten is true when the text comes from code, such as setValue, and the component must
     * show it; it is false when the text was read from the component, as in commitText.
     */
    void updateText(String newText, boolean textWritten) {
        String oldTxt = currentText;
        // Identical text is a no-op: no parse and no events.
        if (!ColorUtil.differs(oldTxt, newText)) {
            return;
        }

        Object oldValue;
        Object newValue;
        try {
            // If either text fails to parse, the component reverts to the last accepted text.
            oldValue = parseText(oldTxt);
            newValue = parseText(newText);
        } catch (Exception e) {
            textComponent.setText(oldTxt);
            return;
        }

        // Different text with an equal parsed value fires nothing; a commit from the component
        // keeps the typed text, while a code-driven call restores the stored text.
        if (!ColorUtil.differs(oldValue, newValue)) {
            if (!textWritten) {
                return;
            }
            textComponent.setText(oldTxt);
            return;
        }

        try {
            // A vetoable listener can refuse the change, and the component then reverts to the old
            // text.
            fireVetoableChange(ItemEditor.VALUE, oldValue, newValue);
        } catch (PropertyVetoException e) {
            textComponent.setText(oldTxt);
            return;
        }

        // The stored text is the converter's formatting of the parsed value, not the raw input.
        currentText = formatValue(newValue);

        // On a commit from the component, the typed text stays as typed even though currentText
        // holds the reformatted version.
        if (textWritten) {
            textComponent.setText(currentText);
        }

        fireValueChanged(oldValue, newValue);

    }

    private String formatValue(Object value) {
        // Strings pass through unconverted.
        if (value instanceof String) {
            return (String) value;
        }

        ValueConverter conv = converter != null ? converter : ClassLookup.defaultConverter();
        Class clazz;
        if (value != null) {
            clazz = value.getClass();
        } else if (objectClass != null) {
            clazz = objectClass;
        } else {
            clazz = loadClass("java.lang.Object");
            objectClass = clazz;
        }
        String txt = conv.convertToString(value, clazz);
        return txt;
    }

    static Class objectClass;

    private Object parseText(String text) {
        ValueConverter conv = converter != null ? converter : ClassLookup.defaultConverter();
        // The target type is the context's item class, so the same text can parse differently for
        // different items.
        Object value = conv.convertFromString(text, context.getItemClass());
        return value;
    }

    protected void commitText() {
        updateText(textComponent.getText(), false);
    }

    private void handleFocusLost(FocusEvent evt) {
        // Commits only when the value is defined and the focus loss is permanent; a temporary
        // loss, such as a popup opening, keeps the edit pending.
        if (!isSelectedState() && !evt.isTemporary()) {
            commitText();
        }

        // Moving the caret to the start makes long text show its beginning after focus leaves.
        textComponent.setCaretPosition(0);
    }

    static int getRows(Flags context, Map options) {
        final Object rows;
        Object obj = context.getAttribute(StringOptionItem.ROWS_KEY);
        // The popup row count replaces ROWS_KEY only when IS_POPUP is true and that attribute is
        // set; a non-Integer result falls back to 5.
        if (options != null && toBoolean(options.get(IS_POPUP))) {
            Object option = context.getAttribute(StringOptionItem.POP_UP_ROWS_KEY);
            if (option != null) {
                obj = option;
            }
        }
        rows = obj;
        return rows instanceof Integer ? ((Integer) rows).intValue() : 5;
    }

    static int getColumns(Flags context, Map options) {
        final Object columns;
        Object obj = context.getAttribute(StringOptionItem.COLUMNS_KEY);
        // Same rules as getRows: the popup column count applies only for popup editors with that
        // attribute set, and 5 is the fallback.
        if (options != null && toBoolean(options.get(IS_POPUP))) {
            Object option = context.getAttribute(StringOptionItem.POP_UP_COLUMNS_KEY);
            if (option != null) {
                obj = option;
            }
        }
        columns = obj;
        return columns instanceof Integer ? ((Integer) columns).intValue() : 5;
    }

    private static boolean toBoolean(Object value) {
        try {
            // Null and non-Boolean values count as false.
            if (value == null || !(value instanceof Boolean)) {
                return false;
            }
            boolean bl = (Boolean) value;
            return bl;
        } catch (Exception exception) {
            System.err.println("WARNING: YUtil.getBool cannot convert to boolean");
            return false;
        }
    }

    private static boolean isOptionTrue(Flags context, Map options, String key) {
        // With no options map, the context attribute decides; only Boolean.TRUE counts as true.
        return options == null ? Boolean.TRUE.equals(context.getAttribute(key)) : Boolean.TRUE.equals(options.get(key));
    }

    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException classNotFoundException) {
            // A missing class is rethrown as an unchecked error, so callers need no checked
            // handling.
            throw new NoClassDefFoundError(classNotFoundException.getMessage());
        }
    }


    /**
     * Gives other classes in the package access to the private focus-loss handling.
     */
    static void dispatchFocusLost(TextItemEditor editor, FocusEvent evt) {
        editor.handleFocusLost(evt);
    }
}
