// Stand-in for the host platform.
package com.intellij.codeInsight.template;

/** Where a template is being expanded. */
public interface ExpressionContext {
  com.intellij.openapi.editor.Editor getEditor();

  com.intellij.openapi.project.Project getProject();
}
