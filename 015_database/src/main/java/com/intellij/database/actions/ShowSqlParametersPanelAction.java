/*
 * Action that opens the SQL parameters panel for the JDBC console bound to the current editor.
 * update shows it when a console, project, file and editor are present and isSqlAtPlace accepts
 * them, and enables it only when console info can also be resolved. actionPerformed saves all
 * documents, then gets or builds a ParametersHolder cached on the console under HOLDER_KEY and
 * toggles its content. Parameter values live in a PStorage kept as console user data, created
 * lazily by getStorage and carried to another console by migrate.
 */
package com.intellij.database.actions;

import com.intellij.database.console.DialogVisibilityController;
import com.intellij.database.console.JdbcConsole;
import com.intellij.database.console.JdbcConsoleProvider;
import com.intellij.database.run.ParametersHolder;
import com.intellij.database.script.ScriptModel;
import com.intellij.database.settings.DatabaseSettings;
import com.intellij.database.util.DbeTierUtil;
import com.intellij.openapi.Disposable;
import com.intellij.openapi.actionSystem.ActionUpdateThread;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.CommonDataKeys;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.fileEditor.FileDocumentManager;
import com.intellij.openapi.project.DumbAwareAction;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Disposer;
import com.intellij.openapi.util.Key;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiFile;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ShowSqlParametersPanelAction extends DumbAwareAction {
  /**
   * Per-console parameter storage, shared by getStorage, migrate and each holder built here.
   */
  private static final Key<ScriptModel.PStorage> PARAM_STORAGE_KEY = Key.create("sql.parameters");
  /**
   * Per-console cached holder, cleared when the holder's parent disposable is disposed.
   */
  private static final Key<ParametersHolder> HOLDER_KEY = Key.create("sql.parameters.holder");

  @Override
  public @NotNull ActionUpdateThread getActionUpdateThread() {
    return ActionUpdateThread.BGT;
  }

  @Override
  public void update(@NotNull AnActionEvent e) {
    ActionDataContext context = getActionDataContext(e);
    boolean visible = context != null;
    // Visibility depends only on the editor context, while enabling also needs console info, so
    // the action can appear disabled but visible.
    e.getPresentation().setVisible(visible);
    boolean enabled = visible && getActionData(e, context) != null;
    e.getPresentation().setEnabled(enabled);
    DbeTierUtil.hideInFreeTier(e);
  }

  @Override
  public void actionPerformed(@NotNull AnActionEvent e) {
    // Runs before the holder lookup, so the save happens even when no holder can be obtained.
    FileDocumentManager.getInstance().saveAllDocuments();
    ParametersHolder holder = getParametersHolder(e);
    if (holder != null) holder.toggleParamContent(true);
  }

  /**
   * Returns the console's existing storage, or creates one and stores it, so repeated calls on the
   * same console return the same object.
   */
  public static @NotNull ScriptModel.PStorage getStorage(final @NotNull JdbcConsole console) {
    final ScriptModel.PStorage oldStorage = console.getUserData(PARAM_STORAGE_KEY);
    if (oldStorage != null) return oldStorage;
    final ScriptModel.PStorage newStorage = ScriptModel.PStorage.newStorage();
    console.putUserData(PARAM_STORAGE_KEY, newStorage);
    return newStorage;
  }

  /**
   * Copies the storage reference from one console to another; a null source, or a source without
   * storage, leaves the target unchanged.
   */
  public static void migrate(@Nullable JdbcConsole from, @NotNull JdbcConsole to) {
    final ScriptModel.PStorage oldStorage = from == null ? null : from.getUserData(PARAM_STORAGE_KEY);
    if (oldStorage != null) {
      to.putUserData(PARAM_STORAGE_KEY, oldStorage);
    }
  }

  private static @Nullable ParametersHolder getParametersHolder(@NotNull AnActionEvent e) {
    ActionData data = getActionData(e);
    final Project project = e.getProject();
    return data != null && project != null ? getParametersHolder(project, data) : null;
  }

  /**
   * Returns the cached holder when present. Otherwise it builds one whose lifetime hangs on a
   * disposable registered under the console, so disposing the console disposes the holder and
   * clears the cache entry.
   */
  static @NotNull ParametersHolder getParametersHolder(@NotNull Project project, @NotNull ActionData data) {
    ParametersHolder holder = HOLDER_KEY.get(data.console);
    if (holder != null) return holder;
    // disposing drops the cached holder from the console
    Disposable parent = () -> HOLDER_KEY.set(data.console, null);
    Disposer.register(data.console, parent);
    final DialogVisibilityController controller = new DialogVisibilityController(parent);
    final ScriptModel.PStorage storage = getStorage(data.console);
    final ParametersHolder.Helper helper = new MyHelper(data.virtualFile, data.editor);
    holder = new ParametersHolder(project, storage, data.info.model, helper, controller);
    // Registered under parent, so the holder is disposed together with it.
    Disposer.register(parent, holder);
    HOLDER_KEY.set(data.console, holder);
    // Attached only when the holder is first created; later calls return the cached holder without
    // attaching again.
    holder.attachToEditor();
    return holder;
  }

  static @Nullable ActionData getActionData(@NotNull AnActionEvent e) {
    final ActionDataContext context = getActionDataContext(e);
    return context == null ? null : getActionData(e, context);
  }

  private static @Nullable ActionData getActionData(@NotNull AnActionEvent e, @NotNull ActionDataContext context) {
    // Resolves console info with the default execution option from the settings; a null result
    // leaves the action disabled.
    final JdbcConsoleProvider.Info info = QueryActionBase.getInfoClassic(e, DatabaseSettings.getDefaultExecOption(), null);
    return info == null ? null : new ActionData(context, info);
  }

  private static ActionDataContext getActionDataContext(@NotNull AnActionEvent e) {
    final Project project = e.getProject();
    final Editor editor = e.getData(CommonDataKeys.EDITOR);
    final PsiFile psiFile = e.getData(CommonDataKeys.PSI_FILE);
    final VirtualFile virtualFile = e.getData(CommonDataKeys.VIRTUAL_FILE);
    JdbcConsole console = JdbcConsole.findConsole(e);
    // Any missing piece, or isSqlAtPlace rejecting the file and editor, hides the action.
    if (console == null ||
        project == null ||
        virtualFile == null ||
        editor == null ||
        !JdbcConsoleProvider.isSqlAtPlace(psiFile, editor)) return null;
    return new ActionDataContext(editor, virtualFile, console);
  }

  /**
   * Editor context plus the resolved console info, as needed to build a holder.
   */
  static class ActionData {
    final Editor editor;
    final VirtualFile virtualFile;
    final JdbcConsole console;
    final JdbcConsoleProvider.Info info;

    ActionData(@NotNull ActionDataContext context, @NotNull JdbcConsoleProvider.Info info) {
      editor = context.editor;
      virtualFile = context.virtualFile;
      console = context.console;
      this.info = info;
    }
  }

  /**
   * Editor, file and console found in the event before console info is resolved.
   */
  private static class ActionDataContext {
    final Editor editor;
    final VirtualFile virtualFile;
    final JdbcConsole console;

    ActionDataContext(@NotNull Editor editor, @NotNull VirtualFile virtualFile, @NotNull JdbcConsole console) {
      this.editor = editor;
      this.virtualFile = virtualFile;
      this.console = console;
    }
  }

  private static class MyHelper implements ParametersHolder.Helper {
    private final VirtualFile myVirtualFile;
    private final Editor myEditor;

    MyHelper(@NotNull VirtualFile file, @NotNull Editor editor) {
      myVirtualFile = file;
      myEditor = editor;
    }

    @Override
    public @NotNull Document getDocument() {
      return myEditor.getDocument();
    }

    @Override
    public @NotNull Editor getEditor() {
      return myEditor;
    }

    @Override
    public @NotNull VirtualFile getVirtualFile() {
      return myVirtualFile;
    }

    @Override
    public boolean shouldOpenFileOnEditParameters() {
      // Tells the holder to open the file when parameters are edited.
      return true;
    }
  }
}
