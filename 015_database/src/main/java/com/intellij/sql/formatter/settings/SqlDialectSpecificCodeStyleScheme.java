// Stand-in for the SQL language plugin: a code style scheme made for one SQL dialect.
package com.intellij.sql.formatter.settings;

import com.intellij.psi.codeStyle.CodeStyleSettings;
import com.intellij.sql.dialects.SqlLanguageDialect;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class SqlDialectSpecificCodeStyleScheme {
  private final String myName;
  private final SqlLanguageDialect myDialect;
  private final CodeStyleSettings mySettings = new CodeStyleSettings();

  public SqlDialectSpecificCodeStyleScheme(@NotNull String name, @Nullable SqlLanguageDialect dialect) {
    myName = name;
    myDialect = dialect;
  }

  public @NotNull String getName() {
    return myName;
  }

  public @Nullable SqlLanguageDialect getApplicableDialect() {
    return myDialect;
  }

  public @NotNull CodeStyleSettings getCodeStyleSettings() {
    return mySettings;
  }
}
