// Stand-in for the host platform: the modality as a coroutine context element, for Java callers.
package com.intellij.openapi.application;

import kotlin.coroutines.CoroutineContext;

public final class ModalityKt {
  private ModalityKt() {}

  public static CoroutineContext asContextElement(ModalityState state) {
    return CoroutinesKt.asContextElement(state);
  }
}
