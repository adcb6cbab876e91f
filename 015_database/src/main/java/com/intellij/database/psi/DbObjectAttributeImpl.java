package com.intellij.database.psi;

import com.intellij.database.model.DasObject;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** The element of an attribute of an object type. */
public final class DbObjectAttributeImpl extends DbObjectImpl {
  DbObjectAttributeImpl(@NotNull DbDataSourceImpl dataSource, @Nullable DbElement parent, @NotNull DasObject delegate) {
    super(dataSource, parent, delegate);
  }
}
