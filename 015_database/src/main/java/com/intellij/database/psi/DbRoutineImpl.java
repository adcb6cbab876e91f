package com.intellij.database.psi;

import com.intellij.database.model.DasObject;
import com.intellij.database.model.DasRoutine;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** The element of a routine. */
public final class DbRoutineImpl extends DbObjectImpl implements DbRoutine {
  DbRoutineImpl(@NotNull DbDataSourceImpl dataSource, @Nullable DbElement parent, @NotNull DasObject delegate) {
    super(dataSource, parent, delegate);
  }

  @Override
  public @NotNull Kind getRoutineKind() {
    return ((DasRoutine)getDelegate()).getRoutineKind();
  }
}
