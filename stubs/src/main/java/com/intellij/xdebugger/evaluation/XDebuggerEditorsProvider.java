// Stand-in for the host platform: the editors of the expressions typed for a debugger backend.
package com.intellij.xdebugger.evaluation;

import com.intellij.openapi.editor.Document;
import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.project.Project;
import com.intellij.xdebugger.XExpression;
import com.intellij.xdebugger.XSourcePosition;

/** The file type of the backend's expressions and the document an expression is edited in. */
public abstract class XDebuggerEditorsProvider {
  public abstract FileType getFileType();

  public abstract Document createDocument(Project project, XExpression expression, XSourcePosition sourcePosition, EvaluationMode mode);
}
