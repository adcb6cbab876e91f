package com.intellij.database.dataSource.url.template;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.util.Disposer;
import com.intellij.util.EventDispatcher;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.EventListener;

/** The state of a URL editor and the listeners that hear of its changes. */
public abstract class UrlEditorModelBase {
  /** Whether the URL follows one of the templates, follows none, or is empty. */
  public enum State {VALID, INVALID, EMPTY}

  public interface StateChangeListener extends EventListener {
    /** The model changed; the argument tells the listeners what the change was (false: nothing to show). */
    void stateChanged(@Nullable Object arg);
  }

  private final EventDispatcher<StateChangeListener> myDispatcher = EventDispatcher.create(StateChangeListener.class);

  public void addListener(@NotNull StateChangeListener listener, @NotNull Disposable parent) {
    myDispatcher.addListener(listener);
    Disposer.register(parent, () -> myDispatcher.removeListener(listener));
  }

  protected void fireStateChanged(@Nullable Object arg) {
    myDispatcher.getMulticaster().stateChanged(arg);
  }

  public abstract @NotNull State getState();
}
