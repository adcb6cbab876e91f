// Stand-in for the host platform: a column over immutable items; setting a value replaces the item.
package com.intellij.util.ui;

public abstract class ImmutableColumnInfo<Item, Aspect> extends ColumnInfo<Item, Aspect> {
  public ImmutableColumnInfo(String name) {
    super(name);
  }

  /** The item with this column's value changed. */
  public Item withValue(Item item, Aspect value) {
    return item;
  }
}
