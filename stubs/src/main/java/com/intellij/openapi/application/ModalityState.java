// Stand-in for the host platform.
package com.intellij.openapi.application;

/** Which modal dialogs the event thread may serve while a task waits; the stand-in has no modal dialogs, so one state. */
public class ModalityState {
  private static final ModalityState ANY = new com.intellij.openapi.application.impl.ModalityStateEx();

  protected ModalityState() {}

  public static ModalityState current() {
    return ANY;
  }

  public static ModalityState defaultModalityState() {
    return ANY;
  }

  public static ModalityState any() {
    return ANY;
  }

  public static ModalityState nonModal() {
    return ANY;
  }

  public static ModalityState stateForComponent(java.awt.Component component) {
    return ANY;
  }
}
