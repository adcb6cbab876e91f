// Stand-in for the host platform.
package com.intellij.openapi.actionSystem;

import java.awt.Dimension;

public interface ActionToolbar {
  Dimension DEFAULT_MINIMUM_BUTTON_SIZE = new Dimension(22, 22);
}
