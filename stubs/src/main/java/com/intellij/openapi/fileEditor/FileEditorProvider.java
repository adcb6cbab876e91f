// Stand-in for the host platform: makes the editors of the files it accepts (registered as fileEditorProvider).
package com.intellij.openapi.fileEditor;

import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import org.jdom.Element;

public interface FileEditorProvider {
  ExtensionPointName<FileEditorProvider> EP_FILE_EDITOR_PROVIDER = ExtensionPointName.create("com.intellij.fileEditorProvider");

  boolean accept(Project project, VirtualFile file);

  /** Whether accept reads the project's model (is called in a read action). */
  default boolean acceptRequiresReadAction() {
    return true;
  }

  FileEditor createEditor(Project project, VirtualFile file);

  default void disposeEditor(FileEditor editor) {
    com.intellij.openapi.util.Disposer.dispose(editor);
  }

  default FileEditorState readState(Element sourceElement, Project project, VirtualFile file) {
    return FileEditorState.INSTANCE;
  }

  default void writeState(FileEditorState state, Project project, Element targetElement) {}

  String getEditorTypeId();

  FileEditorPolicy getPolicy();
}
