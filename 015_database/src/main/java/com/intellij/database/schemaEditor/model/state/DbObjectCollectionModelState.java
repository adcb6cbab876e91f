/*
 * Holds an ordered list of references to child models and keeps each child's registration in step
 * with both the list and this state's own registration. setCollection, removeChild and addChild
 * each change the list, register or unregister the affected refs, and call modified() only when
 * the contents actually changed. When the owning model registers or unregisters this state, every
 * ref in the list follows it to the same controller.
 */
package com.intellij.database.schemaEditor.model.state;

import com.intellij.database.model.basic.BasicElement;
import com.intellij.database.schemaEditor.model.DbEditorModel;
import com.intellij.database.schemaEditor.model.DbEditorModelBase;
import com.intellij.database.schemaEditor.model.DbEditorModelController;
import com.intellij.database.schemaEditor.model.DbModelRef;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Predicate;

import org.jetbrains.annotations.NotNull;

public class DbObjectCollectionModelState<C extends BasicElement, S extends DbModelState> extends DbEditorModelBase.StateBase {
  private final List<DbModelRef<C, S>> myCollection = new ArrayList<>();

  public void setCollection(@NotNull DbEditorModelController controller, @NotNull List<DbModelRef<C, S>> col) {
    // An equal list is a full no-op: no ref is unregistered or re-registered and modified() is not
    // fired.
    if (myCollection.equals(col)) return;
    // refs that are not part of the new collection get dropped
    Set<DbModelRef<C, S>> toCleanup = new LinkedHashSet<>(myCollection);
    // Removal uses ref equality, so for old [a, b, c] and new [b, d] only a and c stay in
    // toCleanup and get unregistered.
    col.forEach(toCleanup::remove);
    // The list is replaced before the dropped refs are unregistered, so doDropChild already sees
    // the new contents.
    myCollection.clear();
    myCollection.addAll(col);
    for (DbModelRef<C, S> ref : toCleanup) {
      doDropChild(controller, ref);
    }
    // Every ref in the new list is registered here, including ones that were already present, such
    // as b in the example above.
    for (DbModelRef<C, S> model : myCollection) {
      model.register(controller);
    }
    modified();
  }

  /**
   * Hook for releasing a ref that left the list; the base version only unregisters it from the
   * controller.
   */
  protected void doDropChild(@NotNull DbEditorModelController controller, @NotNull DbModelRef<C, S> ref) {
    ref.unregister(controller);
  }

  public List<DbModelRef<C, S>> getCollection() {
    // Read-only view of the live list, so it reflects later changes but callers cannot edit it.
    return Collections.unmodifiableList(myCollection);
  }

  public Iterable<DbModelRef<C, S>> getIterable() {
    // Returns the backing list itself rather than a wrapper.
    return myCollection;
  }

  /**
   * Only the first ref the predicate accepts is removed; with no match nothing changes and
   * modified() is not fired.
   */
  public void removeChild(@NotNull DbEditorModelController controller, @NotNull Predicate<DbModelRef<C, S>> predicate) {
    for (int i = 0; i < myCollection.size(); ++i) {
      DbModelRef<C, S> ref = myCollection.get(i);
      if (predicate.test(ref)) {
        myCollection.remove(i);
        doDropChild(controller, ref);
        modified();
        break;
      }
    }
  }

  public void addChild(@NotNull DbEditorModel<C, S> child) {
    DbModelRef<C, S> ref = new DbModelRef<>(child);
    // Duplicates are detected by ref equality; an already present child is neither added again nor
    // registered again.
    if (myCollection.contains(ref)) return;
    myCollection.add(ref);
    child.register();
    modified();
  }

  @Override
  public boolean register(@NotNull DbEditorModel<?,?> model) {
    // If the base state refuses registration, the child refs are left untouched.
    if (!super.register(model)) return false;
    for (DbModelRef<C, S> ref : myCollection) {
      ref.register(model.getController());
    }
    return true;
  }

  @Override
  public boolean unregister(@NotNull DbEditorModel<?,?> model) {
    if (!super.unregister(model)) return false;
    for (DbModelRef<C, S> ref : myCollection) {
      ref.unregister(model.getController());
    }
    return true;
  }
}
