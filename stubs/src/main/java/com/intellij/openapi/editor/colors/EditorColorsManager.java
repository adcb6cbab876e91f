// Stand-in for the host platform: the global colour scheme.
package com.intellij.openapi.editor.colors;

import com.intellij.util.messages.Topic;

public class EditorColorsManager {
  public static final Topic<EditorColorsListener> TOPIC = EditorColorsListener.TOPIC;
  private static final EditorColorsManager INSTANCE = new EditorColorsManager();

  public static EditorColorsManager getInstance() {
    return INSTANCE;
  }

  public EditorColorsScheme getGlobalScheme() {
    return EditorColorsScheme.getDefault();
  }

  public EditorColorsScheme getSchemeForCurrentUITheme() {
    return getGlobalScheme();
  }

  public boolean isDarkEditor() {
    return false;
  }
}
