package app.table.editor;

/**
 * An option's state flags, label and named properties, on top of ComponentHost.
 */
interface OptionEntry extends ComponentHost {

    boolean isEnabled();

    boolean isEditable();

    boolean isRequired();

    String getLabel();

    Object getProperty(String key);
}
