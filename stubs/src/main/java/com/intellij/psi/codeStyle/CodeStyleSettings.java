// Stand-in for the host platform.
package com.intellij.psi.codeStyle;

import com.intellij.openapi.editor.Document;
import com.intellij.openapi.project.Project;

/** Code style; the indent comes from the property ide.indent.size (4 when unset). */
public class CodeStyleSettings {
  public static class IndentOptions {
    public int INDENT_SIZE = Integer.getInteger("ide.indent.size", 4);
  }

  private final IndentOptions indentOptions = new IndentOptions();

  public IndentOptions getIndentOptionsByDocument(Project project, Document document) {
    return indentOptions;
  }
}
