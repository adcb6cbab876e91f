// Stand-in for the host platform: a settings page whose panel is made with the UI DSL; apply, reset and modified go to its bindings.
package com.intellij.openapi.options;

import com.intellij.openapi.ui.DialogPanel;

import javax.swing.JComponent;

public abstract class BoundConfigurable implements Configurable {
  private final String myDisplayName;
  private final String myHelpTopic;
  private DialogPanel myPanel;

  protected BoundConfigurable(String displayName) {
    this(displayName, null);
  }

  protected BoundConfigurable(String displayName, String helpTopic) {
    myDisplayName = displayName;
    myHelpTopic = helpTopic;
  }

  public abstract DialogPanel createPanel();

  @Override
  public String getDisplayName() {
    return myDisplayName;
  }

  @Override
  public String getHelpTopic() {
    return myHelpTopic;
  }

  protected DialogPanel getPanel() {
    if (myPanel == null) myPanel = createPanel();
    return myPanel;
  }

  @Override
  public JComponent createComponent() {
    return getPanel();
  }

  @Override
  public boolean isModified() {
    return myPanel != null && myPanel.isModified();
  }

  @Override
  public void apply() throws ConfigurationException {
    if (myPanel != null) myPanel.apply();
  }

  @Override
  public void reset() {
    if (myPanel != null) myPanel.reset();
  }

  private com.intellij.openapi.Disposable myDisposable;

  /** Lives while the page's UI does. */
  public com.intellij.openapi.Disposable getDisposable() {
    if (myDisposable == null) myDisposable = com.intellij.openapi.util.Disposer.newDisposable();
    return myDisposable;
  }

  @Override
  public void disposeUIResources() {
    myPanel = null;
    if (myDisposable != null) com.intellij.openapi.util.Disposer.dispose(myDisposable);
    myDisposable = null;
  }
}
