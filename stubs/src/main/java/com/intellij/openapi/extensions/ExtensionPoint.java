// Stand-in for the host platform: an extension point with the extensions the loaded plugins register.
package com.intellij.openapi.extensions;

import java.util.List;

public interface ExtensionPoint<T> {
  List<T> getExtensionList();

  /** Plugins are loaded once at the start here, so the extensions never change and the listener is never called. */
  default void addChangeListener(kotlinx.coroutines.CoroutineScope scope, Runnable listener) {
  }
}
