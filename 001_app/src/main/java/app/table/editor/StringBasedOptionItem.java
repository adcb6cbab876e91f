/*
 * Stores its value as a string, passing every value through a ValueConverter first; the item class
 * is String. The converter is the one set on the item, or the default from ClassLookup when none
 * is set, and changing it fires a converter property change.
 */
package app.table.editor;

import app.config.ClassLookup;
import app.config.ValueConverter;

public class StringBasedOptionItem extends BaseOption {
    public static final String CONVERTER = "converter";
    public static final String CONVERTER_PROPERTY = "StringBasedOptionItem.converter";
    static final String ALLOW_COMPONENT_POPUP = "StringBasedOptionItem.allowComponentPopup";
    /**
     * Null until setConverter is called.
     */
    ValueConverter converter;
    static Class stringClass;
    static Class objectClass2;

    public StringBasedOptionItem(String title, Object value) {
        super(title, value);
        this.setItemClass(stringClass == null ? (stringClass = loadClass4("java.lang.String")) : stringClass);
        this.converter = null;
    }

    public String getTitle() {
        return "String";
    }

    public void setValue(Object value) {
        super.setValue(this.convertToString(value));
    }

    public String toDisplayString() {
        return (String) this.value;
    }

    /**
     * Strings also go through the converter, since this calls setValue.
     */
    public void setValueFromString(String value) {
        this.setValue(value);
    }

    public ValueConverter getConverter() {
        return this.converter;
    }

    public void setConverter(ValueConverter converter) {
        ValueConverter prevConverter = this.converter;
        // Nothing changes and no event fires when ColorUtil.isDifferent reports the two as the
        // same.
        if (ColorUtil.isDifferent(prevConverter, converter)) {
            this.converter = converter;
            this.firePropertyChange("converter", prevConverter, converter);
        }
    }

    // uses the default converter when none is set
    private String convertToString(Object value) {
        ValueConverter converter = this.converter != null ? this.converter : ClassLookup.defaultConverter();
        Class valueClass;
        if (value != null) {
            // A null value has no class, so Object is passed as its class instead; that class
            // object is cached after the first lookup.
            valueClass = value.getClass();
        } else if (objectClass2 == null) {
            valueClass = loadClass4("java.lang.Object");
            objectClass2 = valueClass;
        } else {
            valueClass = objectClass2;
        }

        return converter.convert(value, valueClass);
    }

    static Class loadClass4(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
