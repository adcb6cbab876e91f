// Stand-in for the SQL language plugin: the parser of a select's parts that the evaluation in consoles reads: the items
// of its select list (expressions, names, AS aliases, parenthesized and CASE expressions) and the tables of its from
// clause. Other parts of a statement stay unparsed.
package com.intellij.sql.psi.impl;

import com.intellij.host.HostPsiElement;
import com.intellij.sql.psi.SqlAsExpression;
import com.intellij.sql.psi.SqlCaseExpression;
import com.intellij.sql.psi.SqlCompositeElementTypes;
import com.intellij.sql.psi.SqlExpression;
import com.intellij.sql.psi.SqlIdentifier;
import com.intellij.sql.psi.SqlParenthesizedExpression;
import com.intellij.sql.psi.SqlReferenceExpression;
import com.intellij.sql.psi.SqlSelectStatement;
import com.intellij.sql.psi.SqlStatement;
import com.intellij.sql.psi.SqlTableExpression;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class SqlSelectParser {
  private static final Pattern SELECT = Pattern.compile("(?i)^select(\\s+(distinct|all))?\\b");
  private static final Pattern CLAUSE_END = Pattern.compile("(?i)\\b(where|group|having|order|limit|offset|fetch|union|intersect|except|window|for)\\b");
  private static final Pattern TABLE_NAME = Pattern.compile("^(\"[^\"]+\"|`[^`]+`|[\\p{L}_][\\p{L}\\p{N}_$]*)(\\s*\\.\\s*(\"[^\"]+\"|`[^`]+`|[\\p{L}_][\\p{L}\\p{N}_$]*))*");
  private static final Pattern ALIAS = Pattern.compile("(?i)\\s+as\\s+(\"[^\"]+\"|`[^`]+`|[\\p{L}_][\\p{L}\\p{N}_$]*)$");

  private SqlSelectParser() {
  }

  /** The statement of the range of the text: a select with its parts, or a statement left unparsed. */
  public static @NotNull SqlStatement statement(@NotNull String text, int start, int end) {
    String own = text.substring(start, end);
    Matcher select = SELECT.matcher(own);
    if (!select.find()) return new SqlStatement(start, end, own);
    SqlSelectStatement statement = new SqlSelectStatement(start, end, own);
    int listStart = start + select.end();
    int from = topLevelWord(text, listStart, end, "from");
    int listEnd = from < 0 ? clauseEnd(text, listStart, end) : from;
    for (int[] item : split(text, listStart, listEnd)) {
      SqlExpression e = item(text, item[0], item[1]);
      if (e != null) statement.addChild(e);
    }
    if (from >= 0) {
      int fromEnd = clauseEnd(text, from + 4, end);
      SqlTableExpression tables = statement.addChild(new SqlTableExpression(from, fromEnd));
      for (int[] item : split(text, from + 4, fromEnd)) {
        while (item[0] < item[1] && Character.isWhitespace(text.charAt(item[0]))) item[0]++;
        Matcher m = TABLE_NAME.matcher(text.substring(item[0], item[1]));
        if (!m.find()) continue;
        SqlReferenceExpression ref = reference(text.substring(item[0], item[0] + m.end()).replaceAll("\\s+", ""), item[0]);
        if (ref != null && ref.getTextRange().getEndOffset() == item[0] + m.end()) tables.addChild(ref);
      }
    }
    return statement;
  }

  /** An expression of the range (blanks around it left out): a name, an aliased or parenthesized expression, a CASE, or another expression. */
  public static @Nullable SqlExpression item(@NotNull String text, int start, int end) {
    while (start < end && Character.isWhitespace(text.charAt(start))) start++;
    while (end > start && Character.isWhitespace(text.charAt(end - 1))) end--;
    if (start >= end) return null;
    String own = text.substring(start, end);
    Matcher alias = ALIAS.matcher(own);
    if (alias.find() && depth(own, alias.start()) == 0) {
      SqlExpression inner = item(text, start, start + alias.start());
      if (inner != null) {
        SqlAsExpression as = new SqlAsExpression(start, end);
        as.addChild(inner);
        as.addChild(new SqlIdentifier(start + alias.start(1), end));
        return as;
      }
    }
    SqlReferenceExpression ref = reference(own, start);
    if (ref != null) return ref;
    if (own.startsWith("(") && closing(own, 0) == own.length() - 1) {
      SqlParenthesizedExpression p = new SqlParenthesizedExpression(start, end);
      for (int[] item : split(text, start + 1, end - 1)) {
        SqlExpression e = item(text, item[0], item[1]);
        if (e != null) p.addChild(e);
      }
      return p;
    }
    if (own.toLowerCase(Locale.ROOT).matches("(?s)case\\b.*\\bend")) return new SqlCaseExpression(start, end);
    return new SqlExpression(start, end);
  }

  /** A dotted name at the offset, with an identifier under each of its parts; null when the text is not a name. */
  private static @Nullable SqlReferenceExpression reference(@NotNull String text, int offset) {
    if (text.isEmpty() || Character.isDigit(text.charAt(0))) return null;
    SqlReferenceExpression ref = SqlReferenceExpression.parse(text, offset, SqlCompositeElementTypes.SQL_REFERENCE);
    for (SqlReferenceExpression r = ref; r != null; r = r.getQualifierExpression()) {
      SqlReferenceExpression q = r.getQualifierExpression();
      int start = q == null ? r.getTextRange().getStartOffset() : q.getTextRange().getEndOffset() + 1;
      r.addChild(new SqlIdentifier(start, r.getTextRange().getEndOffset()));
    }
    return ref;
  }

  /** The ranges between the commas of the range that are outside parentheses and quotes. */
  private static @NotNull List<int[]> split(@NotNull String text, int start, int end) {
    List<int[]> result = new ArrayList<>();
    int depth = 0;
    int from = start;
    for (int i = start; i < end; i++) {
      char c = text.charAt(i);
      if (c == '\'' || c == '"' || c == '`') {
        int close = text.indexOf(c, i + 1);
        i = close < 0 || close >= end ? end : close;
      }
      else if (c == '(') depth++;
      else if (c == ')') depth--;
      else if (c == ',' && depth == 0) {
        result.add(new int[]{from, i});
        from = i + 1;
      }
    }
    result.add(new int[]{from, end});
    return result;
  }

  /** Where the word first stands outside parentheses and quotes in the range, or -1. */
  private static int topLevelWord(@NotNull String text, int start, int end, @NotNull String word) {
    Matcher m = Pattern.compile("(?i)\\b" + word + "\\b").matcher(text).region(start, end);
    while (m.find()) {
      if (depth(text.substring(start, m.start()), m.start() - start) == 0) return m.start();
    }
    return -1;
  }

  private static int clauseEnd(@NotNull String text, int start, int end) {
    Matcher m = CLAUSE_END.matcher(text).region(start, end);
    while (m.find()) {
      if (depth(text.substring(start, m.start()), m.start() - start) == 0) return m.start();
    }
    return end;
  }

  /** The depth of parentheses (outside quotes) before the position of the text. */
  private static int depth(@NotNull String text, int position) {
    int depth = 0;
    for (int i = 0; i < position && i < text.length(); i++) {
      char c = text.charAt(i);
      if (c == '\'' || c == '"' || c == '`') {
        int close = text.indexOf(c, i + 1);
        if (close < 0 || close >= position) return depth + 1;
        i = close;
      }
      else if (c == '(') depth++;
      else if (c == ')') depth--;
    }
    return depth;
  }

  /** The parenthesis that closes the one at the index, or -1. */
  private static int closing(@NotNull String text, int open) {
    int depth = 0;
    for (int i = open; i < text.length(); i++) {
      char c = text.charAt(i);
      if (c == '\'' || c == '"' || c == '`') {
        int close = text.indexOf(c, i + 1);
        if (close < 0) return -1;
        i = close;
      }
      else if (c == '(') depth++;
      else if (c == ')' && --depth == 0) return i;
    }
    return -1;
  }
}
