package com.intellij.database.console.evaluation;

import com.intellij.xdebugger.frame.XCompositeNode;
import com.intellij.xdebugger.frame.XValueNode;
import com.intellij.xdebugger.frame.XValuePlace;

import java.util.concurrent.CompletableFuture;

import org.jetbrains.annotations.NotNull;

/**
 * Evaluates a value (an expression's text, a database object, an SQL element) on a database: the future gets its result,
 * null when nothing could be evaluated, or fails with the error of the database.
 */
public interface DatabaseExpressionEvaluator<V> {
  @NotNull CompletableFuture<Result> evaluate(@NotNull V value);

  /** An evaluated value as the debugger's views show it, and as text. */
  interface Result {
    @NotNull String representation();

    void computePresentation(@NotNull XValueNode node, @NotNull XValuePlace place);

    void computeChildren(@NotNull XCompositeNode node);
  }
}
