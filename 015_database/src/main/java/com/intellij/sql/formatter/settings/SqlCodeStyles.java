// Stand-in for the SQL language plugin: the SQL code styles of projects and dialects.
package com.intellij.sql.formatter.settings;

import com.intellij.openapi.project.Project;
import com.intellij.psi.codeStyle.CodeStyleSettings;
import com.intellij.sql.dialects.SqlLanguageDialect;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class SqlCodeStyles {
  private static final Map<Object, SqlCodeStyleSettings> ourSettings = new ConcurrentHashMap<>();

  private SqlCodeStyles() {
  }

  /** The code style schemes made for particular dialects (none here). */
  public static @NotNull List<SqlDialectSpecificCodeStyleScheme> listSpecificSchemes() {
    return List.of();
  }

  /** The code style settings of the scheme of that name, else the project's. */
  public static @NotNull CodeStyleSettings getSettings(@NotNull Project project, @Nullable String schemeName) {
    for (SqlDialectSpecificCodeStyleScheme scheme : listSpecificSchemes()) {
      if (scheme.getName().equals(schemeName)) return scheme.getCodeStyleSettings();
    }
    return com.intellij.application.options.CodeStyle.getSettings(project);
  }

  /** The SQL settings of the dialect in the code style settings, when they have some. */
  public static @Nullable SqlCodeStyleSettings pickSqlSettingsIfExists(@NotNull CodeStyleSettings settings, @Nullable SqlLanguageDialect dialect) {
    return ourSettings.get(settings);
  }

  /** The SQL settings of the file's project and dialect. */
  public static @NotNull SqlCodeStyleSettings getSqlSettings(@NotNull com.intellij.psi.PsiFile file) {
    return getSqlSettings(file.getProject(), file.getLanguage() instanceof SqlLanguageDialect dialect ? dialect : null);
  }

  /** The SQL settings of the dialect in the project. */
  public static @NotNull SqlCodeStyleSettings getSqlSettings(@Nullable Project project, @Nullable SqlLanguageDialect dialect) {
    return ourSettings.computeIfAbsent(dialect == null ? SqlCodeStyles.class : dialect, d -> new SqlCodeStyleSettings());
  }
}
