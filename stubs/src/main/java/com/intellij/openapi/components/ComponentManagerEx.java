// Stand-in for the host platform.
package com.intellij.openapi.components;

import kotlinx.coroutines.CoroutineScope;

/** A component manager with its own coroutine scope. */
public interface ComponentManagerEx extends ComponentManager {
  CoroutineScope getCoroutineScope();
}
