/*
 * Builds the popup entries (Runner objects) that let a user pick a data source, schema, database
 * session or query console, and turns each pick into a callback. Leaf runners do their work only
 * when run: their Runnable looks up or opens a DatabaseSession or console VirtualFile and passes
 * it to the consumer the caller supplied. Grouping entries carry an EmptyRunnable and expose their
 * choices through getSubRunners. Data-source lists put the data sources suited to the file first,
 * and add an "all" group only when more data sources exist overall. Every entry built here is a
 * MyRunner, or a PriorityRunner when it also needs a PriorityAction priority.
 */
package com.intellij.database.console;

import com.intellij.codeInsight.intention.PriorityAction;
import com.intellij.database.console.JdbcConsoleProvider.Info;
import com.intellij.database.console.session.DatabaseSession;
import com.intellij.database.console.session.DatabaseSessionManager;
import com.intellij.database.console.session.SessionsUiUtil;
import com.intellij.database.console.session.SessionsUtil;
import com.intellij.database.dataSource.LocalDataSource;
import com.intellij.database.editor.DatabaseEditorHelper;
import com.intellij.database.explorer.ColorBunch;
import com.intellij.database.psi.DbDataSource;
import com.intellij.database.run.actions.ChooseSchemaAction;
import com.intellij.database.script.PersistenceConsoleProvider.Runner;
import com.intellij.database.util.DbImplUtil;
import com.intellij.database.util.DbImplUtilCore;
import com.intellij.database.vfs.DbVFSUtils;
import com.intellij.database.view.DatabaseColorManager;
import com.intellij.icons.AllIcons;
import com.intellij.ide.DataManager;
import com.intellij.ide.projectView.ProjectView;
import com.intellij.injected.editor.EditorWindow;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.EmptyRunnable;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.wm.ToolWindow;
import com.intellij.openapi.wm.ToolWindowId;
import com.intellij.openapi.wm.ToolWindowManager;
import com.intellij.psi.PsiFile;
import com.intellij.sql.dialects.SqlLanguageDialect;
import com.intellij.sql.script.SqlScriptModel;
import com.intellij.testFramework.LightVirtualFile;
import com.intellij.ui.LayeredIcon;
import com.intellij.util.Consumer;
import com.intellij.util.FileContentUtilCore;
import com.intellij.util.containers.JBIterable;
import com.intellij.util.ui.EmptyIcon;

import icons.DatabaseIcons;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.BiConsumer;

import javax.swing.Icon;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import static com.intellij.codeInsight.intention.PriorityAction.Priority.HIGH;
import static com.intellij.codeInsight.intention.PriorityAction.Priority.LOW;
import static com.intellij.codeInsight.intention.PriorityAction.Priority.TOP;
import static com.intellij.database.DatabaseBundle.message;
import static com.intellij.util.ObjectUtils.notNull;
import static com.intellij.util.containers.JBIterable.from;
import static com.intellij.util.containers.JBIterable.of;

public final class DatabaseRunners {
  /**
   * No instances; every member is static.
   */
  private DatabaseRunners() {
  }

  /**
   * Builds runners that run the statements of a console-provider Info in a chosen data source and
   * schema. Returns an empty list when there is nothing to run (no info, no statements or no
   * editor), when the editor is an injected window that is no longer valid, or when the editor has
   * no backing file. The shared consumer attaches a JdbcConsole for the picked session, then runs
   * the query either at once or after a schema choice, depending on the Boolean the chosen runner
   * passes.
   */
  public static @NotNull List<Runner> getAttachDataSourceSchemasRunners(@Nullable Info info) {
    if (info == null || info.model.statements().isEmpty() || info.editor == null) return Collections.emptyList();

    if (info.editor instanceof EditorWindow && !((EditorWindow)info.editor).isValid()) {
      return Collections.emptyList();
    }
    VirtualFile virtualFile = info.editor.getVirtualFile();
    if (virtualFile == null) return Collections.emptyList();

    Project project = info.originalFile.getProject();
    // This title is passed down to DatabaseSessionManager.getSession when a data-source entry
    // runs.
    @Nls String title = SessionsUtil.getSessionTitle(virtualFile);

    BiConsumer<? super DatabaseSession, Boolean> consumer = (newSession, chooseSchema) -> {
      // Nothing runs if no console could be attached for the session.
      JdbcConsole console = JdbcConsoleProvider.attachConsole(project, newSession, virtualFile);
      if (console == null) return;

      // A GenericSQL script held in an in-memory LightVirtualFile takes the dialect of the
      // attached data source's DBMS. The file language is switched, the file is reparsed so its
      // PSI follows the new dialect, and the script model is updated to match. No switch happens
      // when no dialect is registered for that DBMS.
      if (info.model instanceof SqlScriptModel<?> sqlScriptModel && "GenericSQL".equals(sqlScriptModel.getLanguage().getID())) {
        VirtualFile file = sqlScriptModel.getVirtualFile();
        if (file instanceof LightVirtualFile lightVirtualFile) {
          SqlLanguageDialect dialect = SqlLanguageDialect.EP.forDbms(console.getDataSource().getDbms());
          if (dialect != null) {
            lightVirtualFile.setLanguage(dialect);
            FileContentUtilCore.reparseFiles(lightVirtualFile);
            sqlScriptModel.setLanguage(dialect);
          }
        }
      }
      // The query run is wrapped once so both branches can use it; with chooseSchema set, it is
      // handed to the schema chooser as its follow-up instead of running now.
      Runnable runnable = () -> JdbcConsoleProvider.doRunQueryInConsole(console, info);
      if (chooseSchema) {
        chooseSchemaAndRun(info.editor, runnable);
      }
      else {
        runnable.run();
      }
    };

    // The data-source lookups use info.file, while the project above comes from info.originalFile.
    return getAttachDataSourceSchemasRunners(info.file, virtualFile, title, consumer);
  }

  /**
   * A forced data source yields exactly one runner. If the file is already tied to a data source
   * and schema, it is a plain data-source runner that calls the consumer with false. Otherwise it
   * is a data-source group with default-schema and choose-schema entries. Without a forced data
   * source, the full list is built with no current session.
   */
  public static @NotNull List<Runner> getAttachDataSourceSchemasRunners(@NotNull PsiFile file,
                                                                        @NotNull VirtualFile virtualFile,
                                                                        @NotNull @Nls String title,
                                                                        @NotNull BiConsumer<? super @NotNull DatabaseSession, Boolean> consumer) {
    DbDataSource forcedDataSource = DbImplUtil.getForcedDataSourceForExec(file);
    if (forcedDataSource != null) {
      if (DbVFSUtils.isAssociatedWithDataSourceAndSchema(virtualFile)) {
        // Adapts the two-argument consumer to the one-argument form createDataSourceRunner takes,
        // fixing the schema flag to false.
        return Collections.singletonList(createDataSourceRunner(forcedDataSource, title, (session) -> {consumer.accept(session, false);}));
      }
      return Collections.singletonList(createDataSourceSchemasRunner(forcedDataSource, title, consumer));
    }
    return getDataSourceSchemasRunners(file, title, null, consumer);
  }

  /**
   * Adds a detach entry when a current session exists, then one schema group per data source
   * suited to the file, skipping the current session's data source. The detach entry calls the
   * consumer with a null session. A null id never equals a unique id, so nothing is skipped when
   * current is null.
   */
  private static @NotNull List<Runner> getDataSourceSchemasRunners(@NotNull PsiFile file,
                                                                   @NotNull @Nls String title,
                                                                   @Nullable DatabaseSession current,
                                                                   @NotNull BiConsumer<? super @Nullable DatabaseSession, Boolean> consumer) {
    List<Runner> result = new ArrayList<>();
    String currentDataSourceId = current == null ? null : current.getConnectionPoint().getDataSource().getUniqueId();

    if (currentDataSourceId != null) {
      result.add(createPriorityRunner(HIGH, message("detach.data.source"), false, false, false, AllIcons.Actions.Cancel, () -> {
        consumer.accept(null, false);
      }));
    }

    JBIterable<DbDataSource> dataSources = DbImplUtil.getAppropriateDataSourcesForExec(file);
    for (DbDataSource dataSource : dataSources) {
      if (dataSource.getUniqueId().equals(currentDataSourceId)) continue;
      result.add(createDataSourceSchemasRunner(dataSource, title, consumer));
    }

    JBIterable<DbDataSource> allDataSources = DbImplUtil.getAllDataSourcesForExec(file);
    // Takes at most one more element than the suited list, so the count stops early. Example: with
    // 3 suited and 5 overall, take(4) gives 4, which is not 3, so the all group is added. With 3
    // overall, take(4) gives 3 and the list is returned as is.
    if (dataSources.size() == allDataSources.take(dataSources.size() + 1).size()) {
      return result;
    }
    // The all group lists every data source except the current one, including those already listed
    // above. Its sub-runners are built once here, not on each getSubRunners call.
    final List<Runner> allDataSourcesSubRunners = allDataSources
      .filter(dataSource -> !dataSource.getUniqueId().equals(currentDataSourceId))
      .map(dataSource -> createDataSourceSchemasRunner(dataSource, title, consumer))
      .toList();
    // A non-running group with an empty icon and no action of its own; it only holds the
    // sub-runners.
    Runner allDataSourcesRunner = new MyRunner(message("all.runner.title"), false, false, true, EmptyIcon.ICON_16, null, null, EmptyRunnable.getInstance()){
      @Override
      public @NotNull List<Runner> getSubRunners() {
        return allDataSourcesSubRunners;
      }
    };

    result.add(allDataSourcesRunner);
    return result;
  }

  /**
   * Builds a named data-source group with two choices. The default-schema entry has HIGH priority
   * and is flagged as the default sub-runner; the choose-schema entry is not. Both get a session
   * through runInDataSource and differ only in the Boolean they pass on, which the caller's
   * consumer reads as whether to ask for a schema.
   */
  private static @NotNull Runner createDataSourceSchemasRunner(@NotNull DbDataSource dataSource,
                                                               @NotNull @Nls String title,
                                                               @NotNull BiConsumer<? super DatabaseSession, Boolean> consumer) {
    Runnable defaultSchemaRunnable = () -> runInDataSource(dataSource, title, session -> consumer.accept(session, false));
    Runner defaultSchemaRunner = createPriorityRunner(HIGH, message("use.default.schema"), false, true, false, EmptyIcon.ICON_16, defaultSchemaRunnable);

    Runnable chooseSchemaRunnable = () -> runInDataSource(dataSource, title, session -> consumer.accept(session, true));
    Runner chooseSchemaRunner = createRunner(message("choose.schema"), EmptyIcon.ICON_16, null, chooseSchemaRunnable);

    // The group is marked running, carries the data source's icon and explorer color, and is not
    // flagged to be chosen when alone.
    return new MyRunner(dataSource.getName(), true,false, false, dataSource.getIcon(),
                        getDataSourceRunnerColor(dataSource),
                        null, EmptyRunnable.getInstance()) {
      @Override
      public @NotNull List<Runner> getSubRunners() {
        return Arrays.asList(defaultSchemaRunner, chooseSchemaRunner);
      }
    };
  }

  /**
   * Runs ChooseSchemaAction against the data context of the editor's content component, with
   * "unknown" as the action place. The follow-up runnable is wrapped in invokeLater, so it runs in
   * a later event on the application's queue rather than inside the action call. A null runnable
   * stays null.
   */
  public static void chooseSchemaAndRun(@NotNull Editor editor, @Nullable Runnable runnable) {
    ChooseSchemaAction action = new ChooseSchemaAction();
    DataContext dataContext = DataManager.getInstance().getDataContext(editor.getContentComponent());
    AnActionEvent event = AnActionEvent.createFromAnAction(action, null, "unknown", dataContext);
    Runnable finalRunnable = runnable == null ? null : () -> ApplicationManager.getApplication().invokeLater(runnable);
    action.actionPerformed(event, finalRunnable);
  }

  /**
   * Same choice as the schema variant but with one plain runner per data source. A forced data
   * source yields a single runner; otherwise the full list is built with no current session, so no
   * detach entry appears.
   */
  public static @NotNull List<Runner> getAttachDataSourceRunners(@NotNull PsiFile file,
                                                                 @NotNull @Nls String title,
                                                                 @NotNull Consumer<? super @NotNull DatabaseSession> consumer) {
    DbDataSource forcedDataSource = DbImplUtil.getForcedDataSourceForExec(file);
    if (forcedDataSource != null) {
      return Collections.singletonList(createDataSourceRunner(forcedDataSource, title, consumer));
    }
    return getDataSourceRunners(file, title, null, consumer);
  }

  /**
   * Builds the switch list for a file that already has a session. A detach entry that calls the
   * consumer with null comes first, and the current data source is left out of both the suited
   * list and the all group.
   */
  public static @NotNull List<Runner> getSwitchDataSourceRunners(@NotNull PsiFile file,
                                                                 @NotNull @Nls String title,
                                                                 @NotNull DatabaseSession current,
                                                                 @NotNull Consumer<? super @Nullable DatabaseSession> consumer) {
    return getDataSourceRunners(file, title, current, consumer);
  }

  /**
   * Mirrors getDataSourceSchemasRunners, but the leaves are plain data-source runners and the
   * consumer takes only the session.
   */
  private static @NotNull List<Runner> getDataSourceRunners(@NotNull PsiFile file,
                                                            @NotNull @Nls String title,
                                                            @Nullable DatabaseSession current,
                                                            @NotNull Consumer<? super @Nullable DatabaseSession> consumer) {
    List<Runner> result = new ArrayList<>();
    // current is null on the attach path, so only the switch path adds a detach entry and skips a
    // data source.
    String currentDataSourceId = current == null ? null : current.getConnectionPoint().getDataSource().getUniqueId();

    if (currentDataSourceId != null) {
      result.add(createPriorityRunner(HIGH, message("detach.data.source"), false, false, false, AllIcons.Actions.Cancel, () -> {
        consumer.consume(null);
      }));
    }

    JBIterable<DbDataSource> dataSources = DbImplUtil.getAppropriateDataSourcesForExec(file);
    for (DbDataSource dataSource : dataSources) {
      if (dataSource.getUniqueId().equals(currentDataSourceId)) continue;
      result.add(createDataSourceRunner(dataSource, title, consumer));
    }

    JBIterable<DbDataSource> allDataSources = DbImplUtil.getAllDataSourcesForExec(file);
    // Same early-stopping size check as in the schema variant.
    if (dataSources.size() == allDataSources.take(dataSources.size() + 1).size()) {
      return result;
    }

    final List<Runner> allDataSourcesSubRunners = allDataSources
      .filter(dataSource -> !dataSource.getUniqueId().equals(currentDataSourceId))
      .map(dataSource -> createDataSourceRunner(dataSource, title, consumer))
      .toList();
    Runner allDataSourcesRunner = new MyRunner(message("all.runner.title"), false, false, true, EmptyIcon.ICON_16, null, null, EmptyRunnable.getInstance()){
      @Override
      public @NotNull List<Runner> getSubRunners() {
        return allDataSourcesSubRunners;
      }
    };

    result.add(allDataSourcesRunner);
    return result;
  }

  /**
   * Connected data sources get HIGH priority. Both branches mark the entry running and choosable
   * when alone, so only the priority differs.
   */
  private static @NotNull Runner createDataSourceRunner(@NotNull DbDataSource dataSource,
                                                        @NotNull @Nls String title,
                                                        @NotNull Consumer<? super DatabaseSession> consumer) {
    Runnable runnable = () -> runInDataSource(dataSource, title, consumer);
    LocalDataSource localDataSource = DbImplUtilCore.getLocalDataSource(dataSource);
    if (DbImplUtil.isConnected(dataSource.getProject(), localDataSource)) {
      return createPriorityRunner(HIGH, dataSource.getName(), dataSource.getIcon(), getDataSourceRunnerColor(dataSource), runnable);
    }
    return createRunner(dataSource.getName(), dataSource.getIcon(), getDataSourceRunnerColor(dataSource), runnable);
  }

  /**
   * Looks up a session for the data source's local data source under the given title, and passes
   * it to the consumer within the same call.
   */
  public static void runInDataSource(@NotNull DbDataSource dataSource,
                                     @NotNull @Nls String title,
                                     @NotNull Consumer<? super DatabaseSession> consumer) {
    Project project = dataSource.getProject();
    LocalDataSource localDataSource = DbImplUtilCore.getLocalDataSource(dataSource);

    DatabaseSession session = DatabaseSessionManager.getSession(project, localDataSource, title);
    consumer.consume(session);
  }

  /**
   * Returns the explorer background color only when the project uses colors in the database
   * explorer and an effective color bunch exists; otherwise returns null.
   */
  private static @Nullable Color getDataSourceRunnerColor(@NotNull DbDataSource dbDataSource) {
    ColorBunch bunch = null;
    boolean useColors = DatabaseColorManager.useColorsInDatabaseExplorer(dbDataSource.getProject());
    if (useColors) {
      bunch = DatabaseColorManager.getEffectiveColorBunch(dbDataSource);
    }
    return bunch != null ? bunch.getBackgroundColor() : null;
  }

  /**
   * Lists a new-session entry first, then one entry per session of the same local data source. The
   * current session is excluded by identity, not by equals.
   */
  public static @NotNull List<Runner> getSessionRunners(@NotNull DatabaseSession current,
                                                        @NotNull @Nls String title,
                                                        @NotNull Consumer<? super DatabaseSession> consumer) {
    Project project = current.getProject();
    LocalDataSource localDataSource = current.getTarget().getDataSource();

    List<Runner> result = new ArrayList<>();

    result.add(createNewSessionRunner(project, localDataSource, title, consumer));
    for (DatabaseSession session : DatabaseSessionManager.getSessions(project, localDataSource)) {
      if (session == current) continue;
      result.add(createSessionRunner(session, consumer));
    }
    return result;
  }


  /**
   * The icon layers the "new" marker over the disconnected-session icon. A fresh session is opened
   * under the title only when the entry runs, so building the list opens nothing.
   */
  private static @NotNull Runner createNewSessionRunner(@NotNull Project project,
                                                        @NotNull LocalDataSource localDataSource,
                                                        final @Nls @NotNull String title,
                                                        @NotNull Consumer<? super DatabaseSession> consumer) {
    Icon icon = LayeredIcon.create(SessionsUiUtil.getIcon(false), AllIcons.Actions.New);

    Runnable runnable = () -> {
      DatabaseSession session = DatabaseSessionManager.openSession(project, localDataSource, title);
      consumer.consume(session);
    };

    return createPriorityRunner(HIGH, message("new.session"), false, false, false, icon, runnable);
  }

  /**
   * The icon reflects the session's connection state at the time the list is built.
   */
  private static @NotNull Runner createSessionRunner(@NotNull DatabaseSession session,
                                                     @NotNull Consumer<? super DatabaseSession> consumer) {
    String title = session.getTitle();
    return createRunner(title, SessionsUiUtil.getIcon(session.isConnected()), null, () -> consumer.consume(session));
  }


  /**
   * Builds a data-source group whose sub-runners are computed anew on every getSubRunners call, so
   * the console directory and running consoles are read at that moment. Without a console root
   * directory, only the new-console entry is offered. Otherwise the order is new console, jump to
   * console files, then the default console.
   */
  public static @NotNull Runner createDataSourceConsolesRunner(@NotNull DbDataSource dataSource,
                                                               @NotNull Consumer<? super VirtualFile> consumer) {
    Project project = dataSource.getProject();
    return new MyRunner(dataSource.getName(), false, false, true, dataSource.getIcon(0), getDataSourceRunnerColor(dataSource), null, EmptyRunnable.getInstance()) {
      @Override
      public @NotNull List<Runner> getSubRunners() {
        VirtualFile consoleDir = DatabaseEditorHelper.getConsoleRootDir(dataSource);
        Runner newQueryFileRunner = createNewConsoleRunner(project, dataSource, consumer);
        if (consoleDir == null) return Collections.singletonList(newQueryFileRunner);

        Runner defRunner = createDefConsolesRunner(project, dataSource, consumer);

        JBIterable<Runner> res = of(newQueryFileRunner)
                    .append(createFocusConsolesDirRunner(project, dataSource));
        if (defRunner != null) res = res.append(defRunner);

        return res.toList();
      }
    };
  }

  /**
   * The default-console entry has TOP priority, is the default sub-runner, and is marked running
   * when an active JdbcConsole already uses the existing default console file. When run, it passes
   * that existing file or, if none was found at build time, the file getConsoleVirtualFile
   * returns. A null from that call throws NullPointerException.
   */
  private static @Nullable Runner createDefConsolesRunner(Project project,
                                                             DbDataSource dataSource,
                                                             @NotNull Consumer<? super VirtualFile> consumer) {
    // Keys are the virtual files of the project's active consoles, so the running check is a key
    // lookup.
    Map<VirtualFile,JdbcConsole> allRunningFiles = from(JdbcConsole.getActiveConsoles(project)).toReverseMap(JdbcConsole::getVirtualFile);
    VirtualFile defaultConsoleFile = DatabaseEditorHelper.findExistingConsoleVirtualFile(dataSource);
    return DatabaseRunners.createPriorityRunner(TOP, message("console.default"), null, allRunningFiles.containsKey(defaultConsoleFile), true, true,
                                                DatabaseIcons.Console, () -> consumer.consume(notNull(defaultConsoleFile, () -> Objects.requireNonNull(
                                                  DatabaseEditorHelper.getConsoleVirtualFile(dataSource)))));
  }

  /**
   * The new-console entry is the default sub-runner only when there is no console root directory,
   * which is exactly when it is the sole sub-runner. It creates a console file only when the data
   * source resolves to a local data source; otherwise running it does nothing.
   */
  private static @NotNull Runner createNewConsoleRunner(Project project,
                                                        DbDataSource dataSource,
                                                        @NotNull Consumer<? super VirtualFile> consumer) {
    VirtualFile consoleDir = DatabaseEditorHelper.getConsoleRootDir(dataSource);
    Icon newIcon = AllIcons.Actions.AddMulticaret;
    String newRunnerName = message("console.new.console");
    LocalDataSource localDataSource = DbImplUtilCore.getMaybeLocalDataSource(dataSource);
    return createPriorityRunner(LOW, newRunnerName, false, consoleDir == null, true, newIcon, () -> {
      if (localDataSource != null) {
        consumer.consume(DatabaseEditorHelper.createNewConsoleVirtualFile(localDataSource));
      }
    });
  }

  /**
   * Activates the Project view and then selects the console root directory. The directory is
   * looked up when the entry is built, and nothing happens if the tool window is absent.
   */
  @NotNull
  private static Runner createFocusConsolesDirRunner(Project project, DbDataSource dataSource) {
    VirtualFile consoleDir = DatabaseEditorHelper.getConsoleRootDir(dataSource);
    return DatabaseRunners.createPriorityRunner(LOW, message("jump.to.console.files"), false, false, false, DatabaseIcons.Folder, () -> {
      ToolWindow toolWindow = ToolWindowManager.getInstance(project).getToolWindow(ToolWindowId.PROJECT_VIEW);
      if (toolWindow != null) {
        toolWindow.activate(() -> ProjectView.getInstance(project).select(null, consoleDir, true));
      }
    });
  }

  /**
   * Short form without secondary text.
   */
  public static @NotNull Runner createConsoleRunner(@NotNull JdbcConsole console, @NotNull Runnable runnable) {
    return createConsoleRunner(console, null, runnable);
  }

  /**
   * The title is the console root type's substituted name for the console file, falling back to
   * the console's display name when that is null.
   */
  public static @NotNull Runner createConsoleRunner(@NotNull JdbcConsole console, @Nullable @Nls String secondaryText, @NotNull Runnable runnable) {
    DbConsoleRootType rootType = DbConsoleRootType.getInstance();
    String title = rootType.substituteName(console.getProject(), console.getVirtualFile(), false);
    title = title != null ? title : console.getDisplayName();
    return DatabaseRunners.createRunner(title, secondaryText, EmptyIcon.ICON_16, null, runnable);
  }

  /**
   * Priority entry without color or secondary text; the caller sets all three flags.
   */
  private static @NotNull Runner createPriorityRunner(@NotNull PriorityAction.Priority priority,
                                                      @NotNull @Nls String displayName,
                                                      boolean running,
                                                      boolean defaultSubRunner,
                                                      boolean shouldBeChosenIfAlone,
                                                      @Nullable Icon icon,
                                                      @NotNull Runnable runnable){
    return new PriorityRunner(displayName, running, defaultSubRunner, shouldBeChosenIfAlone, icon, null, null, runnable,
                              priority);
  }

  /**
   * Priority entry for a data source: always marked running and choosable when alone, never the
   * default sub-runner.
   */
  private static @NotNull Runner createPriorityRunner(@NotNull PriorityAction.Priority priority,
                                                      @NotNull @Nls String displayName,
                                                      @Nullable Icon icon,
                                                      @Nullable Color color,
                                                      @NotNull Runnable runnable) {
    return new PriorityRunner(displayName, true, false, true, icon, color, null, runnable, priority);
  }

  /**
   * Same as the first overload plus secondary text, still without color.
   */
  private static @NotNull Runner createPriorityRunner(@NotNull PriorityAction.Priority priority,
                                                      @NotNull @Nls String displayName,
                                                      @Nullable @Nls String secondaryText,
                                                      boolean running,
                                                      boolean defaultSubRunner,
                                                      boolean shoundBeChosenIfAlone,
                                                      @Nullable Icon icon,
                                                      @NotNull Runnable runnable){
    return new PriorityRunner(displayName, running, defaultSubRunner, shoundBeChosenIfAlone, icon, null, secondaryText, runnable,
                              priority);
  }

  /**
   * Entries without priority are marked running, not default, and choosable when alone.
   */
  private static @NotNull Runner createRunner(@Nls(capitalization = Nls.Capitalization.Title) @NotNull String title,
                                              @Nullable Icon icon,
                                              @Nullable Color color,
                                              @NotNull Runnable runnable) {
    return new MyRunner(title, true, false, true, icon, color, null, runnable);
  }

  /**
   * Same as above, with secondary text.
   */
  private static @NotNull Runner createRunner(@Nls(capitalization = Nls.Capitalization.Title) @NotNull String title,
                                              @Nls @Nullable String secondaryText,
                                              @Nullable Icon icon,
                                              @Nullable Color color,
                                              @NotNull Runnable runnable) {
    return new MyRunner(title, true, false, true, icon, color, secondaryText, runnable);
  }

  /**
   * Immutable Runner that returns the values fixed at construction and delegates run to the stored
   * Runnable. Group entries subclass it anonymously, override getSubRunners, and give an
   * EmptyRunnable for run.
   */
  static class MyRunner extends Runner {
    final @Nls(capitalization = Nls.Capitalization.Title) String displayName;
    final boolean running;
    final boolean defaultSubRunner;
    final boolean shouldBeChosenIfAlone;
    final Icon icon;
    final Color color;
    final String secondaryText;
    final Runnable runnable;

    MyRunner(@Nls(capitalization = Nls.Capitalization.Title) @NotNull String displayName,
             boolean running,
             boolean defaultSubRunner,
             boolean shouldBeChosenIfAlone,
             @Nullable Icon icon,
             @Nullable Color color,
             @Nullable @Nls String secondaryText,
             @NotNull Runnable runnable) {
      this.displayName = displayName;
      this.running = running;
      this.defaultSubRunner = defaultSubRunner;
      this.shouldBeChosenIfAlone = shouldBeChosenIfAlone;
      this.icon = icon;
      this.color = color;
      this.runnable = runnable;
      this.secondaryText = secondaryText;
    }

    @Override
    public String getDisplayName() {
      return displayName;
    }

    @Override
    public Icon getIcon() {
      return icon;
    }

    @Override
    public @Nullable Color getColor() {
      return color;
    }

    @Override
    public boolean isAlreadyRunning() {
      return running;
    }

    @Override
    public boolean isDefaultSubRunner() {
      return defaultSubRunner;
    }

    @Override
    public boolean shouldBeChosenIfAlone() {
      return shouldBeChosenIfAlone;
    }

    @Override
    public @Nullable String getSecondaryText() {
      return secondaryText;
    }

    /**
     * Runs the stored Runnable on the calling thread; any deferral is up to that Runnable, as with
     * the invokeLater wrapping in chooseSchemaAndRun.
     */
    @Override
    public void run() {
      runnable.run();
    }
  }

  /**
   * Adds a fixed PriorityAction priority to MyRunner. The factories use HIGH for detach, default
   * schema, connected data sources and new session; TOP for the default console; and LOW for the
   * new-console and jump-to-files entries.
   */
  static class PriorityRunner extends MyRunner implements PriorityAction {
    private final PriorityAction.Priority myPriority;

    PriorityRunner(@Nls(capitalization = Nls.Capitalization.Title) @NotNull String displayName,
                   boolean running,
                   boolean defaultSubRunner,
                   boolean shouldBeChosenIfAlone,
                   @Nullable Icon icon,
                   @Nullable Color color,
                   @Nullable @Nls String secondaryText,
                   @NotNull Runnable runnable,
                   @NotNull PriorityAction.Priority priority){
      super(displayName, running, defaultSubRunner, shouldBeChosenIfAlone, icon, color, secondaryText, runnable);
      this.myPriority = priority;
    }

    @Override
    public @NotNull Priority getPriority(){
      return myPriority;
    }
  }
}
