/*
 * Base class for a console that runs queries against a target of type T and shows results in a log
 * view. The constructor keeps the project, the target and a message bus filtered for this console,
 * then registers the console as a child disposable of the project. Teardown happens in two steps:
 * beforeTreeDispose sets a flag first, so isValid reports false while children are still being
 * disposed. Subclasses provide the title, help id, view and script model, and the hooks called
 * before queries run.
 */
package com.intellij.database.run;

import com.intellij.database.DataBus;
import com.intellij.database.DatabaseBundle;
import com.intellij.database.datagrid.DataRequest;
import com.intellij.database.run.session.LogView;
import com.intellij.database.run.session.LogViewHolder;
import com.intellij.database.run.session.LogViewOwner;
import com.intellij.database.script.ScriptModel;
import com.intellij.openapi.Disposable;
import com.intellij.openapi.actionSystem.DataSink;
import com.intellij.openapi.actionSystem.PlatformCoreDataKeys;
import com.intellij.openapi.actionSystem.UiCompatibleDataProvider;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Disposer;
import com.intellij.openapi.util.UserDataHolderBase;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class AbstractQueryLanguageConsole<T, V extends LogViewOwner>
  extends UserDataHolderBase
  implements UiCompatibleDataProvider, Disposable.Parent, DataRequest.Owner, LogViewHolder<V> {

  protected static final Logger LOG = Logger.getInstance(AbstractQueryLanguageConsole.class);

  private final Project myProject;

  private final DataBus.Consuming myMessageBus;

  private final T myTarget;

  private boolean myDisposed;

  public AbstractQueryLanguageConsole(@NotNull Project project, @NotNull T target, @NotNull DataBus.Consuming messageBus) {
    myProject = project;
    myTarget = target;
    // Only the filtered view of the bus returned by filterFor(this) is stored, so getMessageBus
    // never exposes the unfiltered bus.
    myMessageBus = messageBus.filterFor(this);
    // Disposing the project disposes this console, which triggers beforeTreeDispose and then
    // dispose.
    Disposer.register(getProject(), this);
  }

  @NotNull
  public T getTarget() {
    return myTarget;
  }

  public @NotNull String getDisplayName() {
    // Builds the display name from a bundle message with the title as its argument.
    return DatabaseBundle.message("console.0", getTitle()); //NON-NLS
  }

  public @NotNull DataBus.Consuming getMessageBus() {
    return myMessageBus;
  }

  public boolean isValid() {
    // The disposed flag is checked first, and && short-circuits, so getView is never consulted
    // once teardown has begun.
    return !isDisposed() && isViewValid();
  }

  @NotNull
  public Project getProject() {
    return myProject;
  }

  public abstract @NotNull String getTitle();

  @Override
  public void uiDataSnapshot(@NotNull DataSink sink) {
    sink.set(PlatformCoreDataKeys.HELP_ID, getHelpID());
  }

  @Override
  public void beforeTreeDispose() {
    // The platform calls this before the child disposables are disposed, so isValid turns false
    // before any child goes away.
    myDisposed = true;
  }

  @Override
  public void dispose() {
  }

  protected boolean isViewValid() {
    return getView().isValid();
  }

  protected final boolean isDisposed() {
    return myDisposed;
  }

  public abstract boolean beforeExecuteQueries(@NotNull ScriptModel<?> m);

  public abstract boolean isIdle();

  protected abstract @Nullable String getHelpID();

  public abstract @NotNull LogView<V> getView();

  @NotNull
  public abstract ScriptModel<?> getScriptModel();
}
