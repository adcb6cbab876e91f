package com.intellij.database.script.generator;

import com.intellij.database.dialects.DatabaseDialectEx;
import com.intellij.database.model.ObjectKind;
import org.jetbrains.annotations.NotNull;

/** How names are written in a database system's scripts: quoted, unquoted, as the user types them. */
public final class NamingService {
  private final DatabaseDialectEx myDialect;

  NamingService(@NotNull DatabaseDialectEx dialect) {
    myDialect = dialect;
  }

  /** Whether the text is a quoted name. */
  public boolean isQuoted(@NotNull String text) {
    char q = myDialect.getIdentifierQuote();
    return text.length() >= 2 && text.charAt(0) == q && text.charAt(text.length() - 1) == q;
  }

  /** The name the text stands for: a quoted one without its quotes, else the text as it is. */
  public @NotNull String unquoteIdentifier(@NotNull String text) {
    if (!isQuoted(text)) return text;
    String q = String.valueOf(myDialect.getIdentifierQuote());
    return text.substring(1, text.length() - 1).replace(q + q, q);
  }

  /** The name quoted. */
  public @NotNull String enquote(@NotNull String name, @NotNull ObjectKind kind) {
    String q = String.valueOf(myDialect.getIdentifierQuote());
    return q + name.replace(q, q + q) + q;
  }

  /** The name as a script writes it: quoted when it has to be (or always, unless {@code plain}). */
  public @NotNull String catToScript(@NotNull String name, @NotNull ObjectKind kind, boolean plain) {
    return plain ? myDialect.quoteIdentifier(name) : enquote(name, kind);
  }
}
