// Stand-in for the host platform.
package com.intellij.openapi.editor.highlighter;

import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.project.Project;

/** Makes the highlighter of a file type. */
public class EditorHighlighterFactory {
  private static final EditorHighlighterFactory INSTANCE = new EditorHighlighterFactory();

  /** A highlighter that knows the file type it colors. */
  public record FileTypeHighlighter(FileType fileType) implements EditorHighlighter {}

  public static EditorHighlighterFactory getInstance() {
    return INSTANCE;
  }

  public EditorHighlighter createEditorHighlighter(Project project, FileType fileType) {
    return new FileTypeHighlighter(fileType);
  }
}
