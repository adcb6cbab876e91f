package app.table.editor;

/**
 * An option's state flags, label and named properties, on top of ComponentHost.
 */
interface OptionEntry extends ComponentHost {

    boolean isEnabled();

    /** Whether the entry is a section's row, holding the rows of its options. */
    boolean isGroup();

    boolean isEditable();

    boolean isRequired();

    String getLabel();

    Object getProperty(String key);
}
