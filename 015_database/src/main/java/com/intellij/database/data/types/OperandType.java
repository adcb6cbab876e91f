package com.intellij.database.data.types;

import org.jetbrains.annotations.NotNull;

import java.util.Locale;

/** What a column holds, as a search over columns tells them apart: text (full-text indexed or not), numbers, or other values. */
public enum OperandType {
  INDEXED_TEXT, TEXT, NUMBER, OTHER;

  /** The operand type of a column of the type the server names (e.g. {@code varchar(20)}, {@code integer}, {@code tsvector}). */
  public static @NotNull OperandType of(@NotNull String typeName) {
    String t = typeName.toLowerCase(Locale.ROOT).replaceAll("\\(.*", "").replace(" unsigned", "").trim();
    if (t.equals("tsvector")) return INDEXED_TEXT;
    if (t.contains("char") || t.endsWith("text") || t.equals("name") || t.equals("citext") || t.equals("enum")) return TEXT;
    if (t.endsWith("int") || t.endsWith("integer") || t.endsWith("serial") || t.equals("int2") || t.equals("int4") || t.equals("int8") ||
        t.equals("numeric") || t.equals("decimal") || t.equals("real") || t.startsWith("double") || t.startsWith("float")) {
      return NUMBER;
    }
    return OTHER;
  }
}
