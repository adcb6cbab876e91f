/*
 * Wires database-specific behaviour into a project's editors and provides static helpers for DDL
 * source files and query consoles. installEditorFactoryListener subscribes once per project to PSI
 * document, file-editor, data-source, session and data-request events. Those events lead to
 * toolbar building, lazy DDL content loading, outdated checks, and console restore and detach. A
 * per-file user-data flag keeps a DDL source file from being loaded twice. An object hash compared
 * with the hash stored in the file triggers regeneration when the model changes. The console
 * helpers resolve a local data source and namespace, open the console file, then set its search
 * path.
 */
package com.intellij.database.editor;

import com.intellij.database.ConnDatabaseNotifications;
import com.intellij.database.DataBus;
import com.intellij.database.DatabaseBundle;
import com.intellij.database.DatabaseDataKeys;
import com.intellij.database.DatabaseDataKeysCore;
import com.intellij.database.connection.throwable.info.ErrorInfo;
import com.intellij.database.connection.throwable.info.WarningInfo;
import com.intellij.database.console.DbConsoleRootType;
import com.intellij.database.console.JdbcConsole;
import com.intellij.database.console.JdbcConsoleProvider;
import com.intellij.database.console.SearchPathStorage;
import com.intellij.database.console.client.DatabaseSessionClient;
import com.intellij.database.console.queryFiles.QueryFilesOpener;
import com.intellij.database.console.session.DatabaseConsoleHistoryController;
import com.intellij.database.console.session.DatabaseSession;
import com.intellij.database.console.session.DatabaseSessionManager;
import com.intellij.database.console.session.DatabaseSessionManagerListener;
import com.intellij.database.console.session.DatabaseSessionStateListener;
import com.intellij.database.console.session.SessionsUtil;
import com.intellij.database.dataSource.DataSourcePerFileMappingsImpl;
import com.intellij.database.dataSource.DatabaseConnection;
import com.intellij.database.dataSource.DatabaseDriver;
import com.intellij.database.dataSource.DatabaseOutdatedCheckBuffer;
import com.intellij.database.dataSource.LocalDataSource;
import com.intellij.database.dataSource.LocalDataSourceManager;
import com.intellij.database.dataSource.connection.statements.SmartStatements;
import com.intellij.database.dataSource.srcStorage.DbSrcUtilsCore;
import com.intellij.database.datagrid.CoreGrid;
import com.intellij.database.datagrid.DataAuditor;
import com.intellij.database.datagrid.DataGrid;
import com.intellij.database.datagrid.DataGridUtil;
import com.intellij.database.datagrid.DataProducer;
import com.intellij.database.datagrid.DataRequest;
import com.intellij.database.datagrid.DatabaseGridDataHookUp;
import com.intellij.database.datagrid.GridDataRequest;
import com.intellij.database.dialects.DatabaseDialectEx;
import com.intellij.database.explorer.ColorBunch;
import com.intellij.database.model.DasDataSource;
import com.intellij.database.model.DasNamespace;
import com.intellij.database.model.DasObject;
import com.intellij.database.model.ModelLightCopier;
import com.intellij.database.model.ObjectKind;
import com.intellij.database.model.RawDataSource;
import com.intellij.database.model.basic.BasicElement;
import com.intellij.database.model.basic.BasicIntrospectableArea;
import com.intellij.database.model.basic.BasicModMultiDatabaseRoot;
import com.intellij.database.model.basic.BasicModel;
import com.intellij.database.model.basic.BasicNamedElement;
import com.intellij.database.model.basic.BasicRoot;
import com.intellij.database.model.basic.BasicSchema;
import com.intellij.database.model.basic.BasicSourceAware;
import com.intellij.database.model.basic.BasicTableOrView;
import com.intellij.database.model.families.Family;
import com.intellij.database.model.families.HostFamily;
import com.intellij.database.model.families.NamingFamily;
import com.intellij.database.psi.DbDataSource;
import com.intellij.database.psi.DbElement;
import com.intellij.database.psi.DbPsiFacade;
import com.intellij.database.run.AbstractQueryLanguageConsole;
import com.intellij.database.run.actions.DebugRoutineAction;
import com.intellij.database.script.ScriptModelUtilCore;
import com.intellij.database.util.DasUtil;
import com.intellij.database.util.DatabaseDefinitionHelper;
import com.intellij.database.util.DbImplUtil;
import com.intellij.database.util.DbImplUtilCore;
import com.intellij.database.util.DbSqlUtil;
import com.intellij.database.util.DdlBuilder;
import com.intellij.database.util.ObjectPath;
import com.intellij.database.util.ObjectPaths;
import com.intellij.database.util.SearchPath;
import com.intellij.database.vfs.DatabaseElementSourceVirtualFileImpl;
import com.intellij.database.vfs.DatabaseElementVirtualFileImpl;
import com.intellij.database.vfs.DbVFSUtils;
import com.intellij.database.view.DatabaseColorManager;
import com.intellij.database.view.DbNavigationUtils;
import com.intellij.ide.ActivityTracker;
import com.intellij.ide.DataManager;
import com.intellij.ide.scratch.ScratchFileService;
import com.intellij.notification.Notification;
import com.intellij.openapi.actionSystem.ActionManager;
import com.intellij.openapi.actionSystem.ActionToolbar;
import com.intellij.openapi.actionSystem.ActionUpdateThread;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.CommonDataKeys;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.actionSystem.DefaultActionGroup;
import com.intellij.openapi.actionSystem.ex.ActionUtil;
import com.intellij.openapi.application.Application;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.EditorFactory;
import com.intellij.openapi.editor.colors.EditorColors;
import com.intellij.openapi.editor.colors.EditorColorsScheme;
import com.intellij.openapi.editor.colors.impl.AbstractColorsScheme;
import com.intellij.openapi.editor.event.EditorFactoryEvent;
import com.intellij.openapi.editor.event.EditorFactoryListener;
import com.intellij.openapi.editor.ex.EditorEx;
import com.intellij.openapi.editor.ex.util.EditorUtil;
import com.intellij.openapi.editor.impl.EditorHeaderComponent;
import com.intellij.openapi.fileEditor.FileDocumentManager;
import com.intellij.openapi.fileEditor.FileEditor;
import com.intellij.openapi.fileEditor.FileEditorManager;
import com.intellij.openapi.fileEditor.FileEditorManagerEvent;
import com.intellij.openapi.fileEditor.FileEditorManagerListener;
import com.intellij.openapi.fileEditor.TextEditor;
import com.intellij.openapi.fileEditor.ex.FileEditorManagerEx;
import com.intellij.openapi.fileEditor.impl.EditorComposite;
import com.intellij.openapi.project.DumbAwareAction;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.MessageType;
import com.intellij.openapi.util.Key;
import com.intellij.openapi.util.NlsContexts;
import com.intellij.openapi.util.NlsSafe;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiDocumentListener;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.intellij.psi.util.PsiUtilCore;
import com.intellij.sql.psi.SqlFile;
import com.intellij.ui.components.JBLoadingPanel;
import com.intellij.ui.components.TwoSideComponent;
import com.intellij.util.ExceptionUtil;
import com.intellij.util.ObjectUtils;
import com.intellij.util.PlatformUtils;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.util.containers.JBIterable;
import com.intellij.util.messages.MessageBusConnection;
import com.intellij.util.ui.UIUtil;
import com.intellij.util.ui.update.Activatable;
import com.intellij.util.ui.update.UiNotifyConnector;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.ConcurrentMap;

import javax.swing.JComponent;
import javax.swing.JPanel;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.concurrency.Promise;
import org.jetbrains.concurrency.Promises;

import static com.intellij.util.ObjectUtils.tryCast;

/**
 * Every member is static, and the two nested classes keep only their own state, so the helper
 * itself holds no instance state.
 */
@SuppressWarnings({"unchecked", "rawtypes"})
public class DatabaseEditorHelper extends DatabaseEditorHelperCore {
  private static final Logger LOG = Logger.getInstance(DatabaseEditorHelper.class);
  // Tab label given to every text editor in each composite showing a database virtual file;
  // applied by setDdlEditorsDisplayName.
  @NlsSafe
  private static final String DDL_EDITOR_DISPLAY_NAME = "DDL";
  // Project user-data marker that makes installEditorFactoryListener run its body once per
  // project; only its presence is tested, never its value.
  private static final Key<Object> DB_EDITOR_LISTENER_INSTALLED = Key.create("DB_EDITOR_LISTENER_INSTALLED");
  // Per-file flag set by reloadIfNeeded just before it schedules a reload. While it is TRUE,
  // needsReload returns false, so later document creation or editor activation does not start
  // another load.
  private static final Key<Boolean> FILE_CONTENT_LOADED = Key.create("DBE_CONTENT_LOADED");


  // All subscriptions go through one MessageBusConnection on the project bus. The editor factory
  // listener is registered with the project message bus as its disposable, so it is removed
  // together with that bus.
  public static void installEditorFactoryListener(@NotNull Project project) {
    // The first call marks the project and later calls return here; the marker is set before any
    // listener is added.
    if (project.getUserData(DB_EDITOR_LISTENER_INSTALLED) != null) return;
    project.putUserData(DB_EDITOR_LISTENER_INSTALLED, Boolean.TRUE);

    MessageBusConnection connection = project.getMessageBus().connect();
    // When a document is created for a DDL source file, its content is filled lazily through
    // reloadIfNeeded; documents without PSI are ignored.
    connection.subscribe(PsiDocumentListener.TOPIC, new PsiDocumentListener() {
      @Override
      public void documentCreated(@NotNull Document document, @Nullable PsiFile psiFile, @NotNull Project project) {
        if (psiFile == null) return;
        VirtualFile virtualFile = psiFile.getVirtualFile();
        if (virtualFile instanceof DatabaseElementSourceVirtualFileImpl) {
          reloadIfNeeded(project, (DatabaseElementSourceVirtualFileImpl)virtualFile);
        }
      }
    });

    final FileEditorManager fileEditorManager = FileEditorManager.getInstance(project);
    // Besides the bus subscription, this listener's fileOpened is called directly below for files
    // that were already open when installation ran.
    final FileEditorManagerListener myFileEditorManagerListener = new FileEditorManagerListener() {
      @Override
      public void fileOpened(@NotNull final FileEditorManager source, @NotNull final VirtualFile file) {
        // Work is deferred to the UI thread and dropped once the project is disposed. The file may
        // have been closed or invalidated in the meantime, hence the re-check on the next line.
        ApplicationManager.getApplication().invokeLater(() -> {
          if (!file.isValid() || !source.isFileOpen(file)) return;
          // Database virtual files get the DDL toolbar and tab name, and non-data ones also get a
          // staleness check against the database. Any other file may be a script with a console to
          // restore.
          if (DbImplUtil.isDatabaseVirtualFile(file)) {
            configureToolbar(file, source);
            setDdlEditorsDisplayName(file, source);
            if (!isDataFile(file)) {
              scheduleOutdatedCheck(project, file);
            }
          }
          else {
            restoreAttachedConsole(source.getProject(), file);
          }
        }, project.getDisposed());
      }

      @Override
      public void selectionChanged(@NotNull FileEditorManagerEvent event) {
        // Switching to a DDL source tab regenerates it when the model hash has changed since
        // generation, passing true so the user's unsaved edits are kept.
        DatabaseElementSourceVirtualFileImpl vf = tryCast(event.getNewFile(), DatabaseElementSourceVirtualFileImpl.class);
        if (vf != null && needsRefresh(vf, project)) {
          scheduleReload(project, vf, true);
        }
      }

      @Override
      public void fileClosed(@NotNull FileEditorManager source, @NotNull VirtualFile file) {
        // fileClosed fires for each closed editor window; the console is detached only when no
        // window still shows the file.
        if (source.isFileOpen(file)) return;
        JdbcConsole console = JdbcConsoleProvider.getConsole(source.getProject(), file);
        if (console != null) {
          console.detached(DatabaseSessionClient.DetachTrigger.FILE_CLOSED);
        }
      }
    };
    // When a data source changes, only the currently selected DDL source files are re-checked;
    // other tabs are checked by selectionChanged when they become selected.
    connection.subscribe(DbPsiFacade.TOPIC, (DbPsiFacade.Listener)ds -> {
      for (VirtualFile file : fileEditorManager.getSelectedFiles()) {
        DatabaseElementSourceVirtualFileImpl vf = tryCast(file, DatabaseElementSourceVirtualFileImpl.class);
        if (vf != null && needsRefresh(vf, project)) {
          scheduleReload(project, vf, true);
        }
      }
    });
    // Re-applies the console's progress state to each newly created editor of a console-attached
    // file, so a split or reopened editor shows the same execution state.
    EditorFactory.getInstance().addEditorFactoryListener(new EditorFactoryListener() {
      @Override
      public void editorCreated(@NotNull EditorFactoryEvent event) {
        Editor editor = event.getEditor();
        Document document = editor.getDocument();
        VirtualFile file = FileDocumentManager.getInstance().getFile(document);
        JdbcConsole console = file == null ? null : JdbcConsoleProvider.getConsole(project, file);
        if (console != null) console.getProgressHelper().applyState(editor);
      }
    }, project.getMessageBus());
    connection.subscribe(FileEditorManagerListener.FILE_EDITOR_MANAGER, myFileEditorManagerListener);

    // One instance serves both the session-manager and session-state topics, so both share its
    // cached toolbar flag.
    ConsoleToolbarListener consoleToolbarListener = new ConsoleToolbarListener(project);
    connection.subscribe(DatabaseSessionManager.getTopic(), consoleToolbarListener);
    connection.subscribe(DatabaseSession.getTopic(), consoleToolbarListener);

    // Replays fileOpened for already open files; each call still defers its work through
    // invokeLater.
    for (VirtualFile virtualFile : fileEditorManager.getOpenFiles()) {
      myFileEditorManagerListener.fileOpened(fileEditorManager, virtualFile);
    }

    // Project-wide auditor for data requests: toolbar refresh when jobs start or finish, and
    // balloon notifications for messages, warnings and errors.
    DataBus.addRootAuditor(project, new DataAuditor() {
      // Weak concurrent map from request context to the last query text reported for it. error()
      // uses it to print the query once per context, and entries go away when contexts are
      // collected.
      final ConcurrentMap<GridDataRequest.Context, String> myReportedQueries = ContainerUtil.createConcurrentWeakMap();

      @Override
      public void jobSubmitted(@NotNull DataRequest request, @NotNull DataProducer producer) {
        updateToolbars(request);
      }

      @Override
      public void jobFinished(@NotNull DataRequest request, @NotNull DataProducer producer) {
        updateToolbars(request);
      }

      // Bumping the activity tracker makes the platform re-run action updates, so toolbars reflect
      // the job state; only grid and console owners trigger it.
      void updateToolbars(@NotNull DataRequest request) {
        if (request.owner instanceof DataGrid || request.owner instanceof AbstractQueryLanguageConsole) {
          ActivityTracker.getInstance().inc();
        }
      }

      @Override
      public void print(@NotNull DataRequest.Context context, @NlsContexts.NotificationContent @Nullable String message) {
        // Notifications appear only when needLog holds; blank messages are dropped rather than
        // shown as empty balloons.
        if (!needLog(context)) return;
        if (StringUtil.isEmptyOrSpaces(message)) return;

        Notification n = ConnDatabaseNotifications.DATABASE_EXECUTION_GROUP().createNotification(message, MessageType.INFO);
        n.setDisplayId("DatabaseEditorHelper.Auditor.print");
        n.notify(project);
      }

      @Override
      public void warn(@NotNull DataRequest.Context context, @NotNull WarningInfo warningInfo) {
        // Same filter as print: the warning must pass needLog and have non-blank text.
        if (!needLog(context)) return;

        String message = warningInfo.getMessage();
        if (StringUtil.isEmptyOrSpaces(message)) return;

        Notification n = ConnDatabaseNotifications.DATABASE_EXECUTION_GROUP().createNotification(message, MessageType.WARNING);
        n.setDisplayId("DatabaseEditorHelper.Auditor.warn");
        n.notify(project);
      }

      @Override
      public void error(@NotNull DataRequest.Context context, @NotNull ErrorInfo errorInfo) {
        if (!needLog(context)) return;

        // Example: the first error on a context whose query is "select 1" gets null from put, so
        // the content is "select 1" plus a newline and the message. A second error on that context
        // with the same query gets "select 1" back, the query is nulled, and only the message is
        // shown.
        String query = StringUtil.nullize(StringUtil.trim(context.getQuery()));
        if (query != null && Objects.equals(query, myReportedQueries.put(context, query))) {
          query = null;
        }
        String content = (query == null ? "" : query + "\n") + errorInfo.getMessage();
        // When both the query and the message are blank, a bundled placeholder text is shown
        // instead.
        if (StringUtil.isEmptyOrSpaces(content)) {
          content = DatabaseBundle.message("notification.content.missing.error.message");
        }

        Notification n = ConnDatabaseNotifications.DATABASE_EXECUTION_GROUP().createNotification(content, MessageType.ERROR);
        n.setDisplayId("DatabaseEditorHelper.Auditor.error");
        n.notify(project);
      }

      // True when the request owner counts as internal to SessionsUtil, or when it is a
      // DatabaseSession whose isInternal holds.
      private boolean needLog(@NotNull DataRequest.Context context) {
        DatabaseSession session = tryCast(context.request.owner, DatabaseSession.class);
        return SessionsUtil.isInternalOwner(context.request.owner) || session != null && session.isInternal();
      }
    }, project.getMessageBus());
  }

  // By this test, a data file is a database element file that has no family and is not a source;
  // fileOpened skips the outdated check for such files.
  public static boolean isDataFile(@NotNull VirtualFile file) {
    DatabaseElementVirtualFileImpl dbFile = tryCast(file, DatabaseElementVirtualFileImpl.class);
    return dbFile != null && dbFile.getFamily() == null && !dbFile.isSource();
  }

  // False when the element can no longer be found for the file; otherwise compares a freshly
  // computed hash with the hash stored on the file.
  public static boolean needsRefresh(DatabaseElementSourceVirtualFileImpl vf, @NotNull Project project) {
    DbElement element = vf.findElement(project);
    if (element == null) return false;
    return computeObjectHashCode(element) != vf.getObjectHash();
  }

  // Elements without a basic model element hash to 0.
  static int computeObjectHashCode(DbElement dbElement) {
    BasicElement e = DbImplUtilCore.getMaybeBasicElement(dbElement);
    if (e != null) return computeObjectHashCode(e);
    else return 0;
  }

  // Folds the element's own hash with the hashes of children in every non-empty host family whose
  // kind is emitted into the same generated source. Objects.hash(h, child) is order-sensitive, so
  // reordering children also changes the result.
  static int computeObjectHashCode(BasicElement element) {
    int h = hashCode(element);
    for (Family<? extends BasicElement> family : element.getFamilies()) {
      HostFamily<? extends BasicElement> hostFamily = family instanceof HostFamily<?> hf ? (HostFamily<? extends BasicElement>)hf : null;
      if (hostFamily == null || hostFamily.isEmpty()) continue;
      ObjectKind kind = hostFamily.getChildrenKind();

      // Example: for a table, trigger and rule families are skipped, so adding a trigger does not
      // mark the table's DDL as needing refresh.
      if (isChildOfThisKindIncludedIntoGeneratedSourceFile(element, kind)) {
        for (BasicElement child : hostFamily) {
          h = Objects.hash(h, hashCode(child));
        }
      }
    }
    return h;
  }

  // Introspectable areas contribute no child kinds. Tables and views exclude TRIGGER and RULE.
  // Source-aware elements exclude only BODY. Any other element includes every child kind.
  private static boolean isChildOfThisKindIncludedIntoGeneratedSourceFile(BasicElement fileElement, ObjectKind childKind) {
    if (fileElement instanceof BasicIntrospectableArea) return false;
    if (fileElement instanceof BasicTableOrView) {
      boolean childHasSeparatedSourceFileOnly = childKind == ObjectKind.TRIGGER || childKind == ObjectKind.RULE;
      return !childHasSeparatedSourceFileOnly;
    }
    if (fileElement instanceof BasicSourceAware) {
      return childKind != ObjectKind.BODY;
    }
    return true;
  }

  // Null-tolerant wrapper; a null child contributes 0.
  private static int hashCode(BasicElement element) {
    return element == null ? 0 : ModelLightCopier.hashCode(element);
  }

  // Queues a comparison of the element with the database. It is silently skipped when the file
  // does not resolve to a basic element in a local data source.
  public static void scheduleOutdatedCheck(@NotNull Project project, @NotNull VirtualFile file) {
    DbElement element = DbImplUtilCore.findElement(project, file);
    BasicElement basic = DbImplUtilCore.getMaybeBasicElement(element);
    LocalDataSource ds = element == null ? null : DbImplUtilCore.getMaybeLocalDataSource(element.getDataSource());
    if (ds != null && basic != null) {
      DatabaseOutdatedCheckBuffer.getInstance(project).scheduleOutdatedCheck(ds, basic);
    }
  }

  // Lazily yields EditorEx instances of the project's text editors that have a virtual file; other
  // editor kinds are filtered out.
  public static @NotNull JBIterable<EditorEx> getAllOpenedEditors(@NotNull Project project) {
    return JBIterable.of(FileEditorManager.getInstance(project).getAllEditors())
                     .filter(TextEditor.class).map(fileEditor -> fileEditor.getEditor()).filter(EditorEx.class)
                     .filter(editor -> editor.getVirtualFile() != null);
  }

  // The cheap checks run first. A file that already has a valid console only needs its toolbar.
  // Otherwise the session is looked up or created on a pooled thread, and UI changes go back to
  // the UI thread.
  private static void restoreAttachedConsole(@NotNull Project project, final @NotNull VirtualFile file) {
    if (!JdbcConsoleProvider.isItPossibleToAttachConsoleTo(file)) return;
    if (LocalDataSourceManager.getInstance(project).getDataSources().isEmpty()) return;

    final JdbcConsole existing = JdbcConsoleProvider.getValidConsole(project, file);
    if (existing != null) {
      configureConsoleToolbar(project, existing, file);
      return;
    }

    final Application application = ApplicationManager.getApplication();
    application.executeOnPooledThread(() -> {
      final DatabaseSession attached = JdbcConsoleProvider.findOrCreateSession(project, file);
      if (attached != null) {
        application.invokeLater(() -> JdbcConsoleProvider.attachConsole(project, attached, file));
      }
      else if (DbSqlUtil.isSqlFileCoarse(file) || ScriptModelUtilCore.isJSFile(project, file)) {
        application.invokeLater(() -> configureConsoleToolbar(project, null, file));
      }
    });
  }

  // Toolbars for scripts without a console are shown on the platform variant tested by
  // PlatformUtils, or whenever the project has at least one session.
  private static boolean showConsoleToolbar(@NotNull Project project) {
    return PlatformUtils.isDataGrip() || !DatabaseSessionManager.getSessions(project).isEmpty();
  }

  // If the toolbar should still show for a script file, the header is kept and only its colours
  // are cleared; otherwise both headers are removed. In either case the editor background and
  // gutter go back to scheme defaults.
  public static void removeConsoleToolbar(@NotNull Project project, @NotNull VirtualFile file) {
    for (final FileEditor fileEditor : FileEditorManager.getInstance(project).getAllEditors(file)) {
      final EditorEx editor = EditorUtil.getEditorEx(fileEditor);
      if (editor == null) continue;

      if (showConsoleToolbar(project) && DbImplUtil.isScriptFile(project, file)) {
        JComponent headerComponent = editor.getPermanentHeaderComponent();
        resetColor(headerComponent);
        for (Component c : UIUtil.uiTraverser(headerComponent).filter(c -> c instanceof ActionToolbar)) {
          resetColor(c);
        }
      }
      else {
        editor.setPermanentHeaderComponent(null);
        editor.setHeaderComponent(null);
      }

      editor.setBackgroundColor(null);
      EditorColorsScheme scheme = editor.getColorsScheme();
      // The inherited marker makes the gutter fall back to the scheme colour instead of keeping a
      // data-source colour.
      scheme.setColor(EditorColors.GUTTER_BACKGROUND, AbstractColorsScheme.INHERITED_COLOR_MARKER);
    }
  }

  // A null console means a toolbar without a console, built only when showConsoleToolbar holds; a
  // real console always gets one. Each editor of the file gets its own header.
  public static void configureConsoleToolbar(@NotNull Project project, @Nullable JdbcConsole console, @NotNull VirtualFile file) {
    if (console == null && !showConsoleToolbar(project)) return;
    if (!file.isValid()) return;
    FileEditorManager manager = FileEditorManager.getInstance(project);
    for (FileEditor fileEditor : manager.getAllEditors(file)) {
      EditorEx editor = EditorUtil.getEditorEx(fileEditor);
      if (editor == null) continue;

      JdbcConsole.buildHeaderComponent(editor, console);
    }
  }

  // For each text editor of the file, the toolbar is built first; DDL source files then get
  // loading handling.
  private static void configureToolbar(@NotNull VirtualFile file, @NotNull FileEditorManager source) {
    for (final FileEditor fileEditor : source.getAllEditors(file)) {
      if (!(fileEditor instanceof TextEditor)) continue;
      final Editor editor = ((TextEditor)fileEditor).getEditor();

      configureToolbar(source.getProject(), file, editor);

      if (file instanceof DatabaseElementSourceVirtualFileImpl) {
        processLoading(source.getProject(), fileEditor, (DatabaseElementSourceVirtualFileImpl)file);
      }
    }
  }

  // Shows the loading spinner while the file is busy. The first content load is deferred until the
  // editor component is actually shown, through a one-shot notify connector.
  private static void processLoading(Project project, FileEditor fileEditor, DatabaseElementSourceVirtualFileImpl vf) {
    JComponent editorComponent = fileEditor.getComponent();
    if (editorComponent instanceof JBLoadingPanel && vf.isBusy()) {
      ((JBLoadingPanel)editorComponent).startLoading();
    }
    if (needsReload(vf)) {
      UiNotifyConnector.Once.installOn(editorComponent, new Activatable() {
        @Override
        public void showNotify() {
          reloadIfNeeded(project, vf);
        }
      });
    }
  }

  // The flag is set before scheduling, so a second trigger, such as document creation followed by
  // showNotify, finds needsReload false and gets an already resolved promise.
  public static @NotNull Promise<Void> reloadIfNeeded(@NotNull Project project, DatabaseElementSourceVirtualFileImpl vf) {
    if (needsReload(vf)) {
      FILE_CONTENT_LOADED.set(vf, Boolean.TRUE);
      return scheduleReload(project, vf);
    } else {
      return Promises.resolvedPromise();
    }
  }

  // Only source files that are not busy and not yet flagged as loaded need a load.
  public static boolean needsReload(DatabaseElementSourceVirtualFileImpl vf) {
    return !vf.isBusy() && vf.isSource() && !Boolean.TRUE.equals(FILE_CONTENT_LOADED.get(vf));
  }

  // Skipped in unit test mode. Every text editor in every composite that shows the file is
  // labelled DDL, including editors opened in several splitters.
  private static void setDdlEditorsDisplayName(@NotNull VirtualFile file, @NotNull FileEditorManager fem) {
    if (ApplicationManager.getApplication().isUnitTestMode()) {
      return;
    }
    // The cast requires the manager to be a FileEditorManagerEx.
    FileEditorManagerEx editorManager = (FileEditorManagerEx)fem;
    for (final EditorComposite composite : editorManager.getSplitters().getAllComposites(file)) {
      for (final FileEditor editor : composite.getAllEditors()) {
        if (!(editor instanceof TextEditor)) {
          continue;
        }
        composite.setDisplayName(editor, DDL_EDITOR_DISPLAY_NAME);
      }
    }
  }

  // True only for a data-table kind in a local data source. A missing driver, or a driver without
  // the CAN_LOAD_TABLES flag, counts as available; only an explicit FALSE disables it.
  public static boolean isTableDataAvailable(@Nullable DbElement element) {
    LocalDataSource dataSource = DbImplUtilCore.getMaybeLocalDataSource(element);
    DatabaseDriver driver = dataSource == null ? null : dataSource.getDatabaseDriver();
    return element != null && DbImplUtilCore.isDataTable(element.getKind()) && dataSource != null &&
           (driver == null || !Boolean.FALSE.equals(driver.getUserData(DatabaseDriver.CAN_LOAD_TABLES)));
  }

  // Appends the stored definition when loading added any text. Otherwise it appends a comment
  // saying why, followed by a generated definition. Comparing lengths detects whether
  // loadDefinition wrote anything; an exception is logged at info level and its message goes into
  // the comment.
  public static @NotNull StringBuilder loadOrGenerateDefinition(@NotNull DbElement element, @NotNull StringBuilder sb) {
    DdlBuilder builder;
    try {
      int length = sb.length();
      DatabaseDefinitionHelper.loadDefinition(element, sb);
      if (length != sb.length()) return sb;
      builder = new DdlBuilder(sb).configureFor(element).comment("definition is not available or empty\n");
    }
    catch (Exception e) {
      LOG.info(e);
      builder = new DdlBuilder(sb).configureFor(element)
        .comment("Failed to load definition\n").comment(ExceptionUtil.getNonEmptyMessage(e, "") + "\n\n");
    }
    // Reached both for empty and for failed loads, so a generated definition always follows the
    // explanatory comment.
    builder.comment("auto-generated definition\n\n");
    return DatabaseDefinitionHelper.generateDefinition(element, sb);
  }

  // Nothing runs when the path gives no search path or the dialect has no statement for it. A
  // failing statement is logged together with its text and not rethrown.
  public static void setCurrentSchemaSafe(@NotNull DatabaseDialectEx dialect, @Nullable ObjectPath path, @NotNull DatabaseConnection connection) {
    SearchPath searchPath = SearchPath.of(path);
    String statement = searchPath == null ? null : dialect.sqlSetSearchPath(searchPath);
    if (statement == null) return;
    try {
      SmartStatements.poweredBy(connection).simple().barren().execute(statement);
    }
    catch (Exception e) {
      LOG.warn(statement, e);
    }
  }

  // Public entry point; it discards user modifications by passing false.
  public static @NotNull Promise<Void> scheduleReload(@NotNull Project project,
                                                      @NotNull DatabaseElementSourceVirtualFileImpl virtualFile) {
    return scheduleReload(project, virtualFile, false);
  }

  private static @NotNull Promise<Void> scheduleReload(@NotNull Project project,
                                                       @NotNull DatabaseElementSourceVirtualFileImpl virtualFile,
                                                       boolean keepUserModifications) {
    // Each call builds a fresh loader over a new DdlCodeFileImpl wrapper; the returned promise
    // comes from the loader's run.
    DdlEditorContentLoader loader = new DdlEditorContentLoader(project, new DdlCodeFileImpl(project, virtualFile), keepUserModifications, LOG);
    return loader.run();
  }

  // The early return makes the toolbar get built once per editor, because the permanent header set
  // below is exactly what is tested here. The group holds, in order: routine actions for db-src
  // files, the storage-file action, and the data action.
  static void configureToolbar(@NotNull Project project, @NotNull VirtualFile virtualFile, @NotNull Editor editor) {
    if (((EditorEx)editor).getPermanentHeaderComponent() != null) return;

    final DefaultActionGroup group = new DefaultActionGroup();
    boolean isDbSrc = DbSrcUtilsCore.isDbSrcFile(virtualFile);
    if (isDbSrc) {
      group.add(new ExecuteRoutineFromFileAction());
      PsiFile psiFile = PsiUtilCore.getPsiFile(project, virtualFile);
      // The debug action is added only when the file is an SqlFile whose language's DBMS passes
      // the isOracle check.
      if (psiFile instanceof SqlFile && ((SqlFile)psiFile).getSqlLanguage().getDbms().isOracle()) {
        group.add(new DebugRoutineAction());
      }
    }
    AnAction dataAction = null;
    // The open-data action is created only when the composite table editor is disabled.
    if (!DatabaseCompositeTableEditorProviderKt.isCompositeEditorEnabled()) {
      dataAction = new DumbAwareAction() {
        @Override
        public @NotNull ActionUpdateThread getActionUpdateThread() {
          return ActionUpdateThread.BGT;
        }

        @Override
        public void update(@NotNull AnActionEvent e) {
          VirtualFile file = e.getData(CommonDataKeys.VIRTUAL_FILE);
          // Enabled only for db-src files or source database element files whose kind is a data
          // table; any other file gets a null kind and is hidden.
          ObjectKind kind = !DbSrcUtilsCore.isDbSrcFile(file) && !(file instanceof DatabaseElementVirtualFileImpl && ((DatabaseElementVirtualFileImpl)file).isSource()) ? null : DbImplUtil.getKind(file);
          boolean enabled = DbImplUtilCore.isDataTable(kind);
          e.getPresentation().setEnabledAndVisible(enabled);
        }

        @Override
        public void actionPerformed(@NotNull AnActionEvent e) {
          Project project = e.getProject();
          if (project == null) return;
          VirtualFile file = e.getData(CommonDataKeys.VIRTUAL_FILE);
          DbElement element = DbImplUtilCore.findElement(project, file);
          if (element == null || !element.isValid()) return;
          DbNavigationUtils.navigateToData(element, true);
        }
      };
      // Copies the presentation and shortcuts of the registered action, then binds the shortcut on
      // the editor component so it works from the editor itself.
      ActionUtil.copyFrom(dataAction, "Jdbc.OpenEditor.Data");
      dataAction.registerCustomShortcutSet(editor.getComponent(), null);
    }

    final ActionManager actionManager = ActionManager.getInstance();
    // Added for any database element file or db-src file, before the data action.
    if (virtualFile instanceof DatabaseElementVirtualFileImpl || isDbSrc) {
      group.add(actionManager.getAction("DDL.Editor.Specific.StorageFile"));
    }
    if (dataAction != null) {
      group.add(dataAction);
    }
    final ActionToolbar leftToolbar = actionManager.createActionToolbar("EditorToolbar", group, true);
    // The target component makes the toolbar's actions see the editor's data context.
    leftToolbar.setTargetComponent(editor.getContentComponent());
    final JComponent component = leftToolbar.getComponent();
    final JPanel headerComponent = new EditorHeaderComponent();
    headerComponent.add(component, BorderLayout.WEST);
    ((EditorEx)editor).setPermanentHeaderComponent(headerComponent);
    editor.setHeaderComponent(headerComponent);
    // Colours are applied after the header is installed, since configureEditorHeader looks up the
    // data grid and editor from the header's data context.
    configureEditorHeader(project, virtualFile, headerComponent);
  }

  // Reuses the data source's existing console file, creating it if it is missing.
  public static void openConsoleFile(@Nullable DbElement element) {
    openConsoleFile(element, false);
  }

  // Non-local data sources are ignored; the schema used is the model's current root namespace.
  public static void openConsoleFile(@NotNull Project project, @Nullable RawDataSource dataSource) {
    if (dataSource instanceof LocalDataSource lds) {
      DasNamespace namespace = dataSource.getModel().getCurrentRootNamespace();
      openConsoleFile(project, lds, namespace, false);
    }
  }

  // Returns without action when the element is null or not backed by a local data source.
  public static void openConsoleFile(@Nullable DbElement element, boolean newInstance) {
    LocalDataSource dataSource = element == null ? null : DbImplUtilCore.getMaybeLocalDataSource(element.getDataSource());
    if (dataSource == null) return;
    DasNamespace context = getNamespaceForElement(element);

    openConsoleFile(element.getProject(), dataSource, context, newInstance);
  }

  // The file is created through QueryFilesOpener in the given directory; if creation returns null,
  // nothing is opened.
  public static void openNewFileInDirectory(@Nullable DbElement element, VirtualFile directory, String fileName) {
    LocalDataSource dataSource = element == null ? null : DbImplUtilCore.getMaybeLocalDataSource(element.getDataSource());
    if (dataSource == null) return;
    VirtualFile file = QueryFilesOpener.createNewFileInDirectory(element.getProject(), dataSource, directory, fileName);
    if (file != null) {
      openConsoleForFile(element.getProject(), element, file);
    }
  }

  // Follows the same flow as openConsoleFile, but takes the file from createNewQueryScratchFile.
  @Deprecated(since = "2026.2", forRemoval = true)
  public static void openNewScratchFile(@Nullable DbElement element) {
    LocalDataSource dataSource = element == null ? null : DbImplUtilCore.getMaybeLocalDataSource(element.getDataSource());
    if (dataSource == null) return;

    LocalDataSource localDs = DbImplUtilCore.getMaybeLocalDataSource(dataSource);
    Project project = element.getProject();
    if (localDs == null) return;

    VirtualFile file = createNewQueryScratchFile(project, localDs);
    DataSourcePerFileMappingsImpl.setDataSourcePerFileMapping(project, file, DbImplUtilCore.getMaybeLocalDataSource(dataSource));
    if (file != null) {
      openConsoleForFile(project, element, file);
    }
  }

  // Depending on newInstance, a new console file is always created or the existing one is reused.
  // The file is then mapped to the data source and opened with the given schema.
  public static void openConsoleFile(@NotNull Project project, @NotNull DasDataSource dataSource, @Nullable DasNamespace schema, boolean newInstance) {
    LocalDataSource localDs = DbImplUtilCore.getMaybeLocalDataSource(dataSource);
    if (localDs == null) return;
    VirtualFile file = newInstance ? createNewConsoleVirtualFile(localDs) : getConsoleVirtualFile(localDs);
    DataSourcePerFileMappingsImpl.setDataSourcePerFileMapping(project, file, DbImplUtilCore.getMaybeLocalDataSource(dataSource));
    if (file != null) {
      openConsoleForFile(project, dataSource, schema, file);
    }
  }

  // A data source element maps to its model's current root namespace; any other element maps to
  // the nearest enclosing namespace, not counting itself.
  private static DasNamespace getNamespaceForElement(@NotNull DbElement element) {
    return element instanceof DbDataSource dbDataSource ? dbDataSource.getModel().getCurrentRootNamespace()
                                                   : DasUtil.getParentOfClass(element, DasNamespace.class, false);
  }

  private static void openConsoleForFile(@NotNull Project project, @NotNull DbElement element, @NotNull VirtualFile file) {
    openConsoleForFile(project, element.getDataSource(), getNamespaceForElement(element), file);
  }

  // The file is opened and focused first. With a schema, the dialect's search-path object for it
  // is turned into an auto-switch path. An attached console switches to it right away; otherwise
  // the path is stored for the file. The PSI file's key then receives the path, even when it is
  // null.
  public static void openConsoleForFile(@NotNull Project project, @NotNull DasDataSource dataSource, @Nullable DasNamespace schema, @NotNull VirtualFile file) {
    FileEditorManager.getInstance(project).openFile(file, true);

    if (schema == null) return;

    JdbcConsole console = JdbcConsoleProvider.getValidConsole(project, file);

    DatabaseDialectEx dialect = DbImplUtilCore.getDatabaseDialect(dataSource.getDbms());
    DasNamespace spObject = DbImplUtilCore.getSearchPathObject(dialect, schema);
    List<DasNamespace> namespaces = Collections.singletonList(spObject);
    SearchPath searchPath = DbImplUtil.getAutoSwitchPath(DbImplUtilCore.getMaybeLocalDataSource(dataSource), ObjectPaths.of(namespaces));
    if (searchPath != null) {
      if (console != null) console.switchSchema(searchPath, false);
      else SearchPathStorage.getInstance(project).setSelectedSearchPath(file, searchPath);
    }
    DatabaseDataKeysCore.SEARCH_PATH_KEY.set(PsiManager.getInstance(project).findFile(file), searchPath);
  }

  // Joins the console scratch root with the data source's unique id. Refreshing the file system
  // lets newly created directories be found; any exception yields null.
  public static @Nullable VirtualFile getConsoleRootDir(@NotNull DasDataSource dataSource) {
    try {
      Path rootPath = Paths.get(ScratchFileService.getInstance().getRootPath(DbConsoleRootType.getInstance()));
      return LocalFileSystem.getInstance().refreshAndFindFileByNioFile(rootPath.resolve(dataSource.getUniqueId()));
    }
    catch (Exception e) {
      return null;
    }
  }

  // create_if_missing: the one console file per data source, created on first use.
  public static @Nullable VirtualFile getConsoleVirtualFile(@NotNull DasDataSource dataSource) {
    return DatabaseConsoleHistoryController.Companion.getContentFile(dataSource, ScratchFileService.Option.create_if_missing);
  }

  // existing_only: returns null when the data source has no console file yet.
  public static @Nullable VirtualFile findExistingConsoleVirtualFile(@NotNull DasDataSource dataSource) {
    return DatabaseConsoleHistoryController.Companion.getContentFile(dataSource, ScratchFileService.Option.existing_only);
  }

  // create_new_always: every call produces a separate new console file.
  public static @Nullable VirtualFile createNewConsoleVirtualFile(@NotNull DasDataSource dataSource) {
    return DatabaseConsoleHistoryController.Companion.getContentFile(dataSource, ScratchFileService.Option.create_new_always);
  }

  /** @deprecated Use {@link #getConsoleRootDir(DasDataSource)} */
  @Deprecated(since = "2026.2", forRemoval = true)
  public static @Nullable VirtualFile getDataSourceRootDir(@NotNull DasDataSource dataSource) {
    return getConsoleRootDir(dataSource);
  }

  /** @deprecated Use {@link #getConsoleVirtualFile(DasDataSource)} */
  @Deprecated(since = "2026.2", forRemoval = true)
  public static @Nullable VirtualFile getQueryFile(@NotNull Project project, @NotNull LocalDataSource dataSource) {
    return getConsoleVirtualFile(dataSource);
  }

  /** @deprecated Use {@link #findExistingConsoleVirtualFile(DasDataSource)} */
  @Deprecated(since = "2026.2", forRemoval = true)
  public static @Nullable VirtualFile findExistingQueryFile(@NotNull Project project, @NotNull LocalDataSource dataSource) {
    return findExistingConsoleVirtualFile(dataSource);
  }

  // Always returns a brand-new console file.
  public static @Nullable VirtualFile createNewQueryFile(@NotNull Project project, @NotNull LocalDataSource dataSource) {
    return createNewConsoleVirtualFile(dataSource);
  }

  // Returns the data source's standard console file, creating it if it is missing, rather than a
  // new file.
  public static @Nullable VirtualFile createNewQueryScratchFile(@NotNull Project project, @NotNull LocalDataSource dataSource) {
    return getConsoleVirtualFile(dataSource);
  }

  // Colours header toolbars, the SQL editor background and gutter, and any data grid with the
  // effective colour for the file. For console files the colour is taken from the file of the
  // table shown in the grid, if there is one. Toolbars and the editor are toggled independently,
  // and a disabled target gets null, which restores its default.
  public static void configureEditorHeader(@Nullable Project project, @Nullable VirtualFile virtualFile, @Nullable JComponent headerComponent) {
    if (headerComponent == null)
      return;
    final DataGrid dataGrid = DatabaseDataKeys.DATA_GRID_KEY.getData(DataManager.getInstance().getDataContext(headerComponent));
    final DatabaseGridDataHookUp hookup = DbVFSUtils.isConsoleFile(virtualFile) ? DataGridUtil.getDatabaseHookUp((CoreGrid)dataGrid) : null;
    final DasObject table = hookup == null ? null : hookup.getDatabaseTable();
    VirtualFile adjustedFile = table instanceof DbElement ? ((DbElement)table).getVirtualFile() : virtualFile;
    final boolean useColorsInToolbars = project != null && DatabaseColorManager.useColorsInToolbars(project);
    final boolean useColorsInEditor = project != null && DatabaseColorManager.useColorsInEditor(project);
    ColorBunch colorBunch = !useColorsInToolbars && !useColorsInEditor ? null : DatabaseColorManager.getEffectiveColorBunch(project, adjustedFile);
    Color color = colorBunch != null ? colorBunch.getBackgroundColor() : null;
    Color toolbarColor = useColorsInToolbars ? color : null;
    Color editorColor = useColorsInEditor ? color : null;

    headerComponent.setBackground(toolbarColor);
    for (Component c : UIUtil.uiTraverser(headerComponent).filter(c -> c instanceof ActionToolbar)) {
      c.setBackground(toolbarColor);
      // A TwoSideComponent parent is coloured as well and made opaque when a colour is set, so the
      // colour shows behind the toolbar.
      if (c.getParent() instanceof TwoSideComponent) {
        c.getParent().setBackground(toolbarColor);
        if (toolbarColor != null) {
          ((TwoSideComponent)c.getParent()).setOpaque(true);
        }
      }
    }

    DataContext context = DataManager.getInstance().getDataContext(headerComponent);
    Editor editor = CommonDataKeys.EDITOR.getData(context);
    if (editor instanceof EditorEx) {
      VirtualFile file = editor.getVirtualFile();
      // Only SQL files get the editor recoloured; with a null colour the gutter falls back to the
      // inherited marker.
      if (file != null && DbSqlUtil.isSqlFileCoarse(file)) {
        ((EditorEx)editor).setBackgroundColor(editorColor);
        editor.getColorsScheme()
              .setColor(EditorColors.GUTTER_BACKGROUND, ObjectUtils.notNull(editorColor, AbstractColorsScheme.INHERITED_COLOR_MARKER));
      }
    }

    // Both grid schemes get the new default background, and the result view is told so it
    // repaints.
    if (dataGrid != null) {
      dataGrid.getColorsScheme().setDefaultBackground(editorColor);
      dataGrid.getEditorColorsScheme().setDefaultBackground(editorColor);
      dataGrid.getResultView().defaultBackgroundChanged();
    }
  }

  private static void resetColor(@NotNull Component component) {
    component.setBackground(null);
  }

  // The cast requires the family of this kind to be a NamingFamily; a null element or missing
  // family yields null.
  private static @Nullable BasicNamedElement getNamed(@Nullable BasicElement element, @NotNull ObjectKind kind, @NotNull String name) {
    NamingFamily<?> family = element == null ? null : (NamingFamily<?>)element.familyOf(kind);
    return family == null ? null : family.get(name);
  }

  // Resolves only SCHEMA or DATABASE paths against a basic model, after unwrapping a DbDataSource
  // delegate. In a multi-database root a database is looked up directly and a schema through its
  // parent: for the path db1 then s1, schema s1 is taken from database db1. Otherwise, or when a
  // schema path has no parent, all schemas are scanned by exact name. Anything else gives null.
  public static @Nullable DasNamespace findNamespace(@NotNull Project project, @NotNull DasDataSource dataSource, @Nullable ObjectPath objectPath) {
    if (objectPath == null) return null;
    dataSource = dataSource instanceof DbDataSource ? ((DbDataSource)dataSource).getDelegate() : dataSource;
    BasicModel model = tryCast(dataSource.getModel(), BasicModel.class);

    ObjectKind k = objectPath.kind;
    if (model == null || !(k == ObjectKind.SCHEMA || k == ObjectKind.DATABASE)) return null;
    BasicRoot root = model.getRoot();
    if (root instanceof BasicModMultiDatabaseRoot) {
      if (k == ObjectKind.DATABASE) {
        return (DasNamespace)getNamed(root, ObjectKind.DATABASE, objectPath.getName());
      }
      ObjectPath parent = objectPath.parent;
      if (parent != null) {
        return (DasNamespace)getNamed(getNamed(root, ObjectKind.DATABASE, parent.getName()), ObjectKind.SCHEMA, objectPath.getName());
      }
    }
    if (k == ObjectKind.SCHEMA) {
      for (BasicSchema schema : root.getAllSchemas()) {
        if (schema.getName().equals(objectPath.getName())) return schema;
      }
    }
    return null;
  }

  // Resolves each path in search-path order with findNamespace; returns null for a null input or
  // an empty result.
  public static @Nullable List<DasNamespace> findNamespaces(@NotNull Project project, @NotNull DasDataSource dataSource, @Nullable SearchPath searchPath) {
    if (searchPath == null) return null;
    List<DasNamespace> sp = JBIterable.from(searchPath.elements)
                                      .transform(objectPath -> findNamespace(project, dataSource, objectPath))
                                      .toList();
    return sp.isEmpty() ? null : sp;
  }

  // Regenerates the DDL source from the model, discarding unsaved edits; the action is visible
  // only for DDL source files.
  public static class Regenerate extends DumbAwareAction {
    @Override
    public @NotNull ActionUpdateThread getActionUpdateThread() {
      return ActionUpdateThread.BGT;
    }

    @Override
    public void actionPerformed(@NotNull AnActionEvent e) {
      Project project = e.getProject();
      DatabaseElementSourceVirtualFileImpl vf = tryCast(e.getData(CommonDataKeys.VIRTUAL_FILE), DatabaseElementSourceVirtualFileImpl.class);
      if (project != null && vf != null) {
        scheduleReload(project, vf);
      }
    }

    @Override
    public void update(@NotNull AnActionEvent e) {
      DatabaseElementSourceVirtualFileImpl vf = tryCast(e.getData(CommonDataKeys.VIRTUAL_FILE), DatabaseElementSourceVirtualFileImpl.class);
      e.getPresentation().setEnabledAndVisible(vf != null);
    }
  }

  // Caches whether console toolbars should show and touches editors only when that answer changes.
  // sessionOpened does nothing; a new session is handled when its PUBLISHED state change arrives.
  private static class ConsoleToolbarListener extends DatabaseSessionStateListener.Adapter implements DatabaseSessionManagerListener {
    private final Project project;
    private boolean myShowToolbar;

    ConsoleToolbarListener(@NotNull Project project) {
      this.project = project;
      this.myShowToolbar = showConsoleToolbar(project);
    }

    @Override
    public void sessionOpened(@NotNull DatabaseSession session) { }

    @Override
    public void sessionClosed(@NotNull DatabaseSession session) {
      updateConsoleToolbarIfNeeded();
    }

    @Override
    public void stateChanged(@NotNull DatabaseSessionStateListener.ChangeEvent event) {
      if (event.getType() != DatabaseSessionStateListener.ChangeEvent.EventType.PUBLISHED) return;
      updateConsoleToolbarIfNeeded();
    }

    private void updateConsoleToolbarIfNeeded() {
      boolean newShowToolbar = showConsoleToolbar(project);
      // Example: with no sessions the flag is false, and the first published session turns it
      // true, so eligible editors gain a toolbar. Closing the last session turns it false and
      // removes them.
      if (myShowToolbar == newShowToolbar) return;
      myShowToolbar = newShowToolbar;
      updateAllEditors(project, newShowToolbar);
    }

    private static void updateAllEditors(Project project, boolean showToolbar) {
      // Eligible editors show script files that can take a console, are not database virtual
      // files, and have no valid console yet; editors with a console keep their toolbar.
      getAllOpenedEditors(project).filter(
        editor -> {
          VirtualFile file = editor.getVirtualFile();
          return file != null &&
                 DbImplUtil.isScriptFile(project, file) &&
                 JdbcConsoleProvider.isItPossibleToAttachConsoleTo(file) &&
                 !DbImplUtil.isDatabaseVirtualFile(file) &&
                 JdbcConsoleProvider.getValidConsole(project, file) == null;
        }
      ).forEach(e -> {
        VirtualFile file = e.getVirtualFile();
        if (file == null) return;
        if (showToolbar) {
          configureConsoleToolbar(project, null, file);
        }
        else {
          removeConsoleToolbar(project, file);
        }
      });
    }
  }
}
