package com.intellij.database.console;

import com.intellij.database.util.SearchPath;
import com.intellij.openapi.Disposable;
import org.jetbrains.annotations.NotNull;

import java.util.EventListener;

/** Gets the search path a console switches to; it is its own parent disposable in the console's dispatcher. */
public interface SearchPathReceiver extends EventListener, Disposable {
  void receive(@NotNull SearchPath path);

  /** A console whose search path changes are sent to its receivers. */
  interface Listener {
  }
}
