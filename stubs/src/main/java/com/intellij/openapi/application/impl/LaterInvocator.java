// Stand-in for the host platform: the queue of runnables for the event thread, as far as modal dialogs go.
package com.intellij.openapi.application.impl;

import com.intellij.openapi.application.ModalityState;

public final class LaterInvocator {
  private LaterInvocator() {
  }

  /**
   * Lets what is queued for outer modalities run while the modality's dialog is shown (here: the host's invokeLater
   * holds nothing back for modal dialogs, so everything runs already).
   */
  public static void markTransparent(ModalityState state) {
  }
}
