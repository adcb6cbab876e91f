/*
 * Wraps a Swing component built by a ComponentOptionItem as an item editor whose value is the
 * component itself. Setting a value pushes it into the context first, then replaces the held
 * component. The enabled state is read from and written to that component, and the selected state
 * maps to the context's undefined-value flag. Each setter fires its change event only when the
 * state actually differs.
 */
package app.table.editor;

import javax.swing.JComponent;

final class ComponentItemEditor extends ItemEditor {

    private JComponent component;

    public ComponentItemEditor(ComponentOptionItem item) {
        super(item);
        component = item.createEditorComponent();
    }

    @Override
    public Object getValue() {
        return component;
    }

    public void setValue(Object value) {
        Object old = getValue();
        // This is a reference comparison, so a distinct but equal component still counts as a
        // change; the old value is captured before the context is updated.
        if (old != value) {
            context.setValue(value);
            // A value that is not a JComponent throws ClassCastException here, after
            // context.setValue has already run.
            component = (JComponent) value;
            fireValueChanged(old, value);
        }
    }

    @Override
    public boolean isEnabled() {
        return component.isEnabled();
    }

    @Override
    public void setEnabled(boolean enable) {
        boolean old = isEnabled();
        if (old != enable) {
            component.setEnabled(enable);
            // isEnabled() is read again so the event reports the state the component actually
            // ended up in.
            fireEnabledChanged(old, isEnabled());
        }
    }

    public boolean isSelectedState() {
        return context.isValueUndefined();
    }

    public void setSelectedState(boolean newValue) {
        boolean old = isSelectedState();
        if (old != newValue) {
            context.setValueUndefined(newValue);
            fireValueUndefinedChanged(old, newValue);
        }
    }

    public JComponent getComponent() {
        return component;
    }
}
