// Stand-in for the host platform: a settings page made of a settings editor over a settings object.
package com.intellij.openapi.options;

import com.intellij.openapi.util.Disposer;

import javax.swing.JComponent;

public abstract class SettingsEditorConfigurable<Settings> implements Configurable {
  private final SettingsEditor<Settings> myEditor;
  private final Settings mySettings;

  public SettingsEditorConfigurable(SettingsEditor<Settings> editor, Settings settings) {
    myEditor = editor;
    mySettings = settings;
  }

  public SettingsEditor<Settings> getEditor() {
    return myEditor;
  }

  public Settings getSettings() {
    return mySettings;
  }

  @Override
  public JComponent createComponent() {
    return myEditor.getComponent();
  }

  @Override
  public void reset() {
    myEditor.resetFrom(mySettings);
  }

  @Override
  public void apply() throws ConfigurationException {
    myEditor.applyTo(mySettings);
  }

  @Override
  public boolean isModified() {
    return true;
  }

  @Override
  public void disposeUIResources() {
    Disposer.dispose(myEditor);
  }
}
