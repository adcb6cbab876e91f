// Stand-in for the host platform.
package com.intellij.openapi.editor;

import com.intellij.host.HostEditor;
import com.intellij.host.HostEventMulticaster;
import com.intellij.openapi.editor.event.EditorEventMulticaster;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Disposer;
import com.intellij.openapi.vfs.VirtualFile;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Creates and releases editors and holds the listeners of all documents. */
public class EditorFactory {
  private static final EditorFactory INSTANCE = new EditorFactory();
  private final HostEventMulticaster multicaster = new HostEventMulticaster();
  private final List<Editor> editors = new CopyOnWriteArrayList<>();

  public static EditorFactory getInstance() {
    return INSTANCE;
  }

  public EditorEventMulticaster getEventMulticaster() {
    return multicaster;
  }

  public Editor createEditor(Document document, Project project, VirtualFile file, boolean isViewer, EditorKind kind) {
    Editor editor = new HostEditor(document, project, file, isViewer, kind);
    editors.add(editor);
    for (com.intellij.openapi.editor.event.EditorFactoryListener l : factoryListeners) {
      l.editorCreated(new com.intellij.openapi.editor.event.EditorFactoryEvent(this, editor));
    }
    return editor;
  }

  public Editor createEditor(Document document, Project project) {
    return createEditor(document, project, null, false, EditorKind.UNTYPED);
  }

  public Editor createViewer(Document document, Project project) {
    return createEditor(document, project, null, true, EditorKind.UNTYPED);
  }

  public Editor createViewer(Document document) {
    return createViewer(document, null);
  }

  public Document createDocument(CharSequence text) {
    return new com.intellij.host.HostDocument(text);
  }

  public List<Editor> getEditorList() {
    return List.copyOf(editors);
  }

  private final List<com.intellij.openapi.editor.event.EditorFactoryListener> factoryListeners = new CopyOnWriteArrayList<>();

  /** Tells the listener of every editor made or released from now until the disposable is disposed. */
  public void addEditorFactoryListener(com.intellij.openapi.editor.event.EditorFactoryListener listener, com.intellij.openapi.Disposable parentDisposable) {
    factoryListeners.add(listener);
    Disposer.register(parentDisposable, () -> factoryListeners.remove(listener));
  }

  public Editor[] getAllEditors() {
    return editors.toArray(Editor[]::new);
  }

  public void releaseEditor(Editor editor) {
    if (editors.remove(editor)) {
      for (com.intellij.openapi.editor.event.EditorFactoryListener l : factoryListeners) {
        l.editorReleased(new com.intellij.openapi.editor.event.EditorFactoryEvent(this, editor));
      }
      Disposer.dispose((HostEditor)editor);
    }
  }

  /** The editors of the document (of the project, when one is given). */
  public java.util.stream.Stream<Editor> editors(Document document, Project project) {
    return editors.stream().filter(e -> e.getDocument() == document && (project == null || project.equals(e.getProject())));
  }

  public java.util.stream.Stream<Editor> editors(Document document) {
    return editors(document, null);
  }

  public Editor[] getEditors(Document document) {
    return editors(document).toArray(Editor[]::new);
  }
}
