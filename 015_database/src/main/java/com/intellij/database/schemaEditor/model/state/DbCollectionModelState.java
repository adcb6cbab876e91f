/*
 * Editor-model state that holds an ordered list of items plus a factory that creates new items,
 * optionally from a prototype. setItems replaces the whole list and signals a change only when the
 * contents differ. The static tryCastItem and resolve helpers turn a generic model state into a
 * typed collection state. They check the item type by asking the factory for a fresh item and
 * testing its class, and return null when the state is not a collection or the item type does not
 * match.
 */
package com.intellij.database.schemaEditor.model.state;

import com.intellij.database.model.meta.BasicMetaPropertyId;
import com.intellij.database.model.meta.BasicMetaType;
import com.intellij.database.schemaEditor.ElementIdentity;
import com.intellij.database.schemaEditor.model.DbEditorModelBase;
import com.intellij.database.schemaEditor.model.DbEditorModelController;
import com.intellij.util.ObjectUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class DbCollectionModelState<T> extends DbEditorModelBase.StateBase {
  /**
   * Returned directly by getItems, so edits made through that list do not call modified();
   * setItems is the path that does.
   */
  private final List<T> myItems = new ArrayList<>();
  private final ItemFactory<T> myItemFactory;

  public DbCollectionModelState(@NotNull ItemFactory<T> factory) {
    myItemFactory = factory;
  }

  @NotNull
  public List<T> getItems() {
    return myItems;
  }

  public void setItems(@NotNull List<T> items) {
    // List equality is element-wise, so setting the same items in the same order leaves the state
    // untouched and sends no modification.
    if (items.equals(myItems)) return;
    myItems.clear();
    // Items are copied into the owned list, so later changes to the caller's list do not leak in.
    myItems.addAll(items);
    modified();
  }

  @NotNull
  public ItemFactory<T> getItemFactory() {
    return myItemFactory;
  }

  @Nullable
  public <U> DbCollectionModelState<U> tryCast(@NotNull BasicMetaPropertyId<List<U>> id) {
    return tryCastItem(this, id);
  }

  @Nullable
  public <U> DbCollectionModelState<U> tryCastItem(@NotNull Class<U> clazz) {
    // Probes the item type by creating an item from a null prototype; if the factory returns null,
    // isInstance is false and the cast is refused.
    return clazz.isInstance(getItemFactory().createItem(null)) ? (DbCollectionModelState<U>)this : null;
  }

  @Nullable
  public static <U> DbCollectionModelState<U> tryCastItem(@Nullable DbModelState state, @NotNull BasicMetaPropertyId<List<U>> id) {
    // Takes the boxed element value class from the collection meta type of the property.
    //noinspection unchecked
    return tryCastItem(state, (Class<U>)(Class<?>)BasicMetaType.CollectionMetaType.from(id.type).elementType.getBoxedValueClass());
  }

  @Nullable
  public static <U> DbCollectionModelState<U> tryCastItem(@Nullable DbModelState state, @NotNull Class<U> clazz) {
    // Yields null when the state is null or not a collection state, which the ternary then passes
    // through.
    DbCollectionModelState<?> s = ObjectUtils.tryCast(state, DbCollectionModelState.class);
    return s == null ? null : s.tryCastItem(clazz);
  }

  @Nullable
  public static <U, C extends Collection<U>> DbCollectionModelState<U> resolve(@NotNull DbEditorModelController controller,
                                                                               @Nullable ElementIdentity<?> id,
                                                                               @NotNull BasicMetaPropertyId<C> propId) {
    DbCollectionModelState<?> state = controller.resolveState(id, propId, DbCollectionModelState.class);
    // The property's meta type is cast to a collection meta type without a check, so propId must
    // describe a collection property.
    return tryCastItem(state, ((BasicMetaType.CollectionMetaType)propId.type).elementType.getBoxedValueClass());
  }

  public interface ItemFactory<T> {
    /**
     * A null prototype asks for a fresh item; tryCastItem relies on this call.
     */
    T createItem(@Nullable T prototype);
  }
}
