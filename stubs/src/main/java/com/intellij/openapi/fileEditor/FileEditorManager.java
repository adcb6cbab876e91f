// Stand-in for the host platform.
package com.intellij.openapi.fileEditor;

import com.intellij.host.HostEventMulticaster;
import com.intellij.host.HostTextEditor;
import com.intellij.openapi.components.Service;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.EditorFactory;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Disposer;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.ui.EditorNotifications;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The project's open editors, one per file: the editor of the first registered provider that accepts the file and doesn't keep the
 * default editor beside it (policy other than NONE), else a text editor; the last one opened is the selected one.
 */
@Service(Service.Level.PROJECT)
public class FileEditorManager {
  private final Project project;
  private final Map<VirtualFile, FileEditor> editors = new LinkedHashMap<>();
  private VirtualFile selected;

  public FileEditorManager(Project project) {
    this.project = project;
  }

  public static FileEditorManager getInstance(Project project) {
    return project.getService(FileEditorManager.class);
  }

  /** Opens the file as {@link #openFile(VirtualFile, boolean)} does (an open editor of it is always looked for). */
  public FileEditor[] openFile(VirtualFile file, boolean focusEditor, boolean searchForOpen) {
    return openFile(file, focusEditor);
  }

  /** Opens the file (or selects its open editor), shows its banners and, when asked, gives it the focus. */
  /** Opens the file with focus; its editors. */
  public java.util.List<FileEditor> openFile(VirtualFile file) {
    return java.util.List.of(openFile(file, true));
  }

  public FileEditor[] openFile(VirtualFile file, boolean focusEditor) {
    FileEditor editor;
    boolean created = false;
    synchronized (this) {
      editor = editors.get(file);
      if (editor == null) {
        editor = createEditor(file);
        editors.put(file, editor);
        Disposer.register(project, editor);
        created = true;
      }
      selected = file;
    }
    if (created) EditorNotifications.getInstance(project).updateNotifications(file);
    project.getMessageBus().syncPublisher(FileEditorManagerListener.FILE_EDITOR_MANAGER).fileOpened(this, file);
    if (focusEditor && editor instanceof HostTextEditor t) ((HostEventMulticaster)EditorFactory.getInstance().getEventMulticaster()).fireFocusGained(t.getEditor());
    return new FileEditor[]{editor};
  }

  /** The editor of the first provider that takes the file in place of the default one (its state of the history set), else a text editor. */
  private FileEditor createEditor(VirtualFile file) {
    for (FileEditorProvider provider : FileEditorProvider.EP_FILE_EDITOR_PROVIDER.getExtensionList()) {
      if (provider.getPolicy() == FileEditorPolicy.NONE || !provider.accept(project, file)) continue;
      FileEditor editor = provider.createEditor(project, file);
      FileEditorState state = com.intellij.openapi.fileEditor.impl.EditorHistoryManager.getInstance(project).getState(file, provider);
      if (state != null) editor.setState(state);
      return editor;
    }
    return new HostTextEditor(project, file);
  }

  public synchronized VirtualFile[] getSelectedFiles() {
    return selected == null ? VirtualFile.EMPTY_ARRAY : new VirtualFile[]{selected};
  }

  public synchronized VirtualFile[] getOpenFiles() {
    return editors.keySet().toArray(VirtualFile.EMPTY_ARRAY);
  }

  public synchronized FileEditor getSelectedEditor() {
    return selected == null ? null : editors.get(selected);
  }

  /** The editor the file is shown in (its only one here), or null when it isn't open. */
  public synchronized FileEditor getSelectedEditor(VirtualFile file) {
    return editors.get(file);
  }

  public synchronized Editor getSelectedTextEditor() {
    return selected != null && editors.get(selected) instanceof HostTextEditor t ? t.getEditor() : null;
  }

  public synchronized List<FileEditor> getAllEditorList(VirtualFile file) {
    FileEditor editor = editors.get(file);
    return editor == null ? List.of() : new ArrayList<>(List.of(editor));
  }

  public synchronized boolean isFileOpen(VirtualFile file) {
    return editors.containsKey(file);
  }

  public FileEditor[] getEditors(VirtualFile file) {
    return getAllEditorList(file).toArray(new FileEditor[0]);
  }

  public FileEditor[] getAllEditors(VirtualFile file) {
    return getEditors(file);
  }

  public synchronized FileEditor[] getAllEditors() {
    return editors.values().toArray(new FileEditor[0]);
  }

  /** The editor that has the focus (this host: the first selected one), or null. */
  public FileEditor getFocusedEditor() {
    FileEditor[] selected = getSelectedEditors();
    return selected.length == 0 ? null : selected[0];
  }

  public synchronized FileEditor[] getSelectedEditors() {
    FileEditor e = getSelectedEditor();
    return e == null ? new FileEditor[0] : new FileEditor[]{e};
  }

  /** Closes the file's editor (the selection moves to the last other open file). */
  public void closeFile(VirtualFile file) {
    FileEditor editor;
    synchronized (this) {
      editor = editors.remove(file);
      if (editor == null) return;
      if (file.equals(selected)) {
        VirtualFile last = null;
        for (VirtualFile f : editors.keySet()) last = f;
        selected = last;
      }
    }
    Disposer.dispose(editor);
    project.getMessageBus().syncPublisher(FileEditorManagerListener.FILE_EDITOR_MANAGER).fileClosed(this, file);
  }

  /** Opens the descriptor's file with the caret at its offset. */
  public List<FileEditor> openEditor(OpenFileDescriptor descriptor, boolean focusEditor) {
    descriptor.navigate(focusEditor);
    return getAllEditorList(descriptor.getFile());
  }

  public Editor openTextEditor(OpenFileDescriptor descriptor, boolean focusEditor) {
    descriptor.navigate(focusEditor);
    FileEditor editor;
    synchronized (this) {
      editor = editors.get(descriptor.getFile());
    }
    return editor instanceof HostTextEditor t ? t.getEditor() : null;
  }

  /** A component above the editor's text (a banner). */
  public void addTopComponent(FileEditor editor, javax.swing.JComponent component) {
    if (editor instanceof HostTextEditor t) t.setBanner(component, component);
  }

  public void removeTopComponent(FileEditor editor, javax.swing.JComponent component) {
    if (editor instanceof HostTextEditor t) t.setBanner(component, null);
  }

  /** A component below the editor's text (shown with the banners here). */
  public void addBottomComponent(FileEditor editor, javax.swing.JComponent component) {
    addTopComponent(editor, component);
  }

  public void removeBottomComponent(FileEditor editor, javax.swing.JComponent component) {
    removeTopComponent(editor, component);
  }

  /** Shows the file's name and icon again in its tabs (the stand-in has no tabs to update). */
  public void updateFilePresentation(VirtualFile file) {
  }

  public Project getProject() {
    return project;
  }
}
