package com.intellij.database.console.evaluation;

import com.intellij.database.datagrid.DataRequest;
import com.intellij.database.psi.DbDataSource;
import com.intellij.openapi.project.Project;

import java.util.concurrent.CompletableFuture;

import org.jetbrains.annotations.NotNull;

/** Runs a query given as text, as it is. */
public class TextRequestor extends OwnerBasedEvaluationRequestor {
  private final @NotNull String myQuery;

  public TextRequestor(@NotNull Project project, @NotNull String query, @NotNull DbDataSource source) {
    super(project, source);
    myQuery = query;
  }

  @Override
  public @NotNull EvaluationRequest createRequest(@NotNull DataRequest.OwnerEx owner,
                                                  @NotNull CompletableFuture<DatabaseExpressionEvaluator.Result> future) {
    return new EvaluationRequest(owner, myProject, future, myQuery, mySource);
  }

  @Override
  public @NotNull String getQuery() {
    return myQuery;
  }

  @Override
  public boolean isEmpty() {
    return false;
  }
}
