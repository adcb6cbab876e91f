/*
 * Lets the user assign colors to selected database elements and then refreshes every place that
 * shows those colors. The action opens a color dialog for the elements picked in the database
 * view. When the user confirms, it publishes a color-change event on the application message bus.
 * UpdateProjectColors handles that event for one project: it reconfigures editor headers of open
 * database and console files, then console tool window contents, then the project view. The static
 * helpers find the header components to recolor and pass each one to
 * DatabaseEditorHelper.configureEditorHeader.
 */
package com.intellij.database.actions;

import com.intellij.database.DatabaseBundle;
import com.intellij.database.console.JdbcConsole;
import com.intellij.database.console.JdbcConsoleProvider;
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

public class AssignColorAction extends DumbAwareAction {
  @Override
  public @NotNull ActionUpdateThread getActionUpdateThread() {
    // The update check runs on a background thread, so update only reads data context values and
    // does no Swing work.
    return ActionUpdateThread.BGT;
  }

  @Override
  public void update(@NotNull AnActionEvent e) {
    // When the new settings UI handles every object, this action is hidden whatever the selection.
    if (DatabaseExplorerFlags.useNewSettingsUiForAllObjects()) {
      e.getPresentation().setEnabledAndVisible(false);
      return;
    }
    DatabaseView view = e.getData(DatabaseView.DATABASE_VIEW_KEY);
    DataContext dataContext = e.getDataContext();
    // Enabled only in a database view whose selection, with parents standing in for selected
    // groups, yields at least one element.
    boolean enabled = view != null && !DatabaseContextFun.getSelectedDbElementsWithParentsForGroups(dataContext).isEmpty();
    e.getPresentation().setEnabledAndVisible(enabled);
  }

  @Override
  public void actionPerformed(@NotNull AnActionEvent e) {
    DatabaseView view = e.getData(DatabaseView.DATABASE_VIEW_KEY);
    if (view == null) return;
    DataContext dataContext = e.getDataContext();
    // Coloring needs one data source for the whole selection; a mixed selection gets an error
    // dialog and changes nothing.
    DataSourceNode dsn = DatabaseContextFun.getSelectionRelatedSingleDataSource(dataContext);
    if (dsn == null) {
      Messages.showErrorDialog(DatabaseBundle.message("dialog.message.selected.elements.are.not.from.single.data.source"),
                               UIBundle.message("error.dialog.title"));
      return;
    }
    JBIterable<DbElement> selectedElements = DatabaseContextFun.getSelectedDbElementsWithParentsForGroups(dataContext);
    Project project = view.getProject();
    // Only project-scoped data sources count here; any other storage scope passes false to the
    // dialog.
    boolean isProjectDs = dsn.dataSource.getStorageScope() == DataSourceStorageScope.DSSS_PROJECT;
    AssignColorDialog dialog = new AssignColorDialog(project, selectedElements.toSet(), false, isProjectDs);
    // Cancelling the dialog publishes nothing; on OK, syncPublisher calls every subscribed
    // listener on this thread before returning.
    if (dialog.showAndGet()) {
      ApplicationManager.getApplication()
          .getMessageBus()
          .syncPublisher(DatabaseColorManager.COLOR_CHANGE_TOPIC).onChanged();
    }
  }

  /**
   * Every open file gets its tab presentation refreshed, but headers are reconfigured only for
   * console files, database virtual files, or files that still have a valid JDBC console.
   */
  public static void updateOpenFileEditors(@NotNull Project project) {
    FileEditorManagerEx fileEditorManager = FileEditorManagerEx.getInstanceEx(project);
    for (VirtualFile file : fileEditorManager.getOpenFiles()) {
      fileEditorManager.updateFilePresentation(file);
      if (DbVFSUtils.isConsoleFile(file) ||
          DbImplUtil.isDatabaseVirtualFile(file) ||
          JdbcConsoleProvider.getValidConsole(project, file) != null) {
        updateFileEditors(fileEditorManager, file);
      }
    }
  }

  /**
   * A file can be open in several editors, for example in split views, so each one is handled.
   */
  public static void updateFileEditors(@NotNull FileEditorManagerEx fileEditorManager, @NotNull VirtualFile file) {
    final Project project = fileEditorManager.getProject();
    for (FileEditor fileEditor : fileEditorManager.getEditors(file)) {
      if (fileEditor instanceof DatabaseTableFileEditor tableFileEditor) {
        DatabaseEditorHelper.configureEditorHeader(project, file, tableFileEditor.getHeaderComponent());
      }
      else {
        // For a text editor only its permanent header area is searched; for any other editor the
        // whole editor component is searched for header components.
        EditorEx editorEx = EditorUtil.getEditorEx(fileEditor);
        JComponent component = editorEx != null ? editorEx.getPermanentHeaderComponent() : fileEditor.getComponent();
        updateColors(project, file, component);
      }
    }
  }

  public static void updateDatabaseToolwindow(@NotNull Project project) {
    for (JdbcConsole console : JdbcConsole.getActiveConsoles(project)) {
      List<Content> contents = console.getContents();
      for (Content content : contents) {
        updateColors(project, console.getVirtualFile(), content.getComponent());
      }
    }
  }

  /**
   * Walks the Swing tree under root and configures each EditorHeaderComponent it finds; a tree
   * with no headers is left unchanged.
   */
  private static void updateColors(@NotNull Project project, @NotNull VirtualFile file, @Nullable JComponent root) {
    for (EditorHeaderComponent component : UIUtil.uiTraverser(root).filter(EditorHeaderComponent.class)) {
      DatabaseEditorHelper.configureEditorHeader(project, file, component);
    }
  }

  /**
   * Listener bound to one project, so events from any project recolor only that project's editors,
   * consoles and view.
   */
  public static final class UpdateProjectColors implements DatabaseColorManager.ColorChangeListener {

    Project project;

    public UpdateProjectColors(Project project) { this.project = project; }

    @Override
    public void onChanged() {
      updateOpenFileEditors(project);
      updateDatabaseToolwindow(project);

      // Runs after the editor and console updates, so the tree nodes also pick up the new colors.
      ProjectView.getInstance(project).refresh(ProjectViewUpdateCause.ACTION);
    }
  }
}
