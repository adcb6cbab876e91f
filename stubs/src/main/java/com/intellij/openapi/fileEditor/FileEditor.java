// Stand-in for the host platform.
package com.intellij.openapi.fileEditor;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.util.UserDataHolder;
import com.intellij.openapi.vfs.VirtualFile;

import javax.swing.JComponent;

/** An editor of one file, as a tab of the editor area shows it. */
public interface FileEditor extends UserDataHolder, Disposable, com.intellij.openapi.project.PossiblyDumbAware {
  JComponent getComponent();

  VirtualFile getFile();

  String getName();

  default JComponent getPreferredFocusedComponent() {
    return getComponent();
  }

  default FileEditorState getState(FileEditorStateLevel level) {
    return FileEditorState.INSTANCE;
  }

  default void setState(FileEditorState state) {}

  default boolean isModified() {
    return false;
  }

  default boolean isValid() {
    return getFile() == null || getFile().isValid();
  }

  default void selectNotify() {}

  default void deselectNotify() {}

  default void addPropertyChangeListener(java.beans.PropertyChangeListener listener) {}

  default void removePropertyChangeListener(java.beans.PropertyChangeListener listener) {}

  default com.intellij.ide.structureView.StructureViewBuilder getStructureViewBuilder() {
    return null;
  }

  default Object getCurrentLocation() {
    return null;
  }
}
