package com.intellij.database.actions;

import com.intellij.database.DatabaseBundle;
import com.intellij.database.console.JdbcConsole;
import com.intellij.database.console.JdbcConsoleProviderCore;
import com.intellij.database.dataSource.DataSourceStorageScope;
import com.intellij.database.editor.DatabaseEditorHelper;
import com.intellij.database.editor.DatabaseTableFileEditor;
import com.intellij.database.explorer.DatabaseExplorerFlags;
import com.intellij.database.psi.DbElement;
import com.intellij.database.util.DbImplUtil;
import com.intellij.database.vfs.DbVFSUtils;
import com.intellij.database.view.DataSourceNode;
import com.intellij.database.view.DatabaseColorManager;
import com.intellij.database.view.DatabaseContextFun;
import com.intellij.database.view.DatabaseView;
import com.intellij.database.view.ui.AssignColorDialog;
import com.intellij.ide.projectView.ProjectView;
import com.intellij.openapi.actionSystem.ActionUpdateThread;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.editor.ex.EditorEx;
import com.intellij.openapi.editor.ex.util.EditorUtil;
import com.intellij.openapi.editor.impl.EditorHeaderComponent;
import com.intellij.openapi.fileEditor.FileEditor;
import com.intellij.openapi.fileEditor.ex.FileEditorManagerEx;
import com.intellij.openapi.project.DumbAwareAction;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.Messages;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.ui.UIBundle;
import com.intellij.ui.content.Content;
import com.intellij.ui.treeStructure.ProjectViewUpdateCause;
import com.intellij.util.containers.JBIterable;
import com.intellij.util.ui.UIUtil;

import java.util.List;

import javax.swing.JComponent;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Context-menu action that opens a colour dialog for the selected database elements and, on OK,
 * broadcasts a colour change so editors, consoles and the project view repaint.
 */
public class AssignColorAction extends DumbAwareAction {

  /**
   * Listener for the colour-change topic; each change repaints open editors, console tabs and the
   * project view in that order.
   */
  public static final class UpdateProjectColors implements DatabaseColorManager.ColorChangeListener {

    Project myProject;

    public UpdateProjectColors(Project project) {
      myProject = project;
    }

    @Override
    public void onChanged() {
      updateOpenFileEditors(myProject);
      updateDatabaseToolwindow(myProject);
      ProjectView.getInstance(myProject).refresh(ProjectViewUpdateCause.ACTION);
    }
  }

  @Override
  public @NotNull ActionUpdateThread getActionUpdateThread() {
    // update() runs on a background thread, so it must only read data context values and never
    // touch Swing components.
    return ActionUpdateThread.BGT;
  }

  @Override
  public void update(@NotNull AnActionEvent e) {
      // When the new settings UI handles all objects, this action is hidden entirely so the two
      // colour UIs never coexist.
      if (DatabaseExplorerFlags.useNewSettingsUiForAllObjects()) {
          e.getPresentation().setEnabledAndVisible(false);
          return;
      }
      DatabaseView systemView = e.getData(DatabaseView.DATABASE_VIEW_KEY);
    DataContext dataContext = e.getDataContext();
    // Visible only inside the database view and only when at least one DB element is selected,
    // directly or through a group's parents.
    e.getPresentation().setEnabledAndVisible(
      systemView != null && !DatabaseContextFun.getSelectedDbElementsWithParentsForGroups(dataContext).isEmpty());
  }

  @Override
  public void actionPerformed(@NotNull AnActionEvent e) {
    DatabaseView systemView = e.getData(DatabaseView.DATABASE_VIEW_KEY);
    if (systemView == null) return;
    DataContext dataContext = e.getDataContext();
    // Colours are stored per data source, so a selection spanning several data sources is rejected
    // with an error dialog.
    DataSourceNode dsn = DatabaseContextFun.getSelectionRelatedSingleDataSource(dataContext);

    if (dsn == null) {
      Messages.showErrorDialog(DatabaseBundle.message("dialog.message.selected.elements.are.not.from.single.data.source"),
                               UIBundle.message("error.dialog.title"));
      return;
    }

    JBIterable<DbElement> selected = DatabaseContextFun.getSelectedDbElementsWithParentsForGroups(dataContext);
    Project project = systemView.getProject();
    // Project-scoped storage tells the dialog the colours will be saved in shared project
    // settings.
    boolean sharedModuleStorage = dsn.dataSource.getStorageScope() == DataSourceStorageScope.DSSS_PROJECT;
    AssignColorDialog dialog = new AssignColorDialog(project, selected.toSet(), false, sharedModuleStorage);

    if (dialog.showAndGet()) {
      // Publishing on the application bus reaches every project's UpdateProjectColors listener,
      // not just the current project.
      ApplicationManager.getApplication().getMessageBus().syncPublisher(DatabaseColorManager.COLOR_CHANGE_TOPIC).onChanged();
    }
  }

  /**
   * Refreshes tab titles and icons for every open file, then rebuilds headers only for consoles
   * and database files, because only their headers carry colours.
   */
  public static void updateOpenFileEditors(@NotNull Project project) {
    FileEditorManagerEx fileEditorManager = FileEditorManagerEx.getInstanceEx(project);
    VirtualFile[] openFiles = fileEditorManager.getOpenFiles();
    for (VirtualFile openFile : openFiles) {
      // Called for every open file, even non-database ones, since tab colouring may depend on the
      // assigned colour.
      fileEditorManager.updateFilePresentation(openFile);
      if (DbVFSUtils.isConsoleFile(openFile) ||
          DbImplUtil.isDatabaseVirtualFile(openFile) ||
          JdbcConsoleProviderCore.getValidConsole(project, openFile) != null) {
        updateFileEditors(fileEditorManager, openFile);
      }
    }
  }

  /**
   * Table editors expose their header directly; other editors use the text editor's permanent
   * header, or the whole editor component when no EditorEx is present.
   */
  public static void updateFileEditors(@NotNull FileEditorManagerEx fileEditorManager, @NotNull VirtualFile file) {
    Project project = fileEditorManager.getProject();
    FileEditor[] allEditors = fileEditorManager.getEditors(file);
    for (FileEditor fileEditor : allEditors) {
      if (fileEditor instanceof DatabaseTableFileEditor) {
        DatabaseEditorHelper.configureEditorHeader(project, file, ((DatabaseTableFileEditor)fileEditor).getHeaderComponent());
      } else {
        EditorEx editor = EditorUtil.getEditorEx(fileEditor);
        JComponent component = editor != null ? editor.getPermanentHeaderComponent() : fileEditor.getComponent();
        updateColors(project, file, component);
      }
    }
  }

  /**
   * Console result tabs live outside the file editors, so their headers are refreshed separately
   * through each active console's contents.
   */
  public static void updateDatabaseToolwindow(@NotNull Project project) {
    for (JdbcConsole console : JdbcConsole.getActiveConsoles(project)) {
      List<Content> contents = console.getContents();
      for (Content content : contents) {
        updateColors(project, console.getVirtualFile(), content.getComponent());
      }
    }
  }

  /**
   * Walks the whole component tree below root, so every nested EditorHeaderComponent is
   * recoloured; a null root gives no headers.
   */
  private static void updateColors(@NotNull Project project, @NotNull VirtualFile file, @Nullable JComponent root) {
    JBIterable<EditorHeaderComponent> headers = UIUtil.uiTraverser(root).filter(EditorHeaderComponent.class);
    for (EditorHeaderComponent header : headers) {
      DatabaseEditorHelper.configureEditorHeader(project, file, header);
    }
  }
}
