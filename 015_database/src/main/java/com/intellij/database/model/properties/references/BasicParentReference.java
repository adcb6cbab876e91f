package com.intellij.database.model.properties.references;

import com.intellij.database.model.properties.BasicReference;
import com.intellij.database.script.generator.NamingService;
import com.intellij.lexer.Lexer;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.List;

public class BasicParentReference {
  /**
   * The reference a qualified name's text stands for ({@code schema.table}, quoted parts unquoted by the dialect's naming),
   * the lexer splitting it into names and dots; null for a text with no name.
   */
  public static @Nullable BasicReference parseRef(@Nullable String text, @NotNull NamingService ns, @NotNull Lexer lexer) {
    if (text == null) return null;
    List<String> names = new ArrayList<>();
    lexer.start(text);
    for (; lexer.getTokenType() != null; lexer.advance()) {
      String token = text.substring(lexer.getTokenStart(), lexer.getTokenEnd());
      if (token.isBlank() || token.equals(".")) continue;
      names.add(ns.unquoteIdentifier(token));
    }
    return names.isEmpty() ? null : BasicNameReference.create(names.toArray(String[]::new));
  }
}
