// Stand-in for the host platform: the queue of runnables for the event thread, as far as modal dialogs go.
package com.intellij.openapi.application.impl;

import com.intellij.openapi.application.ModalityState;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public final class LaterInvocator {
  private static final Set<ModalityState> ourTransparent = ConcurrentHashMap.newKeySet();

  private LaterInvocator() {
  }

  /** Lets what is queued for outer modalities run while the modality's dialog is shown (here: the modality is remembered as such). */
  public static void markTransparent(ModalityState state) {
    ourTransparent.add(state);
  }

  public static boolean isTransparent(ModalityState state) {
    return ourTransparent.contains(state);
  }
}
