// Stand-in for the host platform: the modality state with the progress indicators of the modal tasks it waits for.
package com.intellij.openapi.application.impl;

import com.intellij.openapi.application.ModalityState;

public class ModalityStateEx extends ModalityState {
  public ModalityStateEx() {}

  /** The stand-in has one modality state: appending a modal progress keeps it. */
  public ModalityState appendProgress(Object progress) {
    return this;
  }
}
