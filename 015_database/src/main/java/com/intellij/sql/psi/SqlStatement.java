// Stand-in for the SQL language plugin: a statement of an SQL file (typed by its first keywords).
package com.intellij.sql.psi;

import com.intellij.host.HostPsiElement;
import com.intellij.psi.tree.IElementType;
import org.jetbrains.annotations.NotNull;

import java.util.Locale;

public class SqlStatement extends HostPsiElement {
  private final IElementType myType;

  public SqlStatement(int startOffset, int endOffset, @NotNull String text) {
    super(startOffset, endOffset);
    myType = typeOf(text);
  }

  @Override
  public @NotNull IElementType getElementType() {
    return myType;
  }

  static @NotNull IElementType typeOf(@NotNull String text) {
    String t = text.stripLeading().toUpperCase(Locale.ROOT);
    if (t.startsWith("SELECT") || t.startsWith("WITH") || t.startsWith("VALUES") || t.startsWith("TABLE ")) return SqlCompositeElementTypes.SQL_SELECT_STATEMENT;
    if (t.startsWith("INSERT")) return SqlCompositeElementTypes.SQL_INSERT_STATEMENT;
    if (t.startsWith("UPDATE")) return SqlCompositeElementTypes.SQL_UPDATE_STATEMENT;
    if (t.startsWith("DELETE")) return SqlCompositeElementTypes.SQL_DELETE_STATEMENT;
    if (t.startsWith("MERGE")) return SqlCompositeElementTypes.SQL_MERGE_STATEMENT;
    if (t.startsWith("CREATE")) return SqlCompositeElementTypes.SQL_CREATE_STATEMENT;
    if (t.startsWith("ALTER")) return SqlCompositeElementTypes.SQL_ALTER_STATEMENT;
    if (t.startsWith("DROP")) return SqlCompositeElementTypes.SQL_DROP_STATEMENT;
    if (t.startsWith("CALL") || t.startsWith("EXEC")) return SqlCompositeElementTypes.SQL_CALL_STATEMENT;
    if (t.startsWith("BEGIN") || t.startsWith("DECLARE") || t.startsWith("DO ")) return SqlCompositeElementTypes.SQL_BLOCK_STATEMENT;
    return SqlCompositeElementTypes.SQL_STATEMENT;
  }
}
