package app.table.editor;

import javax.swing.JComponent;

/**
 * Group entry for an option section. It is always enabled and required, is never editable, and has
 * no component of its own.
 */
final class OptionGroup extends ItemGroup implements OptionEntry {
    private OptionSection option;
    private boolean enabled;

    public OptionGroup(OptionSection option) {
        this.option = option;
        // Starts from the section's FallbackToggle tracker when one is present, and from true
        // otherwise.
        Object tracker = option.getProperty(OptionSection.EXPANDED_TRACKER_KEY);
        if (tracker instanceof FallbackToggle) {
            enabled = ((FallbackToggle) tracker).isFallbackEnabled();
        } else {
            enabled = true;
        }
    }

    public JComponent getComponent() {
        // A group has no editor component, so callers must not ask for one.
        throw new UnsupportedOperationException();
    }

    public boolean isEnabled() {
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
        return option.getProperty(key);
    }

    /**
     * Returns the stored flag, whereas isEnabled always returns true.
     */
    public boolean isEnabledValue() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
        // Writes the new state back to the tracker, so the section keeps it as well.
        Object tracker = option.getProperty(OptionSection.EXPANDED_TRACKER_KEY);
        if (tracker instanceof FallbackToggle) {
            ((FallbackToggle) tracker).setFallbackEnabled(enabled);
        }
    }
}
