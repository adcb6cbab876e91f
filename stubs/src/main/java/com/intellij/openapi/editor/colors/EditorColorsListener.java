// Stand-in for the host platform: hears the global colour scheme change.
package com.intellij.openapi.editor.colors;

import com.intellij.util.messages.Topic;

public interface EditorColorsListener {
  Topic<EditorColorsListener> TOPIC = new Topic<>("EditorColorsListener", EditorColorsListener.class);

  void globalSchemeChange(EditorColorsScheme scheme);
}
