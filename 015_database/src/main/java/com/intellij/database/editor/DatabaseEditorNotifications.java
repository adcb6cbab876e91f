/*
 * Shows and clears error panels at the bottom of editors for database virtual files.
 * showErrorInEditor first removes any old panel. Then, only when the file's editor is the one
 * currently selected, it builds a panel from the error summary and fixes, stores it on the editor
 * under a key, and adds it. Any document edit, caught by a listener registered per project, clears
 * the panels of that document's file, and so does the panel's close button.
 */
package com.intellij.database.editor;

import com.intellij.database.run.ConsoleDataRequestUi;
import com.intellij.database.run.ui.ErrorNotificationPanel;
import com.intellij.database.util.DbImplUtil;
import com.intellij.database.util.ErrorHandler;
import com.intellij.openapi.actionSystem.CommonDataKeys;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.actionSystem.impl.SimpleDataContext;
import com.intellij.openapi.editor.EditorFactory;
import com.intellij.openapi.editor.event.DocumentEvent;
import com.intellij.openapi.editor.event.DocumentListener;
import com.intellij.openapi.fileEditor.FileDocumentManager;
import com.intellij.openapi.fileEditor.FileEditor;
import com.intellij.openapi.fileEditor.FileEditorManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Key;
import com.intellij.openapi.vfs.VirtualFile;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class DatabaseEditorNotifications {
  /**
   * Lets the hide path find the panel that was attached to a given editor.
   */
  private static final Key<ErrorNotificationPanel> NOTIFICATION_KEY = Key.create("ErrorNotificationPanel");

  public static void registerListeners(@NotNull Project project) {
    EditorFactory factory = EditorFactory.getInstance();
    // The project's message bus acts as the parent disposable, so the listener is removed with the
    // project. The multicaster reports edits to every document, and files that fail the database
    // check are dropped inside hideErrorInEditor.
    factory.getEventMulticaster().addDocumentListener(new DocumentListener() {
      private final FileDocumentManager fdm = FileDocumentManager.getInstance();

      @Override
      public void documentChanged(final @NotNull DocumentEvent event) {
        // getFile can be null for a document with no file, and hideErrorInEditor accepts a
        // nullable file.
        hideErrorInEditor(project, fdm.getFile(event.getDocument()));
      }
    }, project.getMessageBus());
  }

  private static DataContext newDataContextForErrorFix(@NotNull Project project, @Nullable VirtualFile file) {
    // Fix actions receive the project and the file, which may be null, as their data context.
    return SimpleDataContext.builder().add(CommonDataKeys.PROJECT, project).add(CommonDataKeys.VIRTUAL_FILE, file).build();
  }

  public static boolean showErrorInEditor(@NotNull Project project, @NotNull ErrorHandler handler, final @Nullable VirtualFile file) {
    // This runs before any check, so an old panel is removed even when no new one is shown.
    hideErrorInEditor(project, file);
    if (!DbImplUtil.isDatabaseVirtualFile(file)) return false;

    final FileEditorManager editorManager = FileEditorManager.getInstance(project);
    FileEditor fileEditor = editorManager.getSelectedEditor(file);
    // Nothing is shown and false is returned when the file has no selected editor, or when that
    // editor is not the manager's overall selected editor, e.g. the file sits in a background tab.
    if (fileEditor == null || editorManager.getSelectedEditor() != fileEditor) return false;


    ErrorNotificationPanel.Builder builder = ErrorNotificationPanel.create(handler.getSummary(), null);
    ConsoleDataRequestUi.appendFixes(builder, newDataContextForErrorFix(project, file), handler.getFixes());
    // The close button clears only this editor's panel, not the panels of other editors on the
    // same file.
    builder.addCloseButton(() -> hideErrorInEditor(project, fileEditor));

    final ErrorNotificationPanel panel = builder.build();
    // The panel is stored before it is added, so any later hide can find it.
    NOTIFICATION_KEY.set(fileEditor, panel);
    editorManager.addBottomComponent(fileEditor, panel);
    return true;
  }

  private static void hideErrorInEditor(@NotNull Project project, @Nullable VirtualFile file) {
    if (!DbImplUtil.isDatabaseVirtualFile(file)) return;
    FileEditorManager manager = FileEditorManager.getInstance(project);
    FileEditor[] editors = manager.getEditors(file);
    // One file can be open in several editors, so each is checked.
    for (FileEditor editor : editors) hideErrorInEditor(project, editor);
  }

  private static void hideErrorInEditor(@NotNull Project project, @NotNull FileEditor fileEditor) {
    ErrorNotificationPanel notificationPanel = NOTIFICATION_KEY.get(fileEditor);
    // Editors that never showed an error hold no panel and are skipped.
    if (notificationPanel == null) return;
    FileEditorManager manager = FileEditorManager.getInstance(project);
    manager.removeBottomComponent(fileEditor, notificationPanel);
  }
}
