// Stand-in for the host platform.
package com.intellij.codeInsight.template.impl;

import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.util.Key;

public final class TemplateManagerUtilBase {
  /** Where an editor keeps the live template being filled in it. */
  public static final Key<TemplateState> TEMPLATE_STATE_KEY = Key.create("TEMPLATE_STATE_KEY");

  private TemplateManagerUtilBase() {}

  public static TemplateState getTemplateState(Editor editor) {
    return editor.getUserData(TEMPLATE_STATE_KEY);
  }
}
