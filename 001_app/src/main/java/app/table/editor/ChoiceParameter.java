package app.table.editor;

/**
 * An option whose value is one of a list of items; the items may change, keeping the value when
 * it is still among them.
 */
public class ChoiceParameter extends BaseOption implements ItemsProvider, ValuesSource {
   public static final String RENDERER_KEY = "EnumOptionItem.renderer";
   public static final String LIST_RENDERER_KEY = "EnumOptionItem.listRenderer";
   public static final String ITEM_LISTENER_KEY = "EnumOptionItem.itemListener";
   /** The property told when the items change. */
   public static final String ITEM_KEY = "items";

   private Object[] items;
   private final Object[] defaultItems;

   public ChoiceParameter(String name, Object[] items, Object value) {
      super(name, value);
      this.items = items.clone();
      this.defaultItems = items.clone();
   }

   public ChoiceParameter(String name, Object[] items, int index) {
      this(name, items, items.length > index && index >= 0 ? items[index] : null);
   }

   public String getTypeName() {
      return "Enum";
   }

   public Object[] getItems() {
      return items.clone();
   }

   /** The items, as radio button editors read them. */
   public Object[] getValues() {
      return getItems();
   }

   public Object[] getDefaultItems() {
      return defaultItems.clone();
   }

   public void setItems(Object[] newItems) {
      setItemsAndValue(newItems, getValue());
   }

   /** Takes the items and the value; a value not among them becomes the first item. */
   public void setItemsAndValue(Object[] newItems, Object value) {
      Object[] old = items;
      items = newItems.clone();
      firePropertyChange(ITEM_KEY, old, items);
      setValue(indexOf(value) >= 0 ? value : (items.length > 0 ? items[0] : null));
   }

   /** The index of the value among the items, or -1. */
   public int getIndex() {
      return indexOf(getValue());
   }

   public void setIndex(int i) {
      setValue(items[i]);
   }

   public int indexOf(Object value) {
      for (int i = 0; i < items.length; i++)
         if (items[i] == null ? value == null : items[i].equals(value))
            return i;
      return -1;
   }

   /** Only one of the items (or null) is accepted. */
   public void setValue(Object value) {
      if (value != null && items != null && indexOf(value) < 0)
         throw new IllegalArgumentException("not an item of " + getName() + ": " + value);
      super.setValue(value);
   }
}
