package com.intellij.database.psi;

import com.intellij.database.model.DasObject;
import com.intellij.database.model.basic.BasicElement;
import com.intellij.database.model.basic.BasicSynonym;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** The element of a synonym: another name of an object, which it resolves to. */
public final class DbSynonymImpl extends DbObjectImpl {
  DbSynonymImpl(@NotNull DbDataSourceImpl dataSource, @Nullable DbElement parent, @NotNull DasObject delegate) {
    super(dataSource, parent, delegate);
  }

  /** The element of the object the synonym names, or null when it is not in the model. */
  public @Nullable DbElement resolveTarget() {
    BasicElement target = ((BasicSynonym)getDelegate()).getTargetObject();
    return target == null ? null : getDataSource().findElement(target);
  }
}
