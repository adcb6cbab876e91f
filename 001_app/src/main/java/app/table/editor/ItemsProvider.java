package app.table.editor;

/**
 * Offers the items a choice editor lists.
 */
public interface ItemsProvider {
   Object[] getItems();
}
