// Stand-in for the host platform: the contents (tabs) of tool windows and session layouts.
package com.intellij.ui.content;

import com.intellij.openapi.util.UserDataHolderBase;
import javax.swing.JComponent;

/** A tab made by ContentFactory. */
public class ContentImpl extends UserDataHolderBase implements Content {
  private final JComponent component;
  private String displayName;
  private boolean closeable = true;
  private JComponent preferredFocusableComponent;

  public ContentImpl(JComponent component, String displayName, boolean isLockable) {
    this.component = component;
    this.displayName = displayName;
    this.preferredFocusableComponent = component;
  }

  @Override
  public JComponent getComponent() {
    return component;
  }

  @Override
  public String getDisplayName() {
    return displayName;
  }

  @Override
  public void setDisplayName(String displayName) {
    this.displayName = displayName;
  }

  @Override
  public boolean isCloseable() {
    return closeable;
  }

  @Override
  public void setCloseable(boolean closeable) {
    this.closeable = closeable;
  }

  @Override
  public JComponent getPreferredFocusableComponent() {
    return preferredFocusableComponent;
  }

  public void setPreferredFocusableComponent(JComponent component) {
    preferredFocusableComponent = component;
  }

  private volatile boolean disposed;

  @Override
  public void dispose() {
    disposed = true;
    com.intellij.openapi.Disposable disposer = getDisposer();
    if (disposer != null) com.intellij.openapi.util.Disposer.dispose(disposer);
  }

  @Override
  public boolean isValid() {
    return !disposed;
  }
}
