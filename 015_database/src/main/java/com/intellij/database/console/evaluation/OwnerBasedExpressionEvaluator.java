package com.intellij.database.console.evaluation;

import com.intellij.database.DataBus;
import com.intellij.database.console.JdbcConsole;
import com.intellij.database.datagrid.DataRequest;
import com.intellij.database.model.DasObject;
import com.intellij.database.psi.DbDataSource;
import com.intellij.database.util.DbUIUtil;
import com.intellij.database.util.SearchPath;
import com.intellij.openapi.Disposable;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Disposer;
import com.intellij.sql.psi.SqlElement;
import com.intellij.xdebugger.frame.XCompositeNode;
import com.intellij.xdebugger.frame.XValueChildrenList;
import com.intellij.xdebugger.frame.XValueNode;
import com.intellij.xdebugger.frame.XValuePlace;

import java.util.concurrent.CompletableFuture;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Evaluates values in the session of a console: the query of the value's requestor runs as a request of an owner of its
 * own on the console's bus, and lives until the parent (a dialog, a hint) is disposed.
 */
public abstract class OwnerBasedExpressionEvaluator<V> implements DatabaseExpressionEvaluator<V> {
  protected final @NotNull JdbcConsole myConsole;
  protected final @NotNull DbDataSource mySource;
  protected final @Nullable SearchPath mySearchPath;
  protected final @NotNull Project myProject;
  private final @Nullable Disposable myParent;

  protected OwnerBasedExpressionEvaluator(@NotNull JdbcConsole console,
                                          @NotNull DbDataSource source,
                                          @Nullable SearchPath searchPath,
                                          @NotNull Project project,
                                          @Nullable Disposable parent) {
    myConsole = console;
    mySource = source;
    mySearchPath = searchPath;
    myProject = project;
    myParent = parent;
  }

  public abstract @NotNull EvaluationRequestor<DataRequest.OwnerEx> createRequestor(@NotNull V value);

  @Override
  public @NotNull CompletableFuture<Result> evaluate(@NotNull V value) {
    CompletableFuture<Result> future = new CompletableFuture<>();
    EvaluationRequest request = createRequestor(value).createRequest(new Owner(), future);
    if (request == null) {
      future.complete(null);
      return future;
    }
    if (myParent != null) Disposer.register(myParent, request);
    // The request completes the future when its last row is added; a request that fails, or ends with no result set,
    // completes it here (after the rows' completion, which is queued on the same thread).
    request.getPromise().onSuccess(ignore -> DbUIUtil.invokeLaterIfNeeded(() -> {
      if (request.isDisposed()) return;
      Disposer.dispose(request);
      future.complete(null);
    }));
    request.getPromise().onError(e -> DbUIUtil.invokeLaterIfNeeded(() -> {
      if (request.isDisposed()) return;
      Disposer.dispose(request);
      future.completeExceptionally(e);
    }));
    myConsole.getMessageBus().getDataProducer().processRequest(request);
    return future;
  }

  /** The owner of the evaluation's requests: the console's session and bus, none of the console's results. */
  private final class Owner implements DataRequest.OwnerEx {
    @Override
    public @NotNull DataBus.Consuming getMessageBus() {
      return myConsole.getMessageBus();
    }

    @Override
    public @NotNull String getDisplayName() {
      return myConsole.getDisplayName();
    }

    @Override
    public void dispose() {
    }
  }

  /** Evaluates a text: an object's name, an expression or a select, as the requestor factory finds it. */
  public static class TextExpressionEvaluator extends OwnerBasedExpressionEvaluator<String> {
    public TextExpressionEvaluator(@NotNull JdbcConsole console, @NotNull DbDataSource source, @Nullable SearchPath searchPath,
                                   @NotNull Project project, @Nullable Disposable parent) {
      super(console, source, searchPath, project, parent);
    }

    @Override
    public @NotNull EvaluationRequestor<DataRequest.OwnerEx> createRequestor(@NotNull String value) {
      return EvaluationRequestorFactory.create(myProject, value, mySource, mySearchPath);
    }
  }

  /** Runs the text as the query it already is (the query built for a hint). */
  public static class ImmutableTextExpressionEvaluator extends OwnerBasedExpressionEvaluator<String> {
    public ImmutableTextExpressionEvaluator(@NotNull JdbcConsole console, @NotNull DbDataSource source, @Nullable SearchPath searchPath,
                                            @NotNull Project project, @Nullable Disposable parent) {
      super(console, source, searchPath, project, parent);
    }

    @Override
    public @NotNull EvaluationRequestor<DataRequest.OwnerEx> createRequestor(@NotNull String value) {
      return new TextRequestor(myProject, value, mySource);
    }
  }

  /** Selects the rows of a table or the values of a column. */
  public static class DasObjectEvaluator extends OwnerBasedExpressionEvaluator<DasObject> {
    public DasObjectEvaluator(@NotNull JdbcConsole console, @NotNull DbDataSource source, @Nullable SearchPath searchPath,
                              @NotNull Project project, @Nullable Disposable parent) {
      super(console, source, searchPath, project, parent);
    }

    @Override
    public @NotNull EvaluationRequestor<DataRequest.OwnerEx> createRequestor(@NotNull DasObject value) {
      return new DasObjectRequestor(myProject, mySource, value);
    }
  }

  /** Evaluates an expression of the console's script. */
  public static class PsiExpressionEvaluator extends OwnerBasedExpressionEvaluator<SqlElement> {
    public PsiExpressionEvaluator(@NotNull JdbcConsole console, @NotNull DbDataSource source, @Nullable SearchPath searchPath,
                                  @NotNull Project project, @Nullable Disposable parent) {
      super(console, source, searchPath, project, parent);
    }

    @Override
    public @NotNull EvaluationRequestor<DataRequest.OwnerEx> createRequestor(@NotNull SqlElement value) {
      return new PsiRequestor(myConsole, value, myProject, mySource);
    }
  }

  /** The result of a statement that gave neither columns nor rows. */
  public static class EmptyResult implements Result {
    @Override
    public @NotNull String representation() {
      return "";
    }

    @Override
    public void computePresentation(@NotNull XValueNode node, @NotNull XValuePlace place) {
      node.setPresentation(null, null, "", false);
    }

    @Override
    public void computeChildren(@NotNull XCompositeNode node) {
      node.addChildren(XValueChildrenList.EMPTY, true);
    }
  }
}
