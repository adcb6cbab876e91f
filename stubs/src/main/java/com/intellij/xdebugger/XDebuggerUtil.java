// Stand-in for the host platform: the debugger UI's helpers.
package com.intellij.xdebugger;

import com.intellij.openapi.vfs.VirtualFile;

/** Makes source positions. */
public class XDebuggerUtil {
  private static final XDebuggerUtil INSTANCE = new XDebuggerUtil();

  public static XDebuggerUtil getInstance() {
    return INSTANCE;
  }

  /** Hands the processor the elements at the line's offsets of the document's file, each once, until it returns false. */
  public void iterateLine(com.intellij.openapi.project.Project project, com.intellij.openapi.editor.Document document, int line,
                          com.intellij.util.Processor<? super com.intellij.psi.PsiElement> processor) {
    VirtualFile file = com.intellij.openapi.fileEditor.FileDocumentManager.getInstance().getFile(document);
    com.intellij.psi.PsiFile psiFile = file == null ? null : com.intellij.psi.PsiManager.getInstance(project).findFile(file);
    if (psiFile == null) return;
    com.intellij.psi.PsiElement last = null;
    for (int offset = document.getLineStartOffset(line), end = document.getLineEndOffset(line); offset < end; offset++) {
      com.intellij.psi.PsiElement element = psiFile.findElementAt(offset);
      if (element == null || element.equals(last)) continue;
      last = element;
      if (!processor.process(element)) return;
    }
  }

  /** The position of a line and column (0-based) of a file; this host keeps the line. */
  public XSourcePosition createPosition(VirtualFile file, int line, int column) {
    return createPosition(file, line);
  }

  /** The position of a line (0-based) of a file, or null without a file. */
  public XSourcePosition createPosition(VirtualFile file, int line) {
    if (file == null) return null;
    return new XSourcePosition() {
      @Override
      public int getLine() {
        return line;
      }

      @Override
      public VirtualFile getFile() {
        return file;
      }

      @Override
      public String toString() {
        return file.getName() + ":" + (line + 1);
      }
    };
  }
}
