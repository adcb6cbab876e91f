/*
 * Lets the user pick the data source that a script file, or several selected files, runs against,
 * and shows the current data source as the toolbar button's text and icon. Both update and
 * actionPerformed first build a FileActionContext from the event. update then takes the data
 * source from the active session, or else from the file's stored mapping, to fill in the
 * presentation. actionPerformed passes attach or switch runners to the shared chooser, and their
 * consumer reattaches open consoles and stores the new mapping for each collected file.
 */
package com.intellij.database.run.actions;

import com.intellij.database.DatabaseBundle;
import com.intellij.database.console.DatabaseRunners;
import com.intellij.database.console.JdbcConsole;
import com.intellij.database.console.JdbcConsoleProvider;
import com.intellij.database.console.client.SessionClientHolder;
import com.intellij.database.console.session.DatabaseSession;
import com.intellij.database.console.session.DatabaseSessionManager;
import com.intellij.database.console.session.SessionsUtil;
import com.intellij.database.dataSource.DataSourcePerFileMappingsImpl;
import com.intellij.database.dataSource.LocalDataSource;
import com.intellij.database.datagrid.DataGrid;
import com.intellij.database.datagrid.DataGridSessionClient;
import com.intellij.database.datagrid.DataGridUtil;
import com.intellij.database.datagrid.GridUtil;
import com.intellij.database.intentions.RunQueryInConsoleIntentionAction;
import com.intellij.database.script.PersistenceConsoleProvider;
import com.intellij.database.util.DbImplUtil;
import com.intellij.database.vfs.DbVFSUtils;
import com.intellij.ide.projectView.ProjectView;
import com.intellij.openapi.actionSystem.ActionGroup;
import com.intellij.openapi.actionSystem.ActionPlaces;
import com.intellij.openapi.actionSystem.ActionUpdateThread;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.CommonDataKeys;
import com.intellij.openapi.actionSystem.Presentation;
import com.intellij.openapi.application.ReadAction;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.ex.util.EditorUtil;
import com.intellij.openapi.fileEditor.FileEditorManager;
import com.intellij.openapi.project.DumbAware;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.intellij.psi.util.PsiUtilCore;
import com.intellij.ui.treeStructure.ProjectViewUpdateCause;
import com.intellij.util.Consumer;
import com.intellij.util.ObjectUtils;
import com.intellij.util.PlatformUtils;

import icons.DatabaseIcons;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A popup group with no children that performs itself, so a click runs actionPerformed instead of
 * opening an empty popup.
 */
public class ChooseDataSourceAction extends ActionGroup implements DumbAware {

  public ChooseDataSourceAction() {
    super();
    setPopup(true);
    getTemplatePresentation().setPerformGroup(true);
  }

  @Override
  public @NotNull ActionUpdateThread getActionUpdateThread() {
    // update runs on a background thread, so the per-file mapping lookup below is wrapped in a
    // read action.
    return ActionUpdateThread.BGT;
  }

  @Override
  public AnAction @NotNull [] getChildren(@Nullable AnActionEvent e) {
    return AnAction.EMPTY_ARRAY;
  }

  @Override
  public boolean displayTextInToolbar() {
    // Keeps the text next to the icon so the toolbar shows the chosen data source's name.
    return true;
  }

  @Override
  public void update(@NotNull AnActionEvent e) {
    Presentation p = e.getPresentation();
    if ("ServicesToolbar".equals(e.getPlace())) {
      p.setEnabledAndVisible(false);
      return;
    }

    FileActionContext context = getContext(e, true);
    // Hidden only when there is no context or it is neither visible nor enabled; otherwise
    // visibility and enablement are set separately below.
    if (context == null || !context.isVisible() && !context.isEnabled()) {
      p.setEnabledAndVisible(false);
      return;
    }
    boolean isToolbar = e.isFromActionToolbar();
    // A live session's data source takes precedence over the stored per-file mapping.
    DatabaseSession session = DatabaseSessionManager.findSession(e);
    Project project = e.getProject();
    LocalDataSource dataSource = session == null ? null : session.getConnectionPoint().getDataSource();
    if (dataSource == null && project != null) {
      dataSource = ReadAction.compute(() -> DataSourcePerFileMappingsImpl.getDataSourcePerFileMapping(project, context.myVirtualFile));
    }
    // On a toolbar the text is the data source name, with one placeholder when there is no data
    // source and another when the name is empty; in menus it is the template text or the switch
    // text.
    String fullText = isToolbar ? (dataSource == null ? DatabaseBundle.message("choose.data.source.action.placeholder") :
                                   StringUtil.defaultIfEmpty(dataSource.getName(), DatabaseBundle.message("choose.data.source.action.empty.placeholder")))
                                : (dataSource == null ? getTemplateText() : DatabaseBundle.message("choose.data.source.action.switch.text"));
    // For example, a 45-character name becomes its first 30 characters plus an ellipsis, 31
    // characters in all.
    String text = fullText != null && fullText.length() > 30 ? fullText.substring(0, 30) + '\u2026' : fullText;
    p.setVisible(context.isVisible());
    p.setEnabled(context.isEnabled());
    // The false argument keeps underscores in data source names from being read as mnemonics.
    p.setText(text, false);
    // The icon appears only on toolbars: the data source's own icon, or the generic database icon
    // when none is chosen.
    p.setIcon(e.isFromActionToolbar() ?
              dataSource == null ? DatabaseIcons.ToolWindowDatabase :
              dataSource.getIcon() :
              null);
    p.setPerformGroup(p.isEnabled());
  }

  @Override
  public void actionPerformed(@NotNull AnActionEvent e) {
    // Passing false lets a multi-file selection expand into one pair per file.
    FileActionContext context = getContext(e, false);
    if (context == null) return;
    DatabaseSession session = DatabaseSessionManager.findSession(e);
    // With no session the user is offered attach runners; with one, switch runners.
    RunQueryInConsoleIntentionAction.Manager.chooseAndRunRunners(context.getRunners(session), null, e);
  }

  /**
   * myFile may be the file containing the element at the caret, while myVirtualFile is always the
   * event file's virtual file; myPairs lists every file whose mapping the chosen session will set.
   */
  private static class FileActionContext {
    private final @NotNull PsiFile myFile;
    private final @NotNull VirtualFile myVirtualFile;
    private final @NotNull List<Pair<PsiFile, VirtualFile>> myPairs;

    FileActionContext(@NotNull PsiFile file, @NotNull VirtualFile virtualFile, @NotNull List<Pair<PsiFile, VirtualFile>> pairs) {
      myFile = file;
      myVirtualFile = virtualFile;
      myPairs = pairs;
    }

    public boolean isEnabled() {
      // Disabled only while a console bound to this file has a session that is not idle.
      JdbcConsole console = JdbcConsoleProvider.getConsole(myFile.getProject(), myVirtualFile);
      return console == null || console.getSession().isIdle();
    }

    public boolean isVisible() {
      // Shown when the file has an executable dialect and at least one usable data source, and its
      // virtual file is not itself tied to a data source.
      return DbImplUtil.getLanguageDialectForExec(myFile) != null &&
             DbImplUtil.getAllDataSourcesForExec(myFile).isNotEmpty() &&
             !DbVFSUtils.isAssociatedWithDataSource(myVirtualFile);
    }

    public @NotNull List<PersistenceConsoleProvider.Runner> getRunners(@Nullable DatabaseSession session) {
      // Called with the chosen session, which may be null, and applied to every collected pair,
      // not only the current file.
      Consumer<DatabaseSession> consumer = newSession -> {
        for (Pair<PsiFile, VirtualFile> pair : myPairs) {
          PsiFile file = pair.first;
          VirtualFile vFile = pair.second;
          Project project = file.getProject();
          // Only files open in an editor get their console reattached to the new session.
          if (FileEditorManager.getInstance(project).isFileOpen(vFile)) {
            JdbcConsoleProvider.reattachConsole(project, newSession, vFile);
          }

          // The mapping is stored asynchronously; a null session stores a null data source, and
          // the callback refreshes the project view and editor tab only if the file is still
          // valid.
          DataSourcePerFileMappingsImpl.getInstance(project).setMappingAsync(
            vFile, newSession == null ? null : newSession.getConnectionPoint().getDataSource(),
            () -> {
              if (vFile.isValid()) {
                ProjectView.getInstance(project).refresh(ProjectViewUpdateCause.ACTION);
                FileEditorManager.getInstance(project).updateFilePresentation(vFile);
              }
            });
        }

      };
      @Nls String title = SessionsUtil.getSessionTitle(myVirtualFile);
      return session == null
             ? DatabaseRunners.getAttachDataSourceRunners(myFile, title, consumer)
             : DatabaseRunners.getSwitchDataSourceRunners(myFile, title, session, consumer);
    }
  }

  private static @Nullable ChooseDataSourceAction.FileActionContext getContext(@NotNull AnActionEvent e, boolean onUpdate) {
    // No context inside a selection in the editor popup or on a result-set grid, so the action is
    // hidden there.
    if (contextMenuInvokedInsideSelection(e) || contextMenuInvokedOnResultSet(e)) {
      return null;
    }
    PsiFile psiFile = getClientPsiFile(e);
    VirtualFile virtualFile = PsiUtilCore.getVirtualFile(psiFile);
    // The file must resolve from the event, have a virtual file and accept a console; DDL virtual
    // files are excluded next.
    if (psiFile == null || virtualFile == null || !JdbcConsoleProvider.isItPossibleToAttachConsoleTo(virtualFile)) {
      return null;
    }
    if (DbVFSUtils.isDdlVirtualFile(virtualFile)) {
      return null;
    }
    Editor editor = e.getData(CommonDataKeys.EDITOR);
    // If the caret's element lies in another PSI file, that file becomes the target; otherwise the
    // event's file is used.
    PsiElement elementAt = JdbcConsoleProvider.elementAt(psiFile, null, editor);
    PsiFile elementPsiFile = elementAt == null ? null : elementAt.getContainingFile();
    PsiFile targetPsiFile = elementPsiFile == null ? psiFile : elementPsiFile;

    VirtualFile[] selectedVFiles = e.getData(CommonDataKeys.VIRTUAL_FILE_ARRAY);
    // Multiple pairs are built only when more than one file is selected and only in
    // actionPerformed; update always works with the single current pair.
    List<Pair<PsiFile, VirtualFile>> pairs = selectedVFiles != null && selectedVFiles.length > 1 && !onUpdate
                                          ? getPsiFilesToVFiles(selectedVFiles, targetPsiFile, virtualFile)
                                          : Collections.singletonList(Pair.create(targetPsiFile, virtualFile));
    return new FileActionContext(targetPsiFile, virtualFile, pairs);
  }

  /**
   * The target pair always comes first; each other selected file is added once, and only if it
   * accepts a console and has a PSI file. For example, with current file a and selection [a, b,
   * a], the result is [a, b].
   */
  private static @NotNull List<Pair<PsiFile, VirtualFile>> getPsiFilesToVFiles(@NotNull VirtualFile[] selectedVFiles,
                                                                               @NotNull PsiFile targetPsiFile,
                                                                               @NotNull VirtualFile virtualFile) {
    List<Pair<PsiFile, VirtualFile>> psiFilesToVFiles = new ArrayList<>();
    Project project = targetPsiFile.getProject();
    Set<VirtualFile> visitedVFiles = new LinkedHashSet<>();
    psiFilesToVFiles.add(Pair.create(targetPsiFile, virtualFile));
    visitedVFiles.add(virtualFile);
    PsiManager psiManager = PsiManager.getInstance(project);
    for (VirtualFile vFile : selectedVFiles) {
      if (!visitedVFiles.contains(vFile) &&
          JdbcConsoleProvider.isItPossibleToAttachConsoleTo(vFile)) {
        // The PSI lookup runs in a read action; a file with no PSI is skipped and not marked
        // visited.
        ReadAction.run(() -> {
          PsiFile file = psiManager.findFile(vFile);
          if (file != null) {
            psiFilesToVFiles.add(Pair.create(file, vFile));
            visitedVFiles.add(vFile);
          }
        });
      }
    }
    return psiFilesToVFiles;
  }

  private static boolean contextMenuInvokedInsideSelection(@NotNull AnActionEvent e) {
    // True only in DataGrip, in the editor context menu, with the caret inside a selection.
    return PlatformUtils.isDataGrip() &&
           e.getPlace().equals(ActionPlaces.EDITOR_POPUP) &&
           EditorUtil.isCaretInsideSelection(e.getData(CommonDataKeys.CARET));
  }

  private static boolean contextMenuInvokedOnResultSet(@NotNull AnActionEvent e) {
    DataGrid grid = GridUtil.getDataGrid(e.getDataContext());
    DataGridSessionClient client = DataGridUtil.getDataGridClient(grid);
    // A grid with no session client counts as a result-set grid.
    return client == null && grid != null;
  }

  private static @Nullable PsiFile getClientPsiFile(@NotNull AnActionEvent e) {
    // Falls back to the file of a JdbcConsole client when the event carries no PSI file.
    PsiFile psiFile = e.getData(CommonDataKeys.PSI_FILE);
    if (psiFile != null) return psiFile;
    JdbcConsole console = ObjectUtils.tryCast(e.getData(SessionClientHolder.CLIENT_KEY), JdbcConsole.class);
    if (console != null) return console.getFile();
    return null;
  }
}
