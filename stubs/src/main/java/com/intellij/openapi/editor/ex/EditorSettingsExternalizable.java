// Stand-in for the host platform.
package com.intellij.openapi.editor.ex;

/** Editor options of the application; the tooltip delay comes from the property ide.tooltip.delay (500 ms when unset). */
public final class EditorSettingsExternalizable {
  private static final EditorSettingsExternalizable INSTANCE = new EditorSettingsExternalizable();

  public static EditorSettingsExternalizable getInstance() {
    return INSTANCE;
  }

  public long getTooltipsDelay() {
    return Long.getLong("ide.tooltip.delay", 500);
  }
}
