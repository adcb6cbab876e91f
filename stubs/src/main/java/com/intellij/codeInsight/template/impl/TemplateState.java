// Stand-in for the host platform.
package com.intellij.codeInsight.template.impl;

import com.intellij.codeInsight.template.TemplateEditingListener;
import com.intellij.openapi.editor.Editor;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** A live template being filled in an editor. */
public class TemplateState {
  private final Editor editor;
  private final List<TemplateEditingListener> listeners = new CopyOnWriteArrayList<>();

  public TemplateState(Editor editor) {
    this.editor = editor;
  }

  public Editor getEditor() {
    return editor;
  }

  public void addTemplateStateListener(TemplateEditingListener listener) {
    listeners.add(listener);
  }

  public List<TemplateEditingListener> getListeners() {
    return listeners;
  }
}
