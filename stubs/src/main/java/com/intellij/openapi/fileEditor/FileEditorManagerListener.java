// Stand-in for the host platform.
package com.intellij.openapi.fileEditor;

import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.util.messages.Topic;

/** Hears files being opened in editors of the project. */
public interface FileEditorManagerListener {
  @Topic.ProjectLevel
  Topic<FileEditorManagerListener> FILE_EDITOR_MANAGER = new Topic<>("file editor manager", FileEditorManagerListener.class);

  /** The file was opened and its editor became the selected one. */
  default void fileOpened(FileEditorManager source, VirtualFile file) {}

  /** Another editor of the project became the selected one. */
  default void selectionChanged(FileEditorManagerEvent event) {}

  /** The file's editor was closed. */
  default void fileClosed(FileEditorManager source, VirtualFile file) {}
}
