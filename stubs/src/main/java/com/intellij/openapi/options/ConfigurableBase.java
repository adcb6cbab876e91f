// Stand-in for the host platform: a settings page with an id whose UI (made when the page is shown) resets, checks and applies a settings object.
package com.intellij.openapi.options;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.util.Disposer;

import javax.swing.JComponent;

public abstract class ConfigurableBase<UI extends ConfigurableUi<S>, S> implements SearchableConfigurable {
  private final String myId;
  private final String myDisplayName;
  private final String myHelpTopic;
  private UI myUi;

  protected ConfigurableBase(String id, String displayName, String helpTopic) {
    myId = id;
    myDisplayName = displayName;
    myHelpTopic = helpTopic;
  }

  protected abstract S getSettings();

  protected abstract UI createUi();

  @Override
  public String getId() {
    return myId;
  }

  @Override
  public String getDisplayName() {
    return myDisplayName;
  }

  @Override
  public String getHelpTopic() {
    return myHelpTopic;
  }

  @Override
  public JComponent createComponent() {
    if (myUi == null) myUi = createUi();
    return myUi.getComponent();
  }

  @Override
  public void reset() {
    if (myUi != null) myUi.reset(getSettings());
  }

  @Override
  public boolean isModified() {
    return myUi != null && myUi.isModified(getSettings());
  }

  @Override
  public void apply() throws ConfigurationException {
    if (myUi != null) myUi.apply(getSettings());
  }

  @Override
  public void disposeUIResources() {
    if (myUi instanceof Disposable disposable) Disposer.dispose(disposable);
    myUi = null;
  }
}
