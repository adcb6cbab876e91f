// Stand-in for the SQL language plugin: a type of nodes of SQL trees, registered by name.
package com.intellij.sql.psi;

import com.intellij.psi.tree.IElementType;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class SqlCompositeElementType extends IElementType {
  private static final Map<String, SqlCompositeElementType> ourTypes = new ConcurrentHashMap<>();

  public SqlCompositeElementType(@NotNull String debugName) {
    super(debugName, SqlLanguage.INSTANCE);
    ourTypes.put(debugName, this);
  }

  public static @Nullable SqlCompositeElementType find(@NotNull String name) {
    SqlCompositeElementTypes.SQL_STATEMENT.getDebugName();
    return ourTypes.get(name);
  }
}
