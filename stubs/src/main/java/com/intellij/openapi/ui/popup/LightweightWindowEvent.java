// Stand-in for the host platform.
package com.intellij.openapi.ui.popup;

public class LightweightWindowEvent {
  private final Object popup;

  public LightweightWindowEvent(Object popup) {
    this.popup = popup;
  }

  public Object getPopup() {
    return popup;
  }
}
