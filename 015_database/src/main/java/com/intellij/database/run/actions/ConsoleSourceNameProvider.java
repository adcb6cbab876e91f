/*
 * Gives each console query string a short display name and passes the query text through
 * unchanged.
 */
package com.intellij.database.run.actions;

import com.intellij.openapi.util.text.StringUtil;

import org.jetbrains.annotations.NotNull;

public final class ConsoleSourceNameProvider implements DumpSourceNameProvider<String> {
  public static final ConsoleSourceNameProvider INSTANCE = new ConsoleSourceNameProvider();

  private ConsoleSourceNameProvider() {
  }

  @Override
  public @NotNull String getName(@NotNull String source) {
    // Drops every asterisk, collapses whitespace and keeps at most 40 characters, so "SELECT *
    // FROM t" becomes "SELECT FROM t".
    source = StringUtil.collapseWhiteSpace(source.replaceAll("\\*", ""));
    return source.substring(0, Math.min(40, source.length()));
  }

  @Override
  public @NotNull String getQueryText(@NotNull String source) {
    return source;
  }
}
