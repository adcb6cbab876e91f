// Stand-in for the host platform: starts code completion in an editor (the stand-in has no completion popup).
package com.intellij.codeInsight.completion;

import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;

public class CodeCompletionHandlerBase {
  private final CompletionType myType;

  public CodeCompletionHandlerBase(CompletionType type) {
    myType = type;
  }

  public static CodeCompletionHandlerBase createHandler(CompletionType type) {
    return new CodeCompletionHandlerBase(type);
  }

  public CompletionType getType() {
    return myType;
  }

  public void invokeCompletion(Project project, Editor editor) {
  }
}
