/*
 * State of one database object: a fresh properties data object created from the meta object, a
 * dropped flag, and the sub-states handed to the compound base. Changing the dropped flag notifies
 * listeners through modified().
 */
package com.intellij.database.schemaEditor.model.state;

import com.intellij.database.model.basic.BasicElement;
import com.intellij.database.model.meta.BasicMetaObject;
import com.intellij.database.schemaEditor.model.DbModelRef;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public class DbObjectModelState<E extends BasicElement> extends DbCompoundModelStateBase {
  private final E myProps;
  private boolean myDropped;

  public DbObjectModelState(@NotNull BasicMetaObject<E> meta, @NotNull List<DbModelRef<?, ?>> states) {
    super(states);
    myProps = meta.newDataObject();
  }

  public @NotNull E getProperties() {
    return myProps;
  }

  public void setDropped(boolean dropped) {
    // Setting the same value again does not fire modified().
    if (myDropped == dropped) return;
    myDropped = dropped;
    modified();
  }

  public boolean isDropped() {
    return myDropped;
  }
}
