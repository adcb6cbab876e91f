// Stand-in for the SQL language plugin: the types of SQL nodes by name.
package com.intellij.sql.util;

import com.intellij.psi.tree.IElementType;
import com.intellij.sql.psi.SqlCompositeElementType;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class SqlTokenRegistry {
  private SqlTokenRegistry() {
  }

  public static @Nullable IElementType findCompositeType(@NotNull String name) {
    return SqlCompositeElementType.find(name);
  }
}
