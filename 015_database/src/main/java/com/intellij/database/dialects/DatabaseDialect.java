package com.intellij.database.dialects;

import com.intellij.database.Dbms;
import com.intellij.database.DbmsExtension;
import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.NotNull;

import java.util.Locale;
import java.util.regex.Pattern;

/** What the program knows of a database system's SQL for running statements: which statements change the schema. */
public interface DatabaseDialect {
  DbmsExtension<DatabaseDialect> EP = new DbmsExtension<>("com.intellij.database.dialect");

  Pattern DDL = Pattern.compile("^\\s*(create|alter|drop|rename|truncate|comment\\s+on|grant|revoke)\\b.*", Pattern.DOTALL);

  @NotNull Dbms getDbms();

  /** Whether running the statement may change the objects introspection reads (a DDL statement). */
  default boolean triggersIntrospection(@NotNull PsiElement statement) {
    String text = statement.getText();
    return text != null && DDL.matcher(text.toLowerCase(Locale.ROOT)).matches();
  }
}
