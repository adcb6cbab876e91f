/*
 * Checks database drivers and the data sources that use them, and reports each issue as a
 * DataSourceProblem passed to a consumer, often with a FixWithProgress that can repair it.
 * collectProblems reports a driver's invalid URL templates. The static finders check the SQL
 * dialect, check the driver's constraints against the data source version, and decide for each
 * artifact whether driver files must be copied, downloaded or updated. findDriverFilesProblems
 * first gathers the per-artifact problems into a list, so that several download fixes tagged
 * INVALID_FILES can be merged into one. The file fixes run MyDriverDownloader, which rewrites the
 * driver's artifact reference on the UI thread, then copies or downloads the files and notifies
 * the editor.
 */
package com.intellij.database.dataSource.validation;

import com.intellij.database.DatabaseBundle;
import com.intellij.database.Dbms;
import com.intellij.database.dataSource.ArtifactProblemFix;
import com.intellij.database.dataSource.DataSourceConfigurable;
import com.intellij.database.dataSource.DataSourceUiUtil;
import com.intellij.database.dataSource.DatabaseDriver;
import com.intellij.database.dataSource.DatabaseDriver.ArtifactRef;
import com.intellij.database.dataSource.DatabaseDriverClasspathManager;
import com.intellij.database.dataSource.DatabaseDriverImpl;
import com.intellij.database.dataSource.DatabaseDriverManager;
import com.intellij.database.dataSource.DatabaseDriverUtils;
import com.intellij.database.dataSource.LocalDataSource;
import com.intellij.database.dataSource.artifacts.ArtifactFilesSource;
import com.intellij.database.dataSource.artifacts.DatabaseArtifactContext;
import com.intellij.database.dataSource.artifacts.DatabaseArtifactList;
import com.intellij.database.dataSource.artifacts.DatabaseArtifactLoader;
import com.intellij.database.dataSource.artifacts.DatabaseArtifactManager;
import com.intellij.database.dataSource.url.template.UrlTemplate;
import com.intellij.database.util.DbImplUtilCore;
import com.intellij.database.util.DbSqlUtil;
import com.intellij.database.util.DbSqlUtilCore;
import com.intellij.database.view.ui.ActualConfigInfoProvider;
import com.intellij.database.view.ui.DatabaseConfigEditor;
import com.intellij.database.view.ui.DatabaseDriverConfigurable;
import com.intellij.ide.IdeCoreBundle;
import com.intellij.lang.Language;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.progress.ProgressIndicator;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Condition;
import com.intellij.openapi.util.NlsSafe;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.text.HtmlChunk;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.sql.dialects.SqlLanguageDialect;
import com.intellij.util.ArrayUtil;
import com.intellij.util.Consumer;
import com.intellij.util.ExceptionUtil;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.util.containers.JBIterable;
import com.intellij.util.net.IOExceptionDialog;
import com.intellij.util.ui.classpath.SimpleClasspathElement;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

import org.eclipse.aether.transfer.TransferCancelledException;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class DatabaseDriverValidator extends DatabaseConfigValidator<DatabaseDriverImpl> {
  private static final Logger LOG = Logger.getInstance(DatabaseDriverValidator.class);
  /**
   * Problem id for missing or wrong driver files. findDriverFilesProblems looks for this id when
   * it merges several download fixes into a single problem, so any problem that should be merged
   * must carry it.
   */
  public static final String INVALID_FILES = "INVALID_FILES";
  /**
   * Problem id for files that can be copied from local storage or switched to a newer version.
   * Problems with this id are never merged.
   */
  public static final String COPY_FILES = "COPY_FILES";

  @Override
  public Class<DatabaseDriverImpl> getTargetClass() {
    return DatabaseDriverImpl.class;
  }

  /**
   * Reports only URL template errors. All of them go into one WARNING problem on the driver, which
   * has a Navigate action but no fix. A driver with no template errors produces nothing.
   */
  @Override
  public void collectProblems(@NotNull Project project,
                              @NotNull DatabaseDriverImpl driver,
                              @NotNull Consumer<? super DataSourceProblem> problems,
                              @Nullable ActualConfigInfoProvider configInfoProvider) {
    if (!driver.getTemplatesErrors().isEmpty()) {
      StringBuilder msg = new StringBuilder();
      // Each error becomes its own indented line. For example, the errors (T1, "bad") and (T2,
      // "x") give "<br>" plus four non-breaking spaces, "T1 &mdash; bad", then the same for T2.
      // Names and messages are XML-escaped because the text is shown as HTML.
      for (Pair<UrlTemplate, String> pair : driver.getTemplatesErrors()) {
        msg.append("<br>&nbsp;&nbsp;&nbsp;&nbsp;").append(
          StringUtil.escapeXmlEntities(pair.getFirst().getName())).append(" &mdash; ").append(StringUtil.escapeXmlEntities(pair.getSecond()));
      }
      @NlsSafe String shortDesc = msg.toString();
      String longDesc = DatabaseBundle.message("driver.a.href.action0.0.a.has.invalid.templates.1",
                                               StringUtil.escapeXmlEntities(driver.getFullName()),
                                               shortDesc);
      problems.consume(new DataSourceProblem(driver, null, DataSourceProblem.Level.WARNING,
         new DataSourceProblem.HyperText(DatabaseBundle.message("notification.title.invalid.template"), shortDesc, longDesc,
          new DataSourceProblem.Navigate(driver)), null));
    }
  }

  /**
   * Warns when the data source's SQL language differs from the one preferred for its Dbms. The
   * problem is attached to the data source, but its fix changes the driver's dialect.
   */
  public static void findDriverLanguageProblem(@Nullable DatabaseDriver driver,
                                               @NotNull Consumer<? super DataSourceProblem> problems,
                                               @NotNull LocalDataSource dataSource) {
    if (driver == null) return;
    Language current = DbSqlUtilCore.getLanguage(dataSource);
    Language best = DbSqlUtil.getLanguage(dataSource.getDbms());

    // When the best language is a dialect, there are two early exits: the dialect's Dbms is
    // UNKNOWN, or the current language is a dialect of that same Dbms. Any dialect of the right
    // database therefore counts as consistent, even if it is not the exact same Language object.
    if (best instanceof SqlLanguageDialect) {
      Dbms dbms = ((SqlLanguageDialect)best).getDbms();
      if (dbms == Dbms.UNKNOWN) {
        return;
      }
      if (current instanceof SqlLanguageDialect && ((SqlLanguageDialect)current).getDbms() == dbms) {
        return;
      }
    }
    // For languages that are not dialects, only identity with the best language counts as
    // consistent.
    if (current == best) return;

    FixWithProgress fix = new FixWithProgress(DatabaseBundle.message("progress.title.use.language", best.getDisplayName())) {
      @Override
      public void run(@NotNull ProgressIndicator indicator, @Nullable DatabaseConfigEditor editor) {
        // Without an editor, the live driver is changed directly, which requires it to be a
        // DatabaseDriverImpl. With an editor, the change goes through the driver's configurable on
        // the UI thread, so the open settings UI stays in step.
        if (editor == null) {
          fix((DatabaseDriverImpl)driver);
        } else {
          ApplicationManager.getApplication().invokeAndWait(() -> {
            DatabaseDriverConfigurable configurable = editor.getConfigurable(driver, true, DatabaseDriverConfigurable.class);
            if (configurable != null) {
              DataSourceUiUtil.modify(this::fix, configurable);
            }
          });
        }
      }

      void fix(DatabaseDriverImpl dr) {
        dr.setSqlDialect(best.getID());
      }
    };
    String desc = DatabaseBundle.message("notification.content.it.recommended.to.use.dialect.instead", best.getDisplayName(),
                                         current.getDisplayName());
    // The short text adds a "$ACTION0" link labelled with the fix name, which points at the first
    // action, the fix. The long text is the plain description.
    DataSourceProblem.HyperText text = new DataSourceProblem.HyperText(DatabaseBundle.message("notification.title.inconsistent.language"),
                                                                       desc + " " + HtmlChunk.link("$ACTION0", fix.getName()),
                                                                       desc, fix);
    problems.consume(new DataSourceProblem(dataSource, null, DataSourceProblem.Level.WARNING, text, fix));
  }

  /**
   * Runs findArtifactProblems once for each driver artifact into a temporary list, then passes the
   * collected problems on. A null driver reports nothing.
   */
  public static void findDriverFilesProblems(@NotNull Project project,
                                 @Nullable DatabaseDriver driver,
                                 @NotNull Consumer<? super DataSourceProblem> problems,
                                 @NotNull LocalDataSource dataSource) {
    if (driver == null) return;
    List<ArtifactRef> artifacts = driver.getArtifacts();
    List<DataSourceProblem> tmpProblems = new ArrayList<>();
    for (ArtifactRef artifact : artifacts) {
      findArtifactProblems(driver, tmpProblems::add, dataSource, artifact, project);
    }
    // Merging only happens when at least two problems were found. All INVALID_FILES problems are
    // taken out of the list, and one ERROR problem is added at the end whose fix runs the removed
    // fixes in order. For example, three artifacts with missing files give three INVALID_FILES
    // problems, which become one "download missing files" problem. A lone problem is left as it
    // is.
    if (tmpProblems.size() > 1) {
      // combine 'download missing files' fixes into one
      List<FixWithProgress> tasks = new ArrayList<>();
      Iterator<DataSourceProblem> it = tmpProblems.iterator();
      while (it.hasNext()) {
        DataSourceProblem problem = it.next();
        if (problem.getId() == INVALID_FILES) {
          tasks.add(problem.getFix());
          it.remove();
        }
      }
      if (!tasks.isEmpty()) {
        // The merged fix borrows its name from the first collected task. It shares the one
        // progress indicator and the editor with every task.
        FixWithProgress fix = new FixWithProgress(tasks.get(0).getName()) {
          @Override
          public void run(@NotNull ProgressIndicator indicator, @Nullable DatabaseConfigEditor editor) {
            for (FixWithProgress task : tasks) {
              task.run(indicator, editor);
            }
          }
        };
        String desc =
          DatabaseBundle.message("notification.content.href.action0.download.missing.driver.files");
        tmpProblems.add(
          new DataSourceProblem(driver, INVALID_FILES, DataSourceProblem.Level.ERROR,
                                new DataSourceProblem.HyperText("", desc, desc, fix),
                                fix));
      }
    }
    for (DataSourceProblem problem : tmpProblems) {
      problems.consume(problem);
    }
  }

  /**
   * Wraps an ArtifactProblemFix from the classpath manager as an ERROR problem. Because it carries
   * the INVALID_FILES id, findDriverFilesProblems can merge it with the other download fixes.
   */
  private static void handleArtifactProblemFix(@NotNull ArtifactProblemFix fix,
                                               @NotNull DatabaseDriver driver,
                                               DataSourceProblem.Navigate navigate,
                                               @NotNull Consumer<? super DataSourceProblem> problems) {
    FixWithProgress fixWithProgress = new FixWithProgress(fix.getFixName()) {
      @Override
      public void run(@NotNull ProgressIndicator indicator, @Nullable DatabaseConfigEditor editor) {
        // Sets the fix's progress message, then invokes its actions one by one in the order given.
        indicator.setText(fix.getFixProgressMessage());
        fix.getFixActions().forEach(e -> e.invoke());
      }
    };
    DataSourceProblem problem = new DataSourceProblem(driver, DatabaseDriverValidator.INVALID_FILES, DataSourceProblem.Level.ERROR,
                                                      new DataSourceProblem.HyperText("", fix.getShortHyperTextDescription(),
                                                                                      fix.getHyperTestDescription(),
                                                                                      fixWithProgress, navigate),
                                                      fixWithProgress);
    problems.consume(problem);
  }

  /**
   * Decides what one artifact needs. LOCAL_STORAGE means a silent copy fix. REMOTE_STORAGE means a
   * missing-files error, or a download error with a fix. Otherwise, an outdated version leads to
   * an update hint. After any of these, the manager's own artifact problem fix is added too.
   */
  private static void findArtifactProblems(@NotNull DatabaseDriver driver,
                                           @NotNull Consumer<? super DataSourceProblem> problems,
                                           @NotNull LocalDataSource dataSource,
                                           ArtifactRef artifact,
                                           @NotNull Project project) {
    @NlsSafe String driverName = StringUtil.escapeXmlEntities(driver.getName());
    DataSourceProblem.Navigate navigate = new DataSourceProblem.Navigate(driver);
    DatabaseDriverClasspathManager manager = DatabaseDriverClasspathManager.Companion.getInstance(project);
    DatabaseArtifactContext artifactContext = DatabaseArtifactContext.Companion.getInstance(project, dataSource);
    List<SimpleClasspathElement> curClassPath = manager.getAdditionalClasspathElements(driver, artifactContext);
    DatabaseArtifactList artifactList = DatabaseArtifactManager.getArtifacts();
    DatabaseArtifactContext context = DatabaseArtifactContext.Companion.getInstance(project, dataSource);
    ArtifactFilesSource filesSource = DatabaseDriverUtils.getDriverFilesSource(artifactList, artifact.getId(), artifact.getArtifactVersion(),
                                                                               curClassPath, context);
    // The files source depends on the artifact id, its configured version and the driver's extra
    // classpath. At most one of needCopy and needDownload is true.
    boolean needCopy = filesSource == ArtifactFilesSource.LOCAL_STORAGE;
    boolean needDownload = filesSource == ArtifactFilesSource.REMOTE_STORAGE;
    DatabaseArtifactList.ArtifactVersion actualVersion = DatabaseArtifactManager.resolveVersion(driver, artifact);
    String actualVersionStr = actualVersion == null ? null : actualVersion.version.toString();
    // An artifact with no channel is compared against the newest version on the "stable" channel.
    // The null version argument asks for the newest rather than a fixed one.
    String channel = artifact.getChannel() == null ? "stable" : artifact.getChannel();
    DatabaseArtifactList.ArtifactVersion upToDataVersion =
      DatabaseArtifactList.resolveVersion(artifactList, artifact.getId(), null, channel, driver);
    // A null newest version counts as up to date, so the outdated branch below runs only when
    // upToDataVersion is non-null.
    boolean currentUpToDate = upToDataVersion == null || upToDataVersion.equals(actualVersion);

    // If the driver fails its version constraints, only that warning is reported. The file checks
    // and the manager's artifact fix for this artifact are then skipped.
    if (findIncompatibilities(driver, problems, dataSource)) return;

    // When the files can be copied from local storage, a SILENT problem with empty texts is
    // emitted, so only its fix matters. The fix is given actualVersion, which MyDriverDownloader
    // then copies.
    if (needCopy) {
      FixWithProgress fix = new FixWithProgress("") {
        @Override
        public void run(@NotNull ProgressIndicator indicator, @Nullable DatabaseConfigEditor editor) {
          NamedProgressive copierTask = createDownloadTask(actualVersion, driver, editor, context);
          copierTask.run(indicator);
        }
      };
      problems.consume(
        new DataSourceProblem(driver, COPY_FILES, DataSourceProblem.Level.SILENT, new DataSourceProblem.HyperText("", "", ""), fix));
    }
    else if (needDownload) {
      // Two cases get an error with no fix, only a link to the driver: no version could be
      // resolved, or essential local files are missing.
      if (actualVersion == null) {
        String description = DatabaseBundle.message("no.provided.files.for.a.href.action0.0.a", driverName);
        problems.consume(new DataSourceProblem(driver, null, DataSourceProblem.Level.ERROR,
                                               new DataSourceProblem.HyperText("", description, description, navigate), null));
      }
      else if (DatabaseDriverUtils.hasMissingLocalFiles(actualVersion, context)) {
        String shortDescription =
          DatabaseBundle.message("notification.content.essential.driver.files.missing", driverName);
        String description =
          DatabaseBundle.message("notification.content.essential.driver.files.missing.extended", driverName);
        problems.consume(new DataSourceProblem(driver, null, DataSourceProblem.Level.ERROR,
                                               new DataSourceProblem.HyperText("", shortDescription, description, navigate), null));
      }
      else {
        // download is true when newer files than the current version exist for the artifact's
        // channel. The fix downloads actualVersion in both cases; only the message changes between
        // "download missing files" and "switch to existing".
        boolean download = !DatabaseDriverUtils.isDriverFilesUpToDate(artifactList, driver, artifact.getId(), actualVersion.version,
                                                                      artifact.getChannel(), context);
        FixWithProgress fix =
          new FixWithProgress(DatabaseBundle.message("DataSourceConfigurable.download.driver")) {
            @Override
            public void run(@NotNull ProgressIndicator indicator, @Nullable DatabaseConfigEditor editor) {
              NamedProgressive downloader = createDownloadTask(actualVersion, driver, editor, context);
              downloader.run(indicator);
            }
          };

        // The 0/1 argument picks the message variant by whether the driver already has extra
        // classpath entries. It is given the current version string, which may be null.
        String shortDescription = download ?
                                  DatabaseBundle.message("notification.content.href.action0.download.missing.driver.files") :
                                  DatabaseBundle.message("notification.content.no.driver.files.configured",
                                                         curClassPath.isEmpty() ? 0 : 1,
                                                         actualVersionStr);

        String description = download ?
                             DatabaseBundle.message("download.missing.a.href.action1", driverName) :
                             DatabaseBundle.message("switch.to.existing.a.href.action1", driverName);

        problems.consume(new DataSourceProblem(driver, INVALID_FILES,
                                               DataSourceProblem.Level.ERROR,
                                               new DataSourceProblem.HyperText("", shortDescription,
                                                                               description,
                                                                               fix,
                                                                               navigate),
                                               fix));
      }
    }
    else if(!currentUpToDate && actualVersion != null) {
      // current version is outdated; the latest one may be copied from local storage
      boolean canCopyActualVersion =
        DatabaseDriverUtils.getDriverFilesSource(artifactList, artifact.getId(), upToDataVersion.version, List.of(), context)
        == ArtifactFilesSource.LOCAL_STORAGE;
      // This branch runs when the files are present but older than the newest version. Here
      // upToDataVersion is non-null, because a null value would have made currentUpToDate true. No
      // hint is given when the current files are incomplete and the newest version cannot be
      // copied locally.
      if (DatabaseDriverUtils.hasMissingLocalFiles(actualVersion, context) && !canCopyActualVersion) {
        // current files are incomplete and the latest version can't be copied
        return;
      }
      FixWithProgress fix = new FixWithProgress(DatabaseBundle.message("DataSourceConfigurable.download.driver")) {
        @Override
        public void run(@NotNull ProgressIndicator indicator, @Nullable DatabaseConfigEditor editor) {
          NamedProgressive downloader = createDownloadTask(upToDataVersion, driver, editor, context);
          downloader.run(indicator);
        }
      };
      // When the newest version can be copied from local storage, the hint reads "switch to"
      // rather than "update to". The fix downloads or copies upToDataVersion either way.
      boolean download = !canCopyActualVersion
                         && !DatabaseDriverUtils.isDriverFilesUpToDate(artifactList, driver, artifact.getId(), upToDataVersion.version,
                                                                       artifact.getChannel(), context);
      String actualVersionText = "ver. " + upToDataVersion.version;

      String shortDescription = download ?
                                DatabaseBundle.message("notification.content.href.action0.update.to.driver", actualVersionText) :
                                DatabaseBundle.message("notification.content.href.action0.switch.to.driver", actualVersionText);

      String description = download ?
                           DatabaseBundle.message("notification.content.update.href.action1", driverName, actualVersionText) :
                           DatabaseBundle.message("notification.content.switch.to.existing.href.action1", driverName, actualVersionStr);

      // Reported as a HINT with the COPY_FILES id, so it is never merged with the download errors.
      problems.consume(
        new DataSourceProblem(driver, COPY_FILES,
                              DataSourceProblem.Level.HINT,
                              new DataSourceProblem.HyperText("", shortDescription,
                                                              description, fix, navigate), fix));
    }
    // This check runs after each of the branches above unless the incompatibility check has
    // already returned. The manager decides whether the driver's artifacts need a fix of its own.
    ArtifactProblemFix artifactProblemsFixes = manager.getArtifactProblemsFix(driver, context);
    if (artifactProblemsFixes != null) {
      handleArtifactProblemFix(artifactProblemsFixes, driver, navigate, problems);
    }
  }

  /**
   * Returns true, and emits one WARNING on the data source, when the driver fails its constraints
   * for the data source's version. A version that compares coarsely equal to 0 is never reported.
   * Callers use true to stop further checks.
   */
  public static boolean findIncompatibilities(@NotNull DatabaseDriver driver,
                                              @NotNull Consumer<? super DataSourceProblem> problems,
                                              @NotNull LocalDataSource dataSource) {
    String driverName = StringUtil.escapeXmlEntities(driver.getName());
    boolean passed = DatabaseDriverUtils.passesConstraints(driver, dataSource);
    if (!passed && !dataSource.getVersion().eqCoarse(0)) {
      DatabaseDriver suitable = findSuitableDriver(dataSource, driver);
      DatabaseDriver.Constraint constraint = DatabaseDriverUtils.getConstraint(driver, dataSource);
      String msg;
      if (constraint == null) {
        msg = DatabaseBundle.message("notification.content.driver.does.not.support", driverName, dataSource.getDbms().getDisplayName());
      }
      else {
        // The range text is built from the constraint bounds. For example, from=9 with to=null
        // gives "from 9", and from=null with to=12 gives "up to 12".
        String range = (constraint.from == null ? "up" : "from " + constraint.from) +
                       (constraint.to == null ? "" : " to " + constraint.to);
        msg = DatabaseBundle.message("notification.content.driver.does.not.support.version.expected",
                                     driverName, dataSource.getVersion(), range);
      }
      // A switch fix exists only if another suitable driver was found. It needs the editor's data
      // source configurable, so it does nothing without an editor and declares that it cannot run
      // without UI.
      FixWithProgress fix = suitable == null ? null : new FixWithProgress(DatabaseBundle.message("progress.title.switch.to", suitable.getName())) {
        @Override
        public void run(@NotNull ProgressIndicator indicator, @Nullable DatabaseConfigEditor editor) {
          ApplicationManager.getApplication().invokeAndWait(() -> {
            DataSourceConfigurable configurable = editor == null? null : editor.getConfigurable(dataSource, true, DataSourceConfigurable.class);
            if (configurable != null) {
              configurable.setDriver(suitable);
            }
          });
        }

        @Override
        public boolean canBeExecutedWithoutUI() {
          return false;
        }
      };

      String extra = fix == null? "" : " " + DatabaseBundle.message("switch.to.a.href.action0", suitable.getName());
      // Without a fix, the short text has no switch link and the action array is empty. With a
      // fix, "$ACTION0" in the extra text refers to it.
      DataSourceProblem.HyperText text = new DataSourceProblem.HyperText(DatabaseBundle.message("notification.title.incompatible.driver"), msg + extra, msg, 
                                                                         fix == null ? ArrayUtil.EMPTY_OBJECT_ARRAY : ContainerUtil.ar(fix));
      problems.consume(new DataSourceProblem(dataSource, null, DataSourceProblem.Level.WARNING, text, fix));
      return true;
    }
    return false;
  }

  /**
   * Returns the first registered driver, in manager order, that has a different id, the same Dbms,
   * passes the constraints, and has a getFirstErrorPos result no smaller than the current
   * driver's. Returns null if there is none.
   */
  private static DatabaseDriver findSuitableDriver(@NotNull LocalDataSource ds, @NotNull DatabaseDriver driver) {
    Dbms drDbms = DbImplUtilCore.getDbms(driver);
    int error = DatabaseDriverUtils.getFirstErrorPos(ds, driver);
    for (DatabaseDriver d : DatabaseDriverManager.getInstance().getDrivers()) {
      if (!d.getId().equals(driver.getId()) && DbImplUtilCore.getDbms(d) == drDbms && DatabaseDriverUtils.passesConstraints(d, ds) &&
          DatabaseDriverUtils.getFirstErrorPos(ds, d) >= error) {
        return d;
      }
    }
    return null;
  }

  /**
   * Throws if the data source has no driver. The versions are resolved when the task is created,
   * and artifacts whose version cannot be resolved are dropped. The task then runs one download
   * per version, one after another, on the same indicator.
   */
  @NotNull
  public static NamedProgressive createDownloaderTask(@NotNull LocalDataSource dataSource,
                                               @Nullable DatabaseConfigEditor editor,
                                               @NotNull Project project) {
    DatabaseDriver driver = Objects.requireNonNull(dataSource.getDatabaseDriver());
    List<DatabaseArtifactList.ArtifactVersion> versions =
      JBIterable.from(driver.getArtifacts())
        .filterMap(artifact -> DatabaseArtifactManager.resolveVersion(driver, artifact)).toList();
    return new NamedProgressive(IdeCoreBundle.message("progress.download.0.title", "Driver Files")) {
      @Override
      public void run(@NotNull ProgressIndicator indicator) {
        for (DatabaseArtifactList.ArtifactVersion version : versions) {
          createDownloadTask(version, driver, editor, DatabaseArtifactContext.Companion.getInstance(project, dataSource))
            .run(indicator);
        }
      }
    };
  }

  /**
   * The version may be null, in which case the returned task only logs a warning when run.
   */
  @NotNull
  public static NamedProgressive createDownloadTask(DatabaseArtifactList.ArtifactVersion version,
                                             DatabaseDriver driver,
                                             @Nullable DatabaseConfigEditor editor, @NotNull DatabaseArtifactContext context) {
    return new MyDriverDownloader(driver, version, editor, context);
  }


  /**
   * Fetches one artifact version for a driver. It first updates the driver's artifact reference,
   * in the editor's temporary copy when an editor is open, then copies or downloads the files
   * depending on where they are.
   */
  private static class MyDriverDownloader extends NamedProgressive {
    private final DatabaseDriver myDriver;
    private final DatabaseArtifactList.ArtifactVersion myVersion;
    private final DatabaseConfigEditor myEditor;
    private final DatabaseArtifactContext myContext;

    MyDriverDownloader(@NotNull DatabaseDriver driver,
                       @Nullable DatabaseArtifactList.ArtifactVersion version,
                       @Nullable DatabaseConfigEditor editor, @NotNull DatabaseArtifactContext context) {
      super(DatabaseBundle.message("DataSourceConfigurable.download.driver"));
      myDriver = driver;
      myVersion = version;
      myEditor = editor;
      myContext = context;
    }

    @Override
    public void run(@NotNull ProgressIndicator indicator) {
      if (myVersion == null) {
        LOG.warn("No version to download provided");
        return;
      }
      // Artifacts are matched by id only, so references to other versions of the same artifact
      // also match.
      Condition<ArtifactRef> isMy = e -> myVersion.artifact.isId(e.getId());
      ArtifactRef artifact = ContainerUtil.find(myDriver.getArtifacts(), isMy);
      if (artifact == null) {
        LOG.warn("No artifact " + myVersion.artifact.id + " is found in: " + StringUtil.join(myDriver.getArtifacts(), e -> e.getId(), ", "));
        return;
      }
      indicator.setText(IdeCoreBundle.message("progress.download.0.title", myVersion.artifact.name + " files"));
      // The source is decided before the UI update is queued. Both the update and the fetch below
      // then use this same value.
      ArtifactFilesSource filesSource = DatabaseArtifactLoader.getInstance().getFilesSource(myVersion, myContext);
      // update the driver's artifact version before the files are fetched
      ApplicationManager.getApplication().invokeLater(() -> {
        DatabaseDriverConfigurable configurable = myEditor == null ? null : myEditor.getConfigurable(myDriver, true, DatabaseDriverConfigurable.class);
        // With a driver configurable, the change goes to its temporary driver and is then pushed
        // back into the form by resetFromTemp. Otherwise the live driver is changed, which must be
        // a DatabaseDriverImpl.
        DatabaseDriverImpl tempDriver = configurable == null ? ((DatabaseDriverImpl)myDriver) : configurable.getTempDriver();
        List<ArtifactRef> artifacts = new ArrayList<>(tempDriver.getArtifacts());
        int idx = ContainerUtil.indexOf(artifacts, isMy);
        if (idx != -1) {
          // Keeps the first matching reference and points it at the new version with its old
          // channel. For example, [A:1, B:2, A:3] downloading A:5 becomes [A:5, B:2].
          artifacts.subList(idx + 1, artifacts.size()).removeIf(isMy::value); // remove other versions of the same artifact
          artifacts.set(idx, DatabaseDriverImpl.createArtifactRef(myVersion.artifact.id, myVersion.version, artifacts.get(idx).getChannel()));
          tempDriver.setArtifacts(artifacts);
        } else {
          LOG.warn("No artifact " + myVersion.artifact.id + " is found in TEMP: " + StringUtil.join(artifacts, e -> e.getId(), ", "));
        }
        if (configurable != null) configurable.resetFromTemp();
        // When the files are already in the app directory, nothing is fetched, so the editor is
        // told here that the driver is ready.
        if (filesSource == ArtifactFilesSource.APP_DIRECTORY && myEditor != null) {
          myEditor.onDriverDownloaded(myDriver);
        }
      });
      if (filesSource == ArtifactFilesSource.APP_DIRECTORY) {
        LOG.info("Driver is up to date, just switched");
        return;
        
      }
      else  if (filesSource == ArtifactFilesSource.LOCAL_STORAGE) {
        try {
          // Copy failures are logged rather than rethrown. A cancellation found anywhere in the
          // cause chain returns quietly.
          DatabaseArtifactManager.getInstance().copyArtifact(myVersion, myContext, version -> {
            if (myEditor != null) {
              myEditor.onDriverDownloaded(myDriver);
            }
          });
        }
        catch (Exception e) {
          if (ExceptionUtil.causedBy(e, TransferCancelledException.class)) return; // silently ignore on cancel
          LOG.warn("Error during copying artifact from local storage", e);
        }
      }
      else {
        // Retries the download until it succeeds, the indicator is cancelled, or the user declines
        // the retry in the IOException dialog. Exceptions other than IOException are not caught
        // here.
        while (!indicator.isCanceled()) {
          try {
            DatabaseArtifactManager.getInstance().downloadArtifact(myVersion, myContext, version -> {
              if (myEditor != null) {
                myEditor.onDriverDownloaded(myDriver);
              }
            });
            break;
          }
          catch (IOException e) {
            if (ExceptionUtil.causedBy(e, TransferCancelledException.class)) break;

            String msg = IdeCoreBundle.message("progress.download.0.title", myVersion.artifact.name + " files");
            boolean retry = IOExceptionDialog.showErrorDialog(msg, e.getMessage());
            if (retry) continue;
          }
          // Reached when the user chooses not to retry, and ends the loop.
          break;
        }
      }
    }

    /**
     * Equality and the hash use the driver, version and editor but not the context, so two
     * downloads that differ only in context count as equal.
     */
    @Override
    public boolean equals(Object o) {
      if (this == o) return true;
      if (o == null || getClass() != o.getClass()) return false;
      MyDriverDownloader that = (MyDriverDownloader)o;
      if (!myDriver.equals(that.myDriver)) return false;
      if (!myVersion.equals(that.myVersion)) return false;
      if (!Objects.equals(myEditor, that.myEditor)) return false;
      return true;
    }

    @Override
    public int hashCode() {
      int result = myDriver.hashCode();
      result = 31 * result + myVersion.hashCode();
      result = 31 * result + (myEditor != null ? myEditor.hashCode() : 0);
      return result;
    }
  }
}
