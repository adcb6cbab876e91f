/*
 * Builds grid data hook-ups, the objects that feed database data to a data grid, for family views,
 * table files, SQL fragments, consoles, read-only queries, JPA sessions and tests. Most factories
 * construct a hook-up and register it with GridDataHookUpManager under a parent Disposable.
 * getFamilyHookUp and getHookUp instead give the manager a creation lambda keyed by the file.
 * getOrCreateLightweight joins a session factory and a hook-up factory through generator, which
 * resolves the file's data source and session title before building anything. The two nested
 * read-only classes differ mainly in whether their loader may rewrite the query text.
 */
package com.intellij.database.datagrid;

import com.intellij.database.console.SearchPathSender;
import com.intellij.database.console.client.DatabaseSessionClient;
import com.intellij.database.console.client.VisibleDatabaseSessionClient;
import com.intellij.database.console.session.DatabaseSession;
import com.intellij.database.console.session.DatabaseSessionManager;
import com.intellij.database.console.session.SessionsUtil;
import com.intellij.database.dataSource.DatabaseConnectionPoint;
import com.intellij.database.dataSource.LocalDataSource;
import com.intellij.database.dataSource.connection.DatabaseDepartment;
import com.intellij.database.datagrid.objects.DasGridDataHookUp;
import com.intellij.database.model.DasObject;
import com.intellij.database.model.DasTable;
import com.intellij.database.model.basic.BasicElement;
import com.intellij.database.psi.DbDataSource;
import com.intellij.database.run.session.Session;
import com.intellij.database.run.ui.grid.editors.DbGridCellEditorHelper;
import com.intellij.database.run.ui.grid.editors.GridCellEditorHelper;
import com.intellij.database.util.DbImplUtilCore;
import com.intellij.database.vfs.DatabaseElementVirtualFileImpl;
import com.intellij.database.vfs.fragment.SqlTableDataFragmentFile;
import com.intellij.openapi.Disposable;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Disposer;
import com.intellij.openapi.util.NlsSafe;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.util.Function;

import java.util.Objects;
import java.util.function.Supplier;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.annotations.TestOnly;

public final class DbGridDataHookUpUtil {
  @NotNull
  public static GridDataHookUp<GridRow, GridColumn> getFamilyHookUp(@NotNull Project project, @NotNull VirtualFile file, @NotNull Disposable parent) {
    // The lambda ignores its argument and casts the captured file, so file must be a
    // DatabaseElementVirtualFileImpl or a ClassCastException follows. The comparator ignores the
    // column and compares values only through GridCellEditorHelper.
    return GridDataHookUpManager.getInstance(project).getOrCreateHookUp(file, f -> {
      DatabaseElementVirtualFileImpl f1 = (DatabaseElementVirtualFileImpl)file;
      Supplier<Iterable<BasicElement>> provider = DasGridDataHookUp.createProvider(project, f1.getDataSourceId(), f1.getObjectPath(), f1.getFamily());
      return new DasGridDataHookUp(project, f1.getDataSourceId(), provider, (o1, o2, col) -> {
        return GridCellEditorHelper.areValuesEqual(o1, o2);
      });
    }, parent);
  }

  @NotNull
  public static DatabaseTableGridDataHookUp getOrCreateLightweight(@NotNull Project project, @NotNull VirtualFile file,
                                                                   @NotNull Disposable parent, @NotNull DatabaseDepartment department) {
    // Builds the table hook-up on the given session, then gets a visible client for that session
    // from the facade of the session's target. The disposal chain parent → hookUp → client ends
    // the client with the hook-up. This path does not call registerHookUp, unlike
    // createDatabaseTableHookUp.
    HookUpFactory<VirtualFile, DatabaseTableGridDataHookUp, DatabaseSession> hookUpFactory = (file1, session) -> {
      DatabaseTableGridDataHookUp hookUp = new DatabaseTableGridDataHookUp(project, session, file1, department);
      DatabaseConnectionPoint target = session.getTarget();
      VisibleDatabaseSessionClient client =
        DatabaseSessionManager.getFacade(project, target, null, null, true, null, department).client(session);
      Disposer.register(parent, hookUp);
      Disposer.register(hookUp, client);
      return hookUp;
    };
    // Uses the file's session title as the session name.
    SessionFactory<DatabaseSession> sessionFactory = (localDataSource, name) -> {
      return DatabaseSessionManager.getSession(project, localDataSource, name);
    };

    // The function from generator is applied at once, so each call looks up the data source and
    // session again and builds a new hook-up.
    return generator(project, hookUpFactory, sessionFactory).fun(file);
  }

  /**
   * Builds a hook-up of type H from a file-like key and an already resolved session; generator
   * calls it last.
   */
  public interface HookUpFactory<F,H,S> {
    @NotNull
    H construct(@NotNull F f, @NotNull S s);
  }

  /**
   * Returns the session for a local data source and a display title.
   */
  public interface SessionFactory<S extends DatabaseSession> {
    @NotNull
    S create(@NotNull LocalDataSource dataSource, @Nls @NotNull String s);
  }

  /**
   * The returned function finds the file's DbDataSource and throws NullPointerException if there
   * is none. It converts that to a LocalDataSource, asks sessionFactory for a session named by the
   * file's session title, and passes the file and session to factory. Nothing runs until the
   * function is applied.
   */
  @NotNull
  static <F extends VirtualFile, H extends DatabaseGridDataHookUp, S extends DatabaseSession> Function<F, H> generator(
    @NotNull Project project,
    @NotNull HookUpFactory<F, H, S> factory,
    @NotNull SessionFactory<S> sessionFactory) {

    return f -> {
      DbDataSource dataSource = Objects.requireNonNull(DbImplUtilCore.findDataSource(project, f));
      S session = sessionFactory.create(DbImplUtilCore.getLocalDataSource(dataSource), SessionsUtil.getSessionTitle(f));
      return factory.construct(f, session);
    };
  }

  @NotNull
  public static SqlDocumentDataHookUp getHookUp(@NotNull Project project, @NotNull SqlTableDataFragmentFile file, @NotNull Disposable parent) {
    // Casts the key to a fragment file. The hook-up works on the document of the fragment's
    // original file, limited to the fragment's range and parsed with the fragment's dialect.
    return GridDataHookUpManager.getInstance(project).getOrCreateHookUp(file, f -> {
      SqlTableDataFragmentFile fragmentFile = (SqlTableDataFragmentFile)f;
      return new SqlDocumentDataHookUp(project, fragmentFile.getDialect(), GridDataHookUpManager.getDocument(fragmentFile.getOriginalFile()), fragmentFile.getRange());
    }, parent);
  }

  @NotNull
  public static ConsoleGridDataHookUp createDatabaseHookUp(@NotNull Project project,
                                                           @NotNull Disposable parent,
                                                           @NotNull DatabaseSession session,
                                                           @NotNull SearchPathSender sender,
                                                           @NotNull DatabaseDepartment department,
                                                           @Nullable DataRequest.OwnerEx parentOwner) {
    // Uses the column-aware equality check, unlike getFamilyHookUp. Mutations storage comes from
    // the DatabaseTableGridDataHookUp factory method. parentOwner may be null.
    return GridDataHookUpManager.getInstance(project).registerHookUp(
      new ConsoleGridDataHookUp(project, session, department, sender, parentOwner,
                                (o1, o2, col) -> DbGridCellEditorHelper.areValuesEqual(o1, o2, col),
                                DatabaseTableGridDataHookUp::createDatabaseMutationsStorage), parent);
  }

  @NotNull
  public static DatabaseTableGridDataHookUp createDatabaseTableHookUp(@NotNull Project project,
                                                                      @NotNull Disposable parent,
                                                                      @NotNull DatabaseSession session,
                                                                      @NotNull DatabaseDepartment department,
                                                                      @NotNull VirtualFile file) {
    // Unlike getOrCreateLightweight, this hook-up is registered with the manager and gets no
    // session client.
    return GridDataHookUpManager.getInstance(project).registerHookUp(
      new DatabaseTableGridDataHookUp(project, session, file, department), parent);
  }

  @NotNull
  public static DatabaseGridDataHookUp createReadOnlyDatabaseHookUp(@NotNull Project project,
                                                                    @NotNull LocalDataSource dataSource,
                                                                    @NotNull Disposable parent,
                                                                    @NotNull @NlsSafe String query,
                                                                    @Nullable DasObject table,
                                                                    @NotNull DatabaseDepartment department) {
    // The session is looked up without a title, unlike the generator path.
    DatabaseSession session = DatabaseSessionManager.getSession(project, dataSource);

    DatabaseGridDataHookUp hookUp =
      createReadOnlyDatabaseHookUp(project, session, parent, query, department);

    // instanceof also rejects null. Any other DasObject or null leaves the grid without a tables
    // model.
    if (table instanceof DasTable) {
      GridTablesModelBuilder gridTablesModelBuilder = new GridTablesModelBuilder();
      hookUp.setGridTablesModel(gridTablesModelBuilder.buildForSingleTable((DasTable)table));
    }
    return hookUp;
  }

  @NotNull
  public static DatabaseGridDataHookUp createReadOnlyDatabaseHookUp(@NotNull Project project,
                                                                    @NotNull DatabaseSession session,
                                                                    @NotNull Disposable parent,
                                                                    @NotNull @NlsSafe String query,
                                                                    @NotNull DatabaseDepartment department) {
    // Uses the client variant, which attaches itself to the session and always sends myQuery.
    return GridDataHookUpManager.getInstance(project).registerHookUp(
      new ReadOnlyClientDatabaseGridDataHookUp(project, session, query, department), parent);
  }

  @NotNull
  public static DatabaseGridDataHookUp createReadOnlyDatabaseHookUp(@NotNull Project project,
                                                                    @NotNull Disposable parent,
                                                                    @NotNull @NlsSafe String query,
                                                                    @NotNull DatabaseDepartment department,
                                                                    @NotNull DatabaseSession session) {
    // This overload differs from the previous one only in where the session sits among the
    // arguments. It builds the plain read-only class, which does not attach to the session.
    return GridDataHookUpManager.getInstance(project).registerHookUp(
      new ReadOnlyDatabaseGridDataHookUp(project, session, query, department), parent);
  }

  /**
   * Takes a run Session rather than a DatabaseSession, and its parent Disposable ends the hook-up.
   */
  public static JpaGridDataHookUp createJpaHookUp(@NotNull Project project, @NotNull Session session, @NotNull Disposable parent) {
    return GridDataHookUpManager.getInstance(project).registerHookUp(
      new JpaGridDataHookUp(project, session), parent);
  }

  /**
   * Works like createDatabaseHookUp with no parent owner, but reports the given data source. It is
   * registered with the session as its parent.
   */
  @TestOnly
  @NotNull
  public static DatabaseGridDataHookUp createMockHookUp(@NotNull Project project,
                                                        @NotNull DbDataSource dataSource,
                                                        @NotNull DatabaseSession session,
                                                        @NotNull SearchPathSender sender,
                                                        @NotNull DatabaseDepartment department) {
    return GridDataHookUpManager.getInstance(project).registerHookUp(
      new ConsoleGridDataHookUp(project, session, department, sender, null,
                                (o1, o2, col) -> DbGridCellEditorHelper.areValuesEqual(o1, o2, col),
                                DatabaseTableGridDataHookUp::createDatabaseMutationsStorage) {
        @NotNull
        @Override
        public DbDataSource getDataSource() {
          return dataSource;
        }
      }, session);
  }

  /**
   * A read-only grid over a fixed query string. It reports read-only, and its loader refuses to
   * change the query text.
   */
  public static class ReadOnlyDatabaseGridDataHookUp extends DatabaseGridDataHookUp {
    @NlsSafe
    protected final String myQuery;

    protected ReadOnlyDatabaseGridDataHookUp(@NotNull Project project,
                                             @NotNull DatabaseSession session,
                                             @NotNull @NlsSafe String query,
                                             @NotNull DatabaseDepartment department) {
      // Uses the same column-aware equality check and mutations storage factory as the console
      // hook-up.
      super(project, session, department,
            (o1, o2, col) -> DbGridCellEditorHelper.areValuesEqual(o1, o2, col),
            DatabaseTableGridDataHookUp::createDatabaseMutationsStorage);
      myQuery = query;
    }

    @Override
    public boolean isReadOnly() {
      return true;
    }

    @Override
    @NotNull
    protected DatabaseLoader createLoader() {
      // canUpdateQueryText returns false, so this loader keeps the query text it was given.
      return new DatabaseLoader(this) {
        @Override
        protected boolean canUpdateQueryText() {
          return false;
        }
      };
    }
  }

  /**
   * A read-only hook-up that is also a session client. Its title is the query, it reports active
   * at all times, and it ignores detach.
   */
  public static final class ReadOnlyClientDatabaseGridDataHookUp extends ReadOnlyDatabaseGridDataHookUp implements DatabaseSessionClient {
    private ReadOnlyClientDatabaseGridDataHookUp(@NotNull Project project,
                                                 @NotNull DatabaseSession session,
                                                 @NlsSafe @NotNull String query,
                                                 @NotNull DatabaseDepartment department) {
      super(project, session, query, department);
      // Attaches as a client of the session as soon as the hook-up is built.
      session.attach(this);
    }

    @Override
    @NotNull
    protected DatabaseLoader createLoader() {
      // Allows query text updates, but createQueryText returns myQuery whatever the attributes and
      // source are. So paging or sorting attributes never change the SQL text sent.
      return new DatabaseLoader(this) {
        @Override
        protected boolean canUpdateQueryText() {
          return true;
        }

        @Override
        protected String createQueryText(@NotNull QueryAttributes attributes, @Nullable GridRequestSource source) {
          return myQuery;
        }
      };
    }

    @Override
    @NotNull
    public @Nls String getTitle() {
      return myQuery;
    }

    @Override
    public boolean isActive() {
      return true;
    }

    @Override
    public void detached(@NotNull DetachTrigger trigger) {

    }
  }
}
