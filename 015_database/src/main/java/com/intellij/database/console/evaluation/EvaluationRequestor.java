package com.intellij.database.console.evaluation;

import com.intellij.database.datagrid.DataRequest;

import java.util.concurrent.CompletableFuture;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** The query that evaluates a value, and the request that runs it for an owner. */
public interface EvaluationRequestor<O extends DataRequest.Owner> {
  /** The request that completes the future with the query's result; null when there is nothing to run. */
  @Nullable EvaluationRequest createRequest(@NotNull O base, @NotNull CompletableFuture<DatabaseExpressionEvaluator.Result> future);

  @NotNull String getQuery();

  /** Whether there is no query that evaluates the value. */
  boolean isEmpty();
}
