/*
 * Keeps an ArrayItem's combo-box item listener in step with the item's ITEM_LISTENER_KEY property.
 * When the property changes, the old listener is removed from the combo and the new one is added,
 * but only for items with auto-adopt on.
 */
package app.table.editor;

import java.awt.event.ItemListener;
import java.beans.PropertyChangeEvent;

final class ItemListenerBinding extends PropertyBinding {

    public ItemListenerBinding(ArrayItem item) {
        super(ChoiceParameter.ITEM_LISTENER_KEY, item);
    }

    @Override
    void handleChange(ArrayItem item, PropertyChangeEvent evt) {
        // Items without auto-adopt ignore the change, so their combo keeps whatever listeners it
        // already had.
        if (!item.isAutoAdopt()) {
            return;
        }

        ItemListener listener = (ItemListener) evt.getNewValue();
        ItemListener oldListener = (ItemListener) evt.getOldValue();
        // A null old value means nothing to remove, and a null new value means the combo is left
        // with no listener from this property.
        if (oldListener != null) {
            ArrayItem.getCombo(item).removeItemListener(oldListener);
        }
        if (evt.getNewValue() != null) {
            ArrayItem.getCombo(item).addItemListener(listener);
        }
    }
}
