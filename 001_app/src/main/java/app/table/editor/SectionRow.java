package app.table.editor;

import javax.swing.JComponent;

/**
 * The row of an option section in a table editor: it holds the rows of the section's options and
 * can be expanded or collapsed. It is always enabled and required, is never editable, and has no
 * component of its own.
 */
final class SectionRow extends ItemGroup implements OptionEntry {
    private final OptionSection option;
    private boolean expanded;

    public SectionRow(OptionSection option) {
        this.option = option;
        // Starts from the section's FallbackToggle tracker when one is present, and from true
        // otherwise.
        Object tracker = option.getOption(OptionSection.EXPANDED_TRACKER_KEY);
        if (tracker instanceof FallbackToggle) {
            expanded = ((FallbackToggle) tracker).isFallbackEnabled();
        } else {
            expanded = true;
        }
    }

    public JComponent getComponent() {
        // A group has no editor component, so callers must not ask for one.
        throw new UnsupportedOperationException();
    }

    public boolean isEnabled() {
        return true;
    }

    public boolean isGroup() {
        return true;
    }

    public boolean isEditable() {
        return false;
    }

    public boolean isRequired() {
        return true;
    }

    public String getLabel() {
        return option.getName();
    }

    public Object getProperty(String key) {
        return option.getOption(key);
    }

    /**
     * Whether the rows of the section's options are shown.
     */
    public boolean isExpanded() {
        return expanded;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
        // Writes the new state back to the tracker, so the section keeps it as well.
        Object tracker = option.getOption(OptionSection.EXPANDED_TRACKER_KEY);
        if (tracker instanceof FallbackToggle) {
            ((FallbackToggle) tracker).setFallbackEnabled(expanded);
        }
    }
}
