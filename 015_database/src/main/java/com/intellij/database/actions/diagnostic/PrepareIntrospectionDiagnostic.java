/*
 * Collects introspection diagnostics for the database elements selected in the database view and
 * writes them into a new temporary directory. The action is shown only for a non-empty selection.
 * When run, it requires all selected elements to share one data source, which must be local and
 * hold a modifiable model, and shows an error balloon otherwise. It then writes three files in
 * order: a text summary of the data source and driver, the model pruned to the selection as XML,
 * and text gathered by an introspector over a live connection. A failure shows its message in a
 * balloon, while success reveals the first file and posts a notification linking to the directory.
 */
package com.intellij.database.actions.diagnostic;

import com.intellij.database.ConnDatabaseNotifications;
import com.intellij.database.DatabaseBundle;
import com.intellij.database.access.DatabaseCredentials;
import com.intellij.database.console.session.DatabaseSessionManager;
import com.intellij.database.dataSource.DataSourceModelStorageImpl;
import com.intellij.database.dataSource.DatabaseDriver;
import com.intellij.database.dataSource.LocalDataSource;
import com.intellij.database.dataSource.connection.DGDepartment;
import com.intellij.database.introspection.DBIntrospector;
import com.intellij.database.introspection.DBIntrospectorFactory;
import com.intellij.database.model.ModelFactory;
import com.intellij.database.model.ModelLightCopier;
import com.intellij.database.model.basic.BasicElement;
import com.intellij.database.model.basic.BasicModElement;
import com.intellij.database.model.basic.BasicModModel;
import com.intellij.database.model.basic.BasicModRoot;
import com.intellij.database.model.families.ModFamily;
import com.intellij.database.psi.DbDataSource;
import com.intellij.database.psi.DbElement;
import com.intellij.database.util.BasicPaths;
import com.intellij.database.util.DataSourceUtil;
import com.intellij.database.util.DbImplUtil;
import com.intellij.database.util.ErrorHandler;
import com.intellij.database.util.ObjectPath;
import com.intellij.database.util.ObjectPaths;
import com.intellij.database.util.SearchPath;
import com.intellij.database.view.DatabaseContextFun;
import com.intellij.ide.actions.RevealFileAction;
import com.intellij.notification.Notification;
import com.intellij.notification.NotificationListener;
import com.intellij.notification.NotificationType;
import com.intellij.openapi.actionSystem.ActionUpdateThread;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.project.DumbAwareAction;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.MessageType;
import com.intellij.openapi.ui.popup.Balloon;
import com.intellij.openapi.ui.popup.JBPopupFactory;
import com.intellij.openapi.util.Ref;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.util.ExceptionUtil;
import com.intellij.util.ObjectUtils;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.util.containers.JBIterable;
import com.intellij.util.ui.classpath.SimpleClasspathElement;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Set;

import javax.swing.event.HyperlinkEvent;

import org.jetbrains.annotations.NotNull;

public class PrepareIntrospectionDiagnostic extends DumbAwareAction {
  @Override
  public @NotNull ActionUpdateThread getActionUpdateThread() {
    // The update check below runs on a background thread, not the UI thread.
    return ActionUpdateThread.BGT;
  }

  @Override
  public void update(@NotNull AnActionEvent e) {
    DataContext context = e.getDataContext();
    JBIterable<DbElement> elements = DatabaseContextFun.getSelectedDbElementsExpandingGroups(context);
    e.getPresentation().setEnabledAndVisible(elements.isNotEmpty());
  }

  @Override
  public void actionPerformed(@NotNull AnActionEvent e) {
    DataContext context = e.getDataContext();
    JBIterable<DbElement> elements = DatabaseContextFun.getSelectedDbElementsExpandingGroups(context);
    // Maps each element to its data source and removes duplicates, so single() yields a source
    // only when exactly one distinct source remains. Three tables from one source give that
    // source, while elements from two sources give null.
    DbDataSource ds = elements.map(dbElement -> dbElement.getDataSource()).unique().single();
    if (ds == null) {
      JBPopupFactory.getInstance()
        .createHtmlTextBalloonBuilder(DatabaseBundle.message("action.DatabaseView.Tools.PrepareIntrospectionDiagnostic.single"), MessageType.ERROR, null)
        .createBalloon()
        .show(JBPopupFactory.getInstance().guessBestPopupLocation(e.getDataContext()), Balloon.Position.above);
      return;
    }
    LocalDataSource lds = DbImplUtil.getMaybeLocalDataSource(ds);
    if (lds == null) {
      JBPopupFactory.getInstance()
        .createHtmlTextBalloonBuilder(DatabaseBundle.message("action.DatabaseView.Tools.PrepareIntrospectionDiagnostic.database"), MessageType.ERROR,
                                      null).createBalloon()
        .show(JBPopupFactory.getInstance().guessBestPopupLocation(e.getDataContext()), Balloon.Position.above);
      return;
    }
    // tryCast gives null when the model is missing or is not a modifiable model, for example
    // before the source has been introspected.
    BasicModModel model = ObjectUtils.tryCast(lds.getModel(), BasicModModel.class);
    if (model == null) {
      JBPopupFactory.getInstance()
        .createHtmlTextBalloonBuilder(DatabaseBundle.message("action.DatabaseView.Tools.PrepareIntrospectionDiagnostic.introspected"), MessageType.ERROR,
                                      null).createBalloon()
        .show(JBPopupFactory.getInstance().guessBestPopupLocation(e.getDataContext()), Balloon.Position.above);
      return;
    }
    // a selected data source stands for the root of its model
    Set<BasicElement> elems = elements.map(dbElement -> dbElement.getDelegate())
      .filterMap(d -> d instanceof LocalDataSource local
                      ? (local.getModel() instanceof BasicModModel modModel ? modModel.getRoot() : null)
                      : ObjectUtils.tryCast(d, BasicElement.class)).toSet();

    // The path is held in a Ref so that the value set inside the try can be read after it and by
    // the notification listener later.
    Ref<Path> res = Ref.create();
    try {
      // The directory name carries the data source name, and each run creates a fresh directory.
      Path dir = Files.createTempDirectory("introspection-diagnostic-" + ds.getName());
      res.set(dir.resolve("dataSource.txt"));
      writeDataSourceInfo(lds, res.get(), e.getProject());
      serialise(lds, model, elems, dir.resolve("model.xml"));
      // Runs last because it opens a database connection, so the two local files are already
      // written if the connection fails.
      writeIntrospectorInfo(ds.getProject(), lds, elems, dir.resolve("introspector.txt"));
      RevealFileAction.openFile(res.get());
    }
    catch (Throwable th) {
      JBPopupFactory.getInstance()
        .createHtmlTextBalloonBuilder(StringUtil.notNullize(th.getMessage(), th.getClass().getSimpleName()), MessageType.ERROR,
                                      null).createBalloon()
        .show(JBPopupFactory.getInstance().guessBestPopupLocation(e.getDataContext()), Balloon.Position.above);
      return;
    }

    ConnDatabaseNotifications.DATABASE_VIEW_GROUP()
      .createNotification(DatabaseBundle.message("action.DatabaseView.Tools.PrepareIntrospectionDiagnostic.collected"),
                          "<a href=\"view\">" + res.get().getParent().toAbsolutePath() + "</a>",
                          NotificationType.INFORMATION)
      .setListener(new NotificationListener.Adapter() {
        @Override
        protected void hyperlinkActivated(@NotNull Notification notification, @NotNull HyperlinkEvent e) {
          RevealFileAction.openFile(res.get());
        }
      })
      .setDisplayId("PrepareIntrospectionDiagnostic.finished")
      .notify(ds.getProject());
  }

  /**
   * Opens a session for the introspection department, using the search path of the first element
   * the set yields. It runs synchronously with an introspector whose model factory is BLACK_HOLE.
   * The introspector is always detached in the finally block, even when writing fails. Nothing is
   * written when collectDiagnosticInfo returns null, so introspector.txt may be absent.
   */
  protected void writeIntrospectorInfo(Project project, LocalDataSource lds, Set<BasicElement> elems, Path file) {
    SearchPath path = ObjectPaths.searchPathOf(ContainerUtil.getFirstItem(elems));
    DatabaseSessionManager.getFacade(project, lds, DatabaseCredentials.getInstance(), path, false, new ErrorHandler(),
                                     DGDepartment.INTROSPECTION)
      .runSync(connection -> {
        DBIntrospector introspector = DBIntrospectorFactory.createIntrospector(project, ModelFactory.BLACK_HOLE, lds);
        try {
          introspector.attachToDB(connection);
          String diagnosticInfo = introspector.collectDiagnosticInfo(elems);
          if (diagnosticInfo != null) {
            try {
              Files.writeString(file, diagnosticInfo, StandardCharsets.UTF_8);
            }
            catch (IOException ex) {
              // Rethrows the checked IOException from inside the callback, where it cannot be
              // declared, so the caller's catch sees it.
              ExceptionUtil.rethrow(ex);
            }
          }
        }
        finally {
          introspector.detachFromDB();
        }
        return null;
      });
  }

  private static void writeDataSourceInfo(LocalDataSource ds, Path file, Project project) throws IOException {
    // try-with-resources closes the writer, and with it the file stream, even when a println
    // fails.
    try (PrintWriter p = new PrintWriter(new OutputStreamWriter(Files.newOutputStream(file), StandardCharsets.UTF_8))) {
      p.println(DataSourceUtil.formatDataSourceInfoString(ds));
      p.println("JDBC Introspector: " + ds.useJdbcIntrospector());
      // Lists only the names of the driver properties, never their values, for example "Driver
      // properties set: ssl, loginTimeout".
      p.println("Driver properties set: " + StringUtil.join(ds.getDriverProperties().keySet(), ", "));
      DatabaseDriver driver = ds.getDatabaseDriver();
      // Without a driver, the file holds only the three lines above.
      if (driver != null) {
        p.println("Driver id: " + driver.getId());
        p.println("Class: " + driver.getDriverClass());
        for (DatabaseDriver.ArtifactRef ar : driver.getArtifacts()) {
          // Each artifact is printed as id:version[channel].
          p.println("Artifact: " + ar.getId() + ":" + ar.getArtifactVersion() + "[" + ar.getChannel() + "]");
        }
        for (SimpleClasspathElement element : driver.getAdditionalClasspathElements()) {
          for (String url : element.getClassesRootUrls()) {
            p.println("Lib: " + url);
          }
        }
        for (SimpleClasspathElement element : driver.getNativeLibraryPaths()) {
          for (String url : element.getClassesRootUrls()) {
            p.println("Native Lib: " + url);
          }
        }
      }
    }
  }

  private static void serialise(LocalDataSource ds, BasicModModel model, Set<BasicElement> elems, Path file) throws IOException {
    // The pruned copy is written instead of the live model, so the XML holds only the selected
    // elements and their ancestors.
    BasicModModel target = retainedModel(model, elems);
    DataSourceModelStorageImpl.Companion.writeModel(file, target, ds.getName(), ds.getIntrospectionScope());
  }

  /**
   * Converts the selected elements to object paths. It copies the model with the BLACK_HOLE
   * factory and prunes the copy's root inside modify. Elements are matched by path because the
   * copy's nodes are not the selected objects. The model passed in is only read.
   */
  static @NotNull BasicModModel retainedModel(BasicModModel model, Set<BasicElement> elems) {
    Set<ObjectPath> paths = ContainerUtil.map2Set(elems, element -> BasicPaths.of(element));
    BasicModModel target = ModelLightCopier.copy(model, ModelFactory.BLACK_HOLE, false, false);
    target.modify(BasicModRoot.class, root -> {
      retain(root, paths);
    });
    return target;
  }

  // keeps a node if it is selected itself or still has retained children after pruning
  private static boolean retain(BasicModElement node, Set<ObjectPath> paths) {
    // A selected node is kept with its whole subtree, and its children are never visited.
    if (paths.contains(BasicPaths.of(node))) {
      return true;
    }
    for (ModFamily<?> f : node.getFamilies()) {
      // Recursively removes every child whose subtree holds no selected node. For example,
      // selecting table T in schema S keeps T and therefore S, while a schema with no selection
      // loses all its children, returns false and is removed from the root.
      f.remove(c -> !retain((BasicModElement)c, paths));
    }
    // An unselected node survives only if some descendant was kept, so an unselected leaf returns
    // false.
    return node.hasChildren();
  }
}
