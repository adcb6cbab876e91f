// Stand-in for the host platform.
package com.intellij.openapi.actionSystem.ex;

import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.util.messages.Topic;

/** Hears actions and editor typing (registered as an applicationListener or subscribed to TOPIC). */
public interface AnActionListener {
  Topic<AnActionListener> TOPIC = new Topic<>("action listener", AnActionListener.class);

  /** A character is about to be typed into an editor; the context holds the editor, its file and project. */
  default void beforeEditorTyping(char c, DataContext dataContext) {}
}
