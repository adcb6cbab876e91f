// Stand-in for the host platform: the contents (tabs) of tool windows and session layouts.
package com.intellij.ui.content;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.util.UserDataHolder;
import javax.swing.JComponent;

/** One tab: its component and name. */
public interface Content extends UserDataHolder, Disposable {
  JComponent getComponent();

  String getDisplayName();

  void setDisplayName(String displayName);

  boolean isCloseable();

  void setCloseable(boolean closeable);

  JComponent getPreferredFocusableComponent();

  void setPreferredFocusableComponent(JComponent component);
}
