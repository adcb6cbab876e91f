package com.intellij.database.psi;

import com.intellij.database.model.DasObject;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** The element of a database or a schema. */
public final class DbNamespaceImpl extends DbObjectImpl implements DbNamespace {
  DbNamespaceImpl(@NotNull DbDataSourceImpl dataSource, @Nullable DbElement parent, @NotNull DasObject delegate) {
    super(dataSource, parent, delegate);
  }
}
