// Stand-in for the host platform.
package com.intellij.openapi.options;

import com.intellij.openapi.Disposable;
import javax.swing.JComponent;

/** An editor of settings: shows them from an object and writes the edits back to it. */
public abstract class SettingsEditor<Settings> implements Disposable {
  private JComponent component;

  protected abstract void resetEditorFrom(Settings s);

  protected abstract void applyEditorTo(Settings s) throws ConfigurationException;

  protected abstract JComponent createEditor();

  public final JComponent getComponent() {
    if (component == null) component = createEditor();
    return component;
  }

  public final void resetFrom(Settings s) {
    getComponent();
    resetEditorFrom(s);
  }

  public final void applyTo(Settings s) throws ConfigurationException {
    getComponent();
    applyEditorTo(s);
  }

  /** Tells the editor's listeners that its state changed; no one here listens to a settings editor. */
  protected final void fireEditorStateChanged() {
  }

  protected void disposeEditor() {
  }

  @Override
  public void dispose() {
    disposeEditor();
  }
}
