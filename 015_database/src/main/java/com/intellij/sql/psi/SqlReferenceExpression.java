// Stand-in for the SQL language plugin: a (qualified) name in SQL: a.b.c is the reference c qualified by a.b.
package com.intellij.sql.psi;

import com.intellij.host.HostPsiElement;
import com.intellij.psi.tree.IElementType;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class SqlReferenceExpression extends HostPsiElement {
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
