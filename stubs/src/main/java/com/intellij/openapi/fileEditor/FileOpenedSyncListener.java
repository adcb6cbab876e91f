// Stand-in for the host platform.
package com.intellij.openapi.fileEditor;

import com.intellij.openapi.fileEditor.ex.FileEditorWithProvider;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.util.messages.Topic;

import java.util.List;

/** Hears a file opened, with the editors just made for it and their providers, before the open call returns. */
public interface FileOpenedSyncListener {
  @Topic.ProjectLevel
  Topic<FileOpenedSyncListener> TOPIC = new Topic<>("file opened sync", FileOpenedSyncListener.class);

  default void fileOpenedSync(FileEditorManager source, VirtualFile file, List<FileEditorWithProvider> editorsWithProviders) {}
}
