// Stand-in for the host platform: the file editor manager with the host's extras.
package com.intellij.openapi.fileEditor.ex;

import com.intellij.openapi.fileEditor.FileEditor;
import com.intellij.openapi.fileEditor.FileEditorManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;

public abstract class FileEditorManagerEx extends FileEditorManager {
  protected FileEditorManagerEx(Project project) {
    super(project);
  }

  /** The project's file editor manager, seen as the Ex kind. */
  public static FileEditorManagerEx getInstanceEx(Project project) {
    return new FileEditorManagerEx(project) {
      private final FileEditorManager myDelegate = FileEditorManager.getInstance(project);

      @Override
      public FileEditor[] openFile(VirtualFile file, boolean focusEditor) {
        return myDelegate.openFile(file, focusEditor);
      }

      @Override
      public VirtualFile[] getOpenFiles() {
        return myDelegate.getOpenFiles();
      }

      @Override
      public VirtualFile[] getSelectedFiles() {
        return myDelegate.getSelectedFiles();
      }

      @Override
      public FileEditor getSelectedEditor() {
        return myDelegate.getSelectedEditor();
      }

      @Override
      public java.util.List<FileEditor> getAllEditorList(VirtualFile file) {
        return myDelegate.getAllEditorList(file);
      }

      @Override
      public boolean isFileOpen(VirtualFile file) {
        return myDelegate.isFileOpen(file);
      }

      @Override
      public FileEditor[] getAllEditors() {
        return myDelegate.getAllEditors();
      }

      @Override
      public void closeFile(VirtualFile file) {
        myDelegate.closeFile(file);
      }

      @Override
      public java.util.List<FileEditor> openEditor(com.intellij.openapi.fileEditor.OpenFileDescriptor descriptor, boolean focusEditor) {
        return myDelegate.openEditor(descriptor, focusEditor);
      }

      @Override
      public com.intellij.openapi.editor.Editor openTextEditor(com.intellij.openapi.fileEditor.OpenFileDescriptor descriptor, boolean focusEditor) {
        return myDelegate.openTextEditor(descriptor, focusEditor);
      }

      @Override
      public void addTopComponent(FileEditor editor, javax.swing.JComponent component) {
        myDelegate.addTopComponent(editor, component);
      }

      @Override
      public void removeTopComponent(FileEditor editor, javax.swing.JComponent component) {
        myDelegate.removeTopComponent(editor, component);
      }
    };
  }

  /** Shows the file's name and icon again in its tabs (the stand-in has no tabs to update). */
  public void updateFilePresentation(VirtualFile file) {}

  public void updateFileColor(VirtualFile file) {}

  /** The editor window with the selected file, or null when no file is open. */
  public com.intellij.openapi.fileEditor.impl.EditorWindow getCurrentWindow() {
    return getSelectedEditor() == null ? null : new com.intellij.openapi.fileEditor.impl.EditorWindow(this);
  }

  /** Makes the window the current one, where files open next (the one editor area here: nothing to switch). */
  public void setCurrentWindow(com.intellij.openapi.fileEditor.impl.EditorWindow window) {}

  /** The editors' splitters: the composites (file and its editors) of open files. */
  public com.intellij.openapi.fileEditor.impl.EditorsSplitters getSplitters() {
    return new com.intellij.openapi.fileEditor.impl.EditorsSplitters(this);
  }
}
