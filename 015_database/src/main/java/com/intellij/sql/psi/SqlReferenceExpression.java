// Stand-in for the SQL language plugin: a (qualified) name in SQL: a.b.c is the reference c qualified by a.b.
package com.intellij.sql.psi;

import com.intellij.host.HostPsiElement;
import com.intellij.psi.tree.IElementType;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class SqlReferenceExpression extends SqlExpression {
  private final String myName;
  private final IElementType myType;

  public SqlReferenceExpression(int startOffset, int endOffset, @NotNull String name, @NotNull IElementType type) {
    super(startOffset, endOffset);
    myName = name;
    myType = type;
  }

  public @NotNull String getName() {
    return myName;
  }

  @Override
  public @NotNull IElementType getElementType() {
    return myType;
  }

  /** The qualifier (a.b of a.b.c); null for a simple name. */
  public @Nullable SqlReferenceExpression getQualifierExpression() {
    for (HostPsiElement child : getChildList()) {
      if (child instanceof SqlReferenceExpression r) return r;
    }
    return null;
  }

  /**
   * The database object the name stands for in the data source of its file (a console's, or a fragment's): the object of
   * that name whose parents are named as the qualifiers are; a table before a column, a column of a table the statement
   * selects from before another.
   */
  public @Nullable com.intellij.psi.PsiElement resolve() {
    com.intellij.database.psi.DbDataSource dataSource = dataSourceOf(getContainingFile());
    if (dataSource == null) return null;
    java.util.List<String> names = new java.util.ArrayList<>();
    for (SqlReferenceExpression r = this; r != null; r = r.getQualifierExpression()) names.add(0, r.getName());
    java.util.Set<String> fromTables = new java.util.HashSet<>();
    SqlStatement statement = com.intellij.psi.util.PsiTreeUtil.getParentOfType(this, SqlStatement.class);
    SqlTableExpression from = statement == null ? null : com.intellij.psi.util.PsiTreeUtil.getChildOfType(statement, SqlTableExpression.class);
    if (from != null) {
      for (com.intellij.psi.PsiElement child : from.getChildren()) {
        if (child instanceof SqlReferenceExpression table) fromTables.add(table.getName().toLowerCase(java.util.Locale.ROOT));
      }
    }
    com.intellij.database.model.DasObject best = null;
    int bestRank = Integer.MAX_VALUE;
    for (com.intellij.database.model.DasObject o : dataSource.getModel().traverser().traverse()) {
      if (!o.getName().equalsIgnoreCase(names.get(names.size() - 1)) || !qualifiedBy(o, names.subList(0, names.size() - 1))) continue;
      com.intellij.database.model.DasObject parent = o.getDasParent();
      int rank = o instanceof com.intellij.database.model.DasTable ? 0
                 : o instanceof com.intellij.database.model.DasColumn && parent != null &&
                   fromTables.contains(parent.getName().toLowerCase(java.util.Locale.ROOT)) ? 1
                 : o instanceof com.intellij.database.model.DasColumn ? 2 : 3;
      if (rank < bestRank) {
        best = o;
        bestRank = rank;
      }
    }
    return best == null ? null : dataSource.findElement(best);
  }

  private static boolean qualifiedBy(@NotNull com.intellij.database.model.DasObject object, @NotNull java.util.List<String> qualifiers) {
    com.intellij.database.model.DasObject parent = object.getDasParent();
    for (int i = qualifiers.size() - 1; i >= 0; i--) {
      if (parent == null || !parent.getName().equalsIgnoreCase(qualifiers.get(i))) return false;
      parent = parent.getDasParent();
    }
    return true;
  }

  /** The data source of a fragment, or the one its context's file or the file itself is mapped to, or a console's file's. */
  private static @Nullable com.intellij.database.psi.DbDataSource dataSourceOf(@Nullable com.intellij.psi.PsiFile file) {
    if (file instanceof SqlCodeFragment fragment) {
      if (fragment.getDataSource() != null) return fragment.getDataSource();
      return fragment.getContext() == null ? null : dataSourceOf(fragment.getContext().getContainingFile());
    }
    com.intellij.database.psi.DbDataSource forced = com.intellij.database.util.DbImplUtilCore.getForcedDataSource(file);
    com.intellij.openapi.vfs.VirtualFile vf = forced != null || file == null ? null : file.getVirtualFile();
    com.intellij.database.console.JdbcConsole console = vf == null ? null : com.intellij.database.console.JdbcConsoleProvider.getValidConsole(file.getProject(), vf);
    return console != null ? com.intellij.database.util.DbImplUtilCore.getDbDataSource(file.getProject(), console.getDataSource()) : forced;
  }

  /** Parses a dotted name ("a"."b".c) into references, the last part outermost; null when the text is not a name. */
  public static @Nullable SqlReferenceExpression parse(@NotNull String text, int offset, @NotNull IElementType type) {
    java.util.List<int[]> parts = new java.util.ArrayList<>();
    int i = 0;
    int n = text.length();
    while (i < n) {
      int start = i;
      if (text.charAt(i) == '"' || text.charAt(i) == '`' || text.charAt(i) == '[') {
        char close = text.charAt(i) == '[' ? ']' : text.charAt(i);
        int end = text.indexOf(close, i + 1);
        if (end < 0) return null;
        i = end + 1;
      }
      else {
        while (i < n && text.charAt(i) != '.') {
          char c = text.charAt(i);
          if (!Character.isLetterOrDigit(c) && c != '_' && c != '$' && c != '#' && c != '@') return null;
          i++;
        }
      }
      if (i == start) return null;
      parts.add(new int[]{start, i});
      if (i < n) {
        if (text.charAt(i) != '.') return null;
        i++;
      }
    }
    if (parts.isEmpty()) return null;
    SqlReferenceExpression qualifier = null;
    for (int[] p : parts) {
      String raw = text.substring(p[0], p[1]);
      String name = raw.length() > 1 && (raw.charAt(0) == '"' || raw.charAt(0) == '`' || raw.charAt(0) == '[') ? raw.substring(1, raw.length() - 1) : raw;
      SqlReferenceExpression ref = new SqlReferenceExpression(offset + parts.get(0)[0], offset + p[1], name, type);
      if (qualifier != null) ref.addChild(qualifier);
      qualifier = ref;
    }
    return qualifier;
  }
}
