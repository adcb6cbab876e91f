// Stand-in for the host platform.
package com.intellij.openapi.editor.ex;

import java.util.EventListener;

public interface ErrorStripeListener extends EventListener {
  default void errorMarkerClicked(ErrorStripeEvent e) {}

  default void errorMarkerChanged(ErrorStripeEvent e) {}
}
