/*
 * Adapts a console's script model into dump sources, one SQL query string per statement, each
 * translated against the console's storage. Unsaved documents are saved before a full read.
 * Statements that fail translation are skipped, so the sources can be fewer than the statements.
 * Display names come from the shared console name provider.
 */
package com.intellij.database.run.actions;

import com.intellij.database.console.JdbcConsole;
import com.intellij.database.script.ScriptModel;
import com.intellij.database.script.translator.TranslateException;
import com.intellij.openapi.fileEditor.FileDocumentManager;
import com.intellij.openapi.util.Conditions;
import com.intellij.util.containers.JBIterable;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;

public class ConsoleSource implements DumpSource<String> {
  private final @NotNull JdbcConsole console;
  private final @NotNull ScriptModel<?> model;

  public ConsoleSource(@NotNull JdbcConsole console, @NotNull ScriptModel<?> model) {
    this.console = console;
    this.model = model;
  }

  public @NotNull JdbcConsole getConsole() {
    return console;
  }

  public @NotNull ScriptModel<?> getModel() {
    return model;
  }

  @Override
  public @NotNull JBIterable<String> getSources() {
    // Flushes unsaved editor documents before the statements are read.
    FileDocumentManager.getInstance().saveAllDocuments();
    return getSourcesInner();
  }

  private JBIterable<String> getSourcesInner() {
    return JBIterable.from(model.statements().transform(it -> {
      String query;
      try {
        query = it.consoleQuery(console.getPStorage(), Conditions.alwaysFalse());
      }
      catch (TranslateException e) {
        // A TranslateException yields null here, and the nonNull filter below drops that statement
        // rather than failing the whole list.
        query = null;
      }
      return query;
    }).filter(Objects::nonNull).toList());
  }

  @Override
  public int estimateSize() {
    // Unlike getSources, this does not save documents first.
    JBIterable<String> sources = getSourcesInner();
    // Returns only 0, 1 or 2, where 2 means two or more; five translatable statements still give
    // 2.
    if (sources.isEmpty()) return 0;
    if (sources.skip(1).isEmpty()) return 1;
    return 2;
  }

  @Override
  public @NotNull ConsoleSourceNameProvider getNameProvider() {
    return ConsoleSourceNameProvider.INSTANCE;
  }
}
