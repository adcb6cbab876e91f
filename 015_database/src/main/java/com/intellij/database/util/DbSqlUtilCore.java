package com.intellij.database.util;

import com.intellij.database.Dbms;
import com.intellij.database.model.DasDataSource;
import com.intellij.database.model.DasObject;
import com.intellij.database.psi.DbDataSource;
import com.intellij.database.psi.DbElement;
import com.intellij.database.psi.DbPsiFacade;
import com.intellij.database.script.ScriptModelUtilCore;
import com.intellij.lang.Language;
import com.intellij.openapi.progress.ProgressManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Ref;
import com.intellij.psi.PsiElement;
import com.intellij.sql.dialects.SqlLanguageDialect;
import com.intellij.sql.psi.SqlFile;
import com.intellij.sql.psi.SqlLanguage;
import com.intellij.util.Function;
import com.intellij.util.PairFunction;
import com.intellij.util.containers.JBIterable;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.List;

/** Where the database model meets SQL: the dialect of a DBMS or data source, statements of a script, elements by path. */
public class DbSqlUtilCore {
  /** The SQL text as HTML (its characters escaped, its lines kept) to show in a documentation's code block. */
  public static @NotNull String sql2Html(@NotNull Project project, @NotNull SqlLanguageDialect dialect, @NotNull CharSequence text) {
    return com.intellij.openapi.util.text.StringUtil.escapeXmlEntities(text.toString());
  }

  protected DbSqlUtilCore() {
  }

  private static final com.intellij.openapi.util.Key<com.intellij.sql.psi.SqlFileResolveMode> RESOLVE_MODE_KEY =
    com.intellij.openapi.util.Key.create("DbSqlUtilCore.RESOLVE_MODE");

  /** Where the file's unqualified names are looked up: the mode chosen for it, else the settings' default. */
  public static @NotNull com.intellij.sql.psi.SqlFileResolveMode getFileResolveMode(@NotNull com.intellij.psi.PsiFile file) {
    com.intellij.openapi.vfs.VirtualFile vf = file.getViewProvider().getVirtualFile();
    com.intellij.sql.psi.SqlFileResolveMode mode = vf.getUserData(RESOLVE_MODE_KEY);
    return mode != null ? mode : com.intellij.database.settings.DatabaseSettings.getSettings().defaultResolveMode;
  }

  public static void setFileResolveMode(@NotNull com.intellij.psi.PsiFile file, @NotNull com.intellij.sql.psi.SqlFileResolveMode mode) {
    file.getViewProvider().getVirtualFile().putUserData(RESOLVE_MODE_KEY, mode);
  }

  public static @NotNull SqlLanguageDialect getSqlDialect(@Nullable Dbms dbms) {
    return SqlLanguageDialect.EP.forDbms(dbms == null ? Dbms.UNKNOWN : dbms);
  }

  public static @NotNull SqlLanguageDialect getSqlDialect(@Nullable DasDataSource dataSource) {
    return getSqlDialect(dataSource == null ? null : dataSource.getDbms());
  }

  public static @NotNull SqlLanguageDialect getSqlDialect(@Nullable DbDataSource dataSource) {
    return getSqlDialect(dataSource == null ? null : dataSource.getDbms());
  }

  /** The dialect of the data source the object is in. */
  public static @NotNull SqlLanguageDialect getSqlDialect(@Nullable DasObject object) {
    return getSqlDialect(object instanceof DbElement e ? e.getDataSource().getDbms() : DbImplUtilCore.getDbms(object));
  }

  /** The language of the DBMS's scripts: JavaScript for MongoDB (plain SQL when it is absent), the DBMS's SQL dialect else. */
  public static @NotNull Language getLanguage(@Nullable Dbms dbms) {
    if (dbms == Dbms.MONGO) {
      Language js = ScriptModelUtilCore.getJSLanguage();
      if (js != null) return js;
    }
    return getSqlDialect(dbms);
  }

  public static @NotNull Language getLanguage(@Nullable DasDataSource dataSource) {
    return getLanguage(dataSource == null ? null : dataSource.getDbms());
  }

  public static @NotNull Language getLanguage(@Nullable DbDataSource dataSource) {
    return getLanguage(dataSource == null ? null : dataSource.getDbms());
  }

  /** The DBMS of an SQL dialect; unknown for generic SQL and other languages. */
  public static @NotNull Dbms getDbms(@Nullable Language language) {
    if (language instanceof SqlLanguageDialect dialect) return dialect.getDbms();
    if (language != null && language == ScriptModelUtilCore.getJSLanguage()) return Dbms.MONGO;
    return Dbms.UNKNOWN;
  }

  /** The statements of a script, each as its text. */
  public static @NotNull List<String> getQueries(@NotNull String text, @NotNull Project project, @Nullable Language language) {
    List<String> res = new ArrayList<>();
    for (int[] range : SqlFile.splitStatements(text)) {
      String query = text.substring(range[0], range[1]).trim();
      if (!query.isEmpty()) res.add(query);
    }
    return res;
  }

  public static @Nullable DbDataSource getDbDataSource(@NotNull Project project, @Nullable DasDataSource dataSource) {
    if (dataSource instanceof DbDataSource ds) return ds;
    return dataSource == null ? null : DbPsiFacade.getInstance(project).findDataSource(dataSource.getUniqueId());
  }

  /** The objects of the data source's model the path names. */
  public static @NotNull JBIterable<DasObject> findObjects(@Nullable DasDataSource dataSource, @Nullable ObjectPath path) {
    return dataSource == null ? JBIterable.empty() : QNameUtil.findByPath(dataSource.getModel(), path);
  }

  /** The element of the object the path names; the data source itself for the root. */
  public static @Nullable DbElement findElement(@Nullable DbDataSource dataSource, @Nullable ObjectPath path) {
    if (dataSource == null || path == null) return null;
    if (path.getKind() == com.intellij.database.model.ObjectKind.ROOT) return dataSource;
    DasObject object = findObjects(dataSource, path).first();
    return object == null ? null : dataSource.findElement(object);
  }

  /** Whether the object stands in an SQL file (defined by a statement) rather than in a model read from the server. */
  public static boolean isSqlObject(@Nullable DasObject object) {
    return object instanceof PsiElement e && !(object instanceof DbElement) && e.getLanguage() instanceof SqlLanguage;
  }

  /**
   * Whether the object's name is to be taken as written (a quoted identifier): the names of objects read from the server
   * are; an object of an SQL file is when its name was quoted there.
   */
  /** How the SQL editor qualifies the names of objects in a parent of the kind: the one table qualification option covers every kind here. */
  public static @NotNull com.intellij.sql.editor.SqlEditorOptions.Qualification getQualificationByParentKind(@NotNull com.intellij.database.model.ObjectKind kind) {
    return com.intellij.sql.editor.SqlEditorOptions.getInstance().getTableQualification();
  }

  public static boolean isQuoted(@Nullable DasObject object) {
    if (!isSqlObject(object)) return true;
    String text = ((PsiElement)object).getText();
    return text != null && !text.isEmpty() && "\"`[".indexOf(text.charAt(0)) >= 0;
  }

  /** The SQL element that defines the element (a CREATE statement of a script), or null when it stands in no script. */
  public static @Nullable DasObject getSqlSourceElement(@Nullable DbElement element) {
    if (element == null) return null;
    Object delegate = element.getDelegate();
    return delegate instanceof PsiElement && delegate instanceof DasObject o && isSqlObject(o) ? o : null;
  }

  /** A pass-through function that checks for cancellation once every {@code every} items. */
  public static <T> @NotNull Function<T, T> checkCancelled(int every) {
    int[] count = {0};
    return t -> {
      if (++count[0] % every == 0) ProgressManager.checkCanceled();
      return t;
    };
  }

  /**
   * A function that gives each item in turn to {@code fun} together with a tracker: the tracker returns the value it was
   * last given (at first {@code initial}) and keeps the new one. Walking up from an object, the tracker hands each
   * ancestor what was seen one step below.
   */
  @SuppressWarnings({"rawtypes", "unchecked"})
  public static <T, R> @NotNull Function<T, R> track(@Nullable Object initial, @NotNull PairFunction<Function.Mono, T, R> fun) {
    Ref<Object> state = Ref.create(initial);
    Function.Mono tracker = o -> {
      Object prev = state.get();
      state.set(o);
      return prev;
    };
    return t -> fun.fun(tracker, t);
  }

  /**
   * Whether the object refers to the target of the kind: the target is among what it depends on (a foreign key's table, the
   * tables a view reads).
   */
  public static boolean referencesTarget(@NotNull DasObject o, @NotNull DasObject target, @NotNull com.intellij.database.model.ObjectKind targetKind) {
    com.intellij.database.model.basic.BasicElement element = com.intellij.database.util.DbImplUtilCore.getMaybeBasicElement(o);
    com.intellij.database.model.basic.BasicElement t = com.intellij.database.util.DbImplUtilCore.getMaybeBasicElement(target);
    return element != null && t != null && t.getKind() == targetKind && element.getPredecessors().contains(t);
  }
}
