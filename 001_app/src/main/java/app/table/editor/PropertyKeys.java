/*
 * Builds editors for option items. createEditor chooses a SettingEditor from the item's runtime
 * type and its attributes. createComponentEditorWithOptions builds a TabbedEditor for a whole
 * AppContext and registers it with that context. The Translator held as context is passed to the
 * editors that take one. When no context is set, one is borrowed from the provider during
 * construction only. Attribute keys and style values are exposed as constants, and the style
 * values are assigned in the static initializer.
 */
package app.table.editor;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import javax.swing.JPasswordField;

public class PropertyKeys implements EditorFactory, ItemEditorFactory
{
    /**
     * These are keys under which items carry editor hints. createEditor reads the enum alignment,
     * enum style, string style, numeric style and string editable keys. The other keys are not
     * read in this class.
     */
    public static final String ENUM_ALIGNMENT_KEY = "DefaultEditorFactory.enumAlignment";
    public static final String ENUM_STYLE_KEY = "DefaultEditorFactory.enumStyle";
    public static final String STRING_STYLE_KEY = "DefaultEditorFactory.stringStyle";
    static final String NUMERIC_EDITOR_STYLE_KEY = "DefaultEditorFactory.numericEditorStyle";
    public static final String CONTROLLER_ID_KEY = "DefaultEditorFactory.controllerId";
    public static final String MAX_VALUE_LABEL_TEXT_KEY = "DefaultEditorFactory.maxValueLabelText";
    public static final String MIN_VALUE_LABEL_TEXT_KEY = "DefaultEditorFactory.minValueLabelText";
    private static final String STRING_EDITABLE_KEY = "DefaultEditorFactory.stringEditable";
    public static final String FILL_SPACE_WEIGHT_KEY = "DefaultEditorFactory.fillSpaceWeight";
    public static final String CARD_ID_KEY = "DefaultEditorFactory.cardId";
    /**
     * These style values are assigned in the static block. STYLE_BUTTON_VALUE and STYLE_LIST_VALUE
     * are RadioGroupEditor's own row and column layout constants. ALIGNMENT_DEFAULT is not read in
     * this class.
     */
    public static final Object ALIGNMENT_DEFAULT;
    public static final Object STYLE_DEFAULT;
    public static final Object CHECK_BOX_STYLE;
    public static final Object SPINNER_STYLE;
    public static final Object STYLE_BUTTON_VALUE;
    public static final Object STYLE_LIST_VALUE;
    /**
     * A null context is what makes createComponentEditorWithOptions borrow a Translator from the
     * provider.
     */
    private Translator controller;
    static Class cachedClass;

    public PropertyKeys()
    {
    }

    public Translator getContext()
    {
        return controller;
    }

    public void setContext(Translator controller)
    {
        this.controller = controller;
    }

    public ComponentHost createComponentEditor(AppContext provider)
    {
        return createComponentEditorWithOptions(provider, null);
    }

    /**
     * With no context set, the provider's translator (its own bundles, else the application's) is
     * borrowed only while the TabbedEditor is built. The finally block clears it even if construction throws. A context that was already
     * set is kept.
     */
    public ComponentHost createComponentEditorWithOptions(AppContext provider, Map options)
    {
        boolean hasController = getContext() != null;
        TabbedEditor editor;
        if(!hasController) {
            setContext(provider.getBundle() != null ? provider.getBundle() : provider.getTranslator());
            try {
                editor = new TabbedEditor(provider, this);
            }
            finally {
                setContext(null);
            }
        } else {
            editor = new TabbedEditor(provider, this);
        }
        // Registration happens after the context has been restored, so the provider receives the
        // editor with the factory in its original state.
        provider.addEditor(editor);
        return editor;
    }

    public SettingEditor createEditor(Flags item)
    {
        return createEditor(item, null);
    }

    public SettingEditor createEditor(Flags item, Map options)
    {
        boolean debugPredicate = Flags.debugLevel != 0;
        SettingEditor retVal;
// Type tests run in a fixed order and the first match wins, so an item implementing several tested
// types gets the earliest one's editor; items matching none get an OptionEditorAdapter. With a
// nonzero Flags.debugLevel no break is taken. Later branches then also run, and retVal always ends
// as the OptionEditorAdapter.
build:
        {
            if(item instanceof BooleanOptionItem) {
                retVal = new CheckBoxEditor(item);
                if(!debugPredicate) {
                    break build;
                }
            }
            if(item instanceof ColorTests) {
                // A text-input color editor is built only when allowsTextInput agrees; otherwise
                // the item gets a ColorItemEditor.
                if(ColorTextFieldEditor.allowsTextInput(item, options)) {
                    retVal = ColorTextFieldEditor.create((ColorTests)item, getContext());
                    if(!debugPredicate) {
                        break build;
                    }
                }
                retVal = new ColorItemEditor((ColorTests)item, getContext());
                if(!debugPredicate) {
                    break build;
                }
            }
            if(item instanceof ImageOptionItem) {
                retVal = ChoiceEditors.create((ImageOptionItem)item, getContext());
                if(!debugPredicate) {
                    break build;
                }
            }
            if(item instanceof URLIconOptionItem) {
                retVal = ChoiceEditors.create((URLIconOptionItem)item, getContext());
                if(!debugPredicate) {
                    break build;
                }
            }
            if(item instanceof ComponentOptionItem) {
                retVal = new ComponentItemEditor((ComponentOptionItem)item);
                if(!debugPredicate) {
                    break build;
                }
            }
            if(item instanceof DoubleItem) {
                Object min = item.getAttribute(DoubleItem.MIN_VALUE_KEY);
                Object max = item.getAttribute(DoubleItem.MAX_VALUE_KEY);
                // The spinner needs both bounds as Double and the numeric style not set to
                // SPINNER_STYLE. For example, min 0.0 and max 1.0 with no style gives
                // IntSpinnerEditor. Min 0.0 and max null gives the decimal TextConverterEditor. No
                // bounds gives the plain TextFieldEditor built below.
                if((min instanceof Double) && (max instanceof Double) && !isNumericEditorStyle(item, options)) {
                    retVal = IntSpinnerEditor.create((DoubleItem)item, options, getContext());
                    if(!debugPredicate) {
                        break build;
                    }
                }
                if((min instanceof Double) || (max instanceof Double)) {
                    retVal = TextConverterEditor.createDecimalEditor(item, options);
                    if(!debugPredicate) {
                        break build;
                    }
                }
                Locale locale = (Locale)item.getAttribute(DoubleItem.LOCALE_KEY);
                ConfigurableFormat fmt = new ConfigurableFormat(locale);
                Object commaSupported = item.getAttribute(DoubleItem.COMMA_SUPPORTED_KEY);
                if(Boolean.TRUE.equals(commaSupported)) {
                    fmt.setCommaSupported(true);
                }
                // A throwaway map stands in for null options, so the converter swap below needs no
                // null checks.
                Map tmpOptions = options != null ? options : new HashMap();
                BoundedDoubleFormat bdf = new BoundedDoubleFormat(locale, BoundedDoubleFormat.negativeMax, BoundedDoubleFormat.maxDouble);
                // the bounded converter is only installed while the editor is built
                boolean containFormat = tmpOptions.containsKey("StringBasedOptionItem.converter");
                Object oldFormat = tmpOptions.get("StringBasedOptionItem.converter");
                tmpOptions.put("StringBasedOptionItem.converter", bdf);
                TextFieldEditor txt = new TextFieldEditor(item, tmpOptions);
                txt.setConverter(fmt);
                // The caller's entry is put back, even if its value was null, and an entry that
                // was absent is removed. With a nonzero Flags.debugLevel the entry is removed in
                // both cases.
                if(containFormat) {
                    tmpOptions.put("StringBasedOptionItem.converter", oldFormat);
                    if(debugPredicate) {
                        tmpOptions.remove("StringBasedOptionItem.converter");
                    }
                } else {
                    tmpOptions.remove("StringBasedOptionItem.converter");
                }
                retVal = txt;
                if(!debugPredicate) {
                    break build;
                }
            }
            if(item instanceof IntOptionItem) {
                Object min = item.getAttribute(IntOptionItem.MIN_VALUE_KEY);
                Object max = item.getAttribute(IntOptionItem.MAX_VALUE_KEY);
                // The same bound rules as the double branch apply, with Integer bounds. The
                // unbounded case gets a NumericDocument whose comma support follows
                // COMMA_SUPPORTED_KEY.
                if((min instanceof Integer) && (max instanceof Integer) && !isNumericEditorStyle(item, options)) {
                    retVal = IntSpinnerEditor.create((IntOptionItem)item, options, getContext());
                    if(!debugPredicate) {
                        break build;
                    }
                }
                if((min instanceof Integer) || (max instanceof Integer)) {
                    retVal = TextConverterEditor.createIntegerEditor(item, options);
                    if(!debugPredicate) {
                        break build;
                    }
                }
                TextFieldEditor txt = new TextFieldEditor(item, options);
                NumericDocument doc = new NumericDocument();
                Object commaSupported = item.getAttribute(IntOptionItem.COMMA_SUPPORTED_KEY);
                if(Boolean.TRUE.equals(commaSupported)) {
                    doc.setCommaSupported(true);
                }
                txt.setDocument(doc);
                retVal = txt;
                if(!debugPredicate) {
                    break build;
                }
            }
            if(item instanceof SpanningOption) {
                retVal = new TextAreaEditor(item, options, false);
                if(!debugPredicate) {
                    break build;
                }
            }
            if(item instanceof FileOptionItem) {
                retVal = new SimpleTextFieldEditor(item, options);
                if(!debugPredicate) {
                    break build;
                }
            }
            if(item instanceof UrlOptionItem) {
                retVal = new SimpleTextFieldEditor(item, options);
                if(!debugPredicate) {
                    break build;
                }
            }
            if(item instanceof PasswordOptionItem) {
                // The current value seeds the JPasswordField and must be a String, or this cast
                // throws ClassCastException.
                String txt = (String)item.getValue();
                retVal = new TextFieldEditor(item, options, new JPasswordField(txt));
                if(!debugPredicate) {
                    break build;
                }
            }
            if(item instanceof StringOptionItem) {
                Object value = item.getAttribute(StringOptionItem.ROWS_KEY);
                // IN_DIALOG_KEY counts only as a Boolean TRUE. In a dialog, POP_UP_ROWS_KEY
                // replaces ROWS_KEY when it is set.
                boolean isDialog = options != null && toBoolean(options.get(ComponentFactory.IN_DIALOG_KEY));
                if(isDialog) {
                    Object tmp = item.getAttribute(StringOptionItem.POP_UP_ROWS_KEY);
                    Object popValue = tmp != null ? tmp : value;
                    value = popValue;
                }
                Object style = item.getAttribute(STRING_STYLE_KEY);
                Object editableValue = item.getAttribute(STRING_EDITABLE_KEY);
                // The editor is editable unless the attribute is exactly Boolean.FALSE, so a
                // missing attribute leaves it editable.
                boolean editable = !Boolean.FALSE.equals(editableValue);
                // An explicit style wins over the row count: CHECK_BOX_STYLE forces a text area
                // and SPINNER_STYLE forces a single-line field. Otherwise more than one row gives
                // a text area. For example, rows 3 gives a TextAreaEditor, while rows 1, missing
                // or non-Integer gives a TextFieldEditor.
                if(CHECK_BOX_STYLE.equals(style)) {
                    retVal = new TextAreaEditor(item, options, editable);
                    if(!debugPredicate) {
                        break build;
                    }
                }
                if(SPINNER_STYLE.equals(style)) {
                    retVal = new TextFieldEditor(item, options);
                    if(!debugPredicate) {
                        break build;
                    }
                }
                if((value instanceof Integer) && ((Integer)value).intValue() > 1) {
                    retVal = new TextAreaEditor(item, options, editable);
                    if(!debugPredicate) {
                        break build;
                    }
                }
                retVal = new TextFieldEditor(item, options);
                if(!debugPredicate) {
                    break build;
                }
            }
            if(item instanceof ChoiceParameter) {
                Object style = item.getAttribute(ENUM_STYLE_KEY);
                // Radio buttons are used only when ENUM_STYLE_KEY equals STYLE_DEFAULT; any other
                // style gives an ArrayItem. The alignment hint is written onto the item as
                // RadioGroupEditor.ALIGNMENT_KEY, and the item keeps that attribute afterwards.
                if(STYLE_DEFAULT.equals(style)) {
                    Object alignment = item.getAttribute(ENUM_ALIGNMENT_KEY);
applyAlignment:
                    {
                        // The alignment values are the layout constants themselves, so this copies
                        // ROW_LAYOUT or COLUMN_LAYOUT across unchanged.
                        if(STYLE_BUTTON_VALUE.equals(alignment)) {
                            item.setAttribute(RadioGroupEditor.ALIGNMENT_KEY, RadioGroupEditor.ROW_LAYOUT);
                            if(!debugPredicate) {
                                break applyAlignment;
                            }
                        }
                        if(STYLE_LIST_VALUE.equals(alignment)) {
                            item.setAttribute(RadioGroupEditor.ALIGNMENT_KEY, RadioGroupEditor.COLUMN_LAYOUT);
                        }
                    }
                    retVal = new RadioGroupEditor(item, getContext());
                    if(!debugPredicate) {
                        break build;
                    }
                }
                retVal = new ArrayItem(item, getContext());
                if(!debugPredicate) {
                    break build;
                }
            }
            retVal = new OptionEditorAdapter(this, item);
        }
        // Whichever editor was built is attached to the item as its editor listener before it is
        // returned.
        item.addEditorListener(retVal);
        return retVal;
    }

    protected ComponentHost createSpecEditor(OptionSection spec)
    {
        return new SettingsPanel(spec, this);
    }

    /**
     * The options map can only force true, by holding SPINNER_STYLE; otherwise the item's own
     * attribute decides. A null map or null item counts as no setting.
     */
    private static boolean isNumericEditorStyle(Flags item, Map options)
    {
        if(options != null && SPINNER_STYLE.equals(options.get(NUMERIC_EDITOR_STYLE_KEY))) {
            return true;
        }
        if(item == null || !SPINNER_STYLE.equals(item.getAttribute(NUMERIC_EDITOR_STYLE_KEY))) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Only a Boolean yields its own value; null and every other type give false.
     */
    private boolean toBoolean(Object value)
    {
        boolean retVal = false;
        try {
            if(value == null) {
                return false;
            }
            if(!(value instanceof Boolean)) {
                return false;
            }
            retVal = ((Boolean)value).booleanValue();
        }
        catch(Exception e) {
            System.err.println("WARNING: YUtil.getBool cannot convert to boolean");
            retVal = false;
        }
        return retVal;
    }

    /**
     * A missing class becomes a NoClassDefFoundError, so callers need not handle the checked
     * exception.
     */
    static Class loadClass(String name)
    {
        try {
            return Class.forName(name);
        }
        catch(ClassNotFoundException ex) {
            throw new NoClassDefFoundError(ex.getMessage());
        }
    }

    /**
     * createEditor compares attribute values with equals against these exact strings and
     * constants, so an item must carry the value, not the constant's name.
     */
    static
    {
        ALIGNMENT_DEFAULT = "DefaultEditorFactory.comboBox";
        STYLE_DEFAULT = "DefaultEditorFactory.radioButtons";
        CHECK_BOX_STYLE = "DefaultEditorFactory.textArea";
        SPINNER_STYLE = "DefaultEditorFactory.textField";
        STYLE_BUTTON_VALUE = RadioGroupEditor.ROW_LAYOUT;
        STYLE_LIST_VALUE = RadioGroupEditor.COLUMN_LAYOUT;
    }
}
