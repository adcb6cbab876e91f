// Stand-in for the host platform: holds the component that shows one content of a diff.
package com.intellij.diff.tools.holders;

import com.intellij.openapi.Disposable;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.JComponent;
import java.awt.event.FocusListener;

public abstract class EditorHolder implements Disposable {
  public abstract @NotNull JComponent getComponent();

  public abstract @Nullable JComponent getPreferredFocusedComponent();

  public abstract void installFocusListener(@NotNull FocusListener listener);
}
