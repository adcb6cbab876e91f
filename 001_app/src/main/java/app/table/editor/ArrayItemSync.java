package app.table.editor;

import java.beans.PropertyChangeEvent;

/**
 * This property binding updates the items of a bound array item
 * when its items change, restoring the previous value afterwards.
 */
final class ArrayItemSync extends PropertyBinding {

   /**
    * Attach the specified array parameter.
    */
   public ArrayItemSync(ArrayItem item) {
	   super(ChoiceParameter.ITEM_KEY, item);
   }

   /**
    * Process an items update for the bound array item.
    */
   void handleChange(ArrayItem item, PropertyChangeEvent e) {
   		if (item.isAutoAdopt()) {
   			// The enabled state is captured before the items are replaced so it can be restored
   			// after the update.
   			boolean enabled = item.isEnabled();
   			item.setItems((Object[])e.getNewValue());
   			item.setEnabled(enabled);
   		}
	}
}
