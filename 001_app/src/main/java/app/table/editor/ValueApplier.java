/*
 * Sets the stored value on each editor it visits and skips any editor that is not editable.
 */
package app.table.editor;

final class ValueApplier extends AbstractTypedVisitor {
    private Object value;

    public ValueApplier(Object value) {
        this.value = value;
    }

    public void acceptTyped(SettingEditor visitor) {
        if (visitor.isEditable()) {
            visitor.setValue(value);
        }
    }

}
