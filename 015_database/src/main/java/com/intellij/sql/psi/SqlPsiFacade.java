// Stand-in for the SQL language plugin: the SQL of a project: the dialects mapped to files (and the default one), script
// models of files, fragments of SQL, and the database objects an SQL element stands for.
package com.intellij.sql.psi;

import com.intellij.database.psi.DbElement;
import com.intellij.database.script.ScriptModel;
import com.intellij.lang.Language;
import com.intellij.openapi.options.ShowSettingsUtil;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.intellij.sql.dialects.SqlLanguageDialect;
import com.intellij.sql.script.SqlScriptModel;
import com.intellij.util.containers.JBIterable;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.Collection;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class SqlPsiFacade {
  private final Project myProject;
  private final Map<VirtualFile, SqlLanguageDialect> myMappings = new ConcurrentHashMap<>();
  private volatile SqlLanguageDialect myDefaultDialect;

  public SqlPsiFacade(@NotNull Project project) {
    myProject = project;
  }

  public static @NotNull SqlPsiFacade getInstance(@NotNull Project project) {
    return project.getService(SqlPsiFacade.class);
  }

  /** The dialect mapped to the file (or to the project when the file is null); null when none. */
  public @Nullable SqlLanguageDialect getDialectMapping(@Nullable VirtualFile file) {
    if (file == null) return myDefaultDialect;
    SqlLanguageDialect dialect = myMappings.get(file);
    return dialect != null ? dialect : myDefaultDialect;
  }

  /** Maps the dialect to the file (null: the project default). */
  public void setDialectMapping(@Nullable VirtualFile file, @Nullable SqlLanguageDialect dialect) {
    if (file == null) {
      myDefaultDialect = dialect;
    }
    else if (dialect == null) {
      myMappings.remove(file);
    }
    else {
      myMappings.put(file, dialect);
    }
  }

  public void removeDialectMapping(@NotNull VirtualFile file) {
    myMappings.remove(file);
  }

  /** The dialect the user chose for the project; null when none was. */
  public @Nullable SqlLanguageDialect getConfiguredDefaultDialect() {
    return myDefaultDialect;
  }

  public @NotNull SqlLanguageDialect getDefaultDialect() {
    SqlLanguageDialect d = myDefaultDialect;
    return d != null ? d : SqlLanguageDialect.EP.forDbms(com.intellij.database.Dbms.UNKNOWN);
  }

  /** Opens the SQL Dialects settings page (the files to map are selected there). */
  public void openDialectsConfigurable(@NotNull Collection<? extends VirtualFile> files) {
    ShowSettingsUtil.getInstance().showSettingsDialog(myProject, "SQL Dialects");
  }

  private @NotNull SqlFile asSqlFile(@NotNull PsiFile file, @Nullable Language language) {
    if (file instanceof SqlFile f && (language == null || language == f.getLanguage())) return f;
    return new SqlFile(myProject, file.getName(), file.getText(), language != null ? language : getDefaultDialect(), file.getVirtualFile());
  }

  /** The data sources the file's statements run on: a console's own, else the one the file is mapped to. */
  public @NotNull JBIterable<com.intellij.database.psi.DbDataSource> getDataSources(@NotNull PsiFile file) {
    VirtualFile vf = file.getVirtualFile();
    String id = com.intellij.database.vfs.DbVFSUtils.getDataSourceId(vf);
    if (id == null) {
      com.intellij.database.dataSource.LocalDataSource mapped = com.intellij.database.dataSource.DataSourcePerFileMappingsImpl.getDataSourcePerFileMapping(myProject, vf);
      id = mapped == null ? null : mapped.getUniqueId();
    }
    com.intellij.database.psi.DbDataSource ds = com.intellij.database.psi.DbPsiFacade.getInstance(myProject).findDataSource(id);
    return ds == null ? JBIterable.empty() : JBIterable.of(ds);
  }

  public @NotNull ScriptModel<?> createScriptModel(@NotNull PsiFile file) {
    return createScriptModel(file, null);
  }

  public @NotNull ScriptModel<?> createScriptModel(@NotNull PsiFile file, @Nullable Language language) {
    return new SqlScriptModel<PsiElement>(asSqlFile(file, language), language);
  }

  public @NotNull ScriptModel<?> createScriptModel(@NotNull VirtualFile file, @Nullable Language language) {
    PsiFile psi = PsiManager.getInstance(myProject).findFile(file);
    if (psi == null) psi = new SqlFile(myProject, file.getName(), "", language != null ? language : getDefaultDialect(), file);
    return createScriptModel(psi, language);
  }

  public @NotNull SqlCodeFragment createExpressionFragment(@NotNull Language language, @Nullable Object dataSource, @Nullable PsiElement context,
                                                           @NotNull String text) {
    return createExpressionFragment(language, dataSource, context, text, false, true);
  }

  /** An SQL expression (a name, a value) to edit or parse, in the context. */
  public @NotNull SqlCodeFragment createExpressionFragment(@NotNull Language language, @Nullable Object dataSource, @Nullable PsiElement context,
                                                           @NotNull String text, boolean allowPhysical, boolean allowReferences) {
    SqlCodeFragment fragment = new SqlCodeFragment(myProject, "expression.sql", text, language, context);
    SqlReferenceExpression ref = SqlReferenceExpression.parse(text.trim(), text.indexOf(text.trim()), SqlCompositeElementTypes.SQL_REFERENCE);
    if (ref != null && allowReferences) fragment.addChild(ref);
    return fragment;
  }

  /**
   * The fragment of a text to evaluate on the data source: its one element holds the select statement, or the expression
   * (a name, a value) the text is. Its names are resolved in the data source.
   */
  public @NotNull com.intellij.psi.PsiCodeFragment createEvaluableExpressionFragment(@Nullable Language dialect,
                                                                                    @NotNull com.intellij.database.psi.DbDataSource dataSource,
                                                                                    @Nullable com.intellij.database.util.SearchPath searchPath,
                                                                                    @NotNull String text) {
    SqlCodeFragment fragment = new SqlCodeFragment(myProject, "expression.sql", text, dialect != null ? dialect : getDefaultDialect(), null);
    fragment.setDataSource(dataSource);
    fragment.getChildList().clear();
    int start = 0;
    int end = text.length();
    while (start < end && Character.isWhitespace(text.charAt(start))) start++;
    while (end > start && Character.isWhitespace(text.charAt(end - 1))) end--;
    com.intellij.host.HostPsiElement holder = fragment.addChild(new com.intellij.host.HostPsiElement(start, end));
    if (start == end) return fragment;
    SqlStatement statement = com.intellij.sql.psi.impl.SqlSelectParser.statement(text, start, end);
    SqlExpression expression = statement instanceof SqlSelectStatement ? null : com.intellij.sql.psi.impl.SqlSelectParser.item(text, start, end);
    holder.addChild(expression != null ? expression : statement);
    return fragment;
  }

  /** An SQL type (INTEGER, VARCHAR(10)) to edit, in the context. */
  public @NotNull SqlCodeFragment createTypeElementFragment(@NotNull Language language, @Nullable Object dataSource, @Nullable PsiElement context,
                                                            @NotNull String text) {
    return new SqlCodeFragment(myProject, "type.sql", text, language, context);
  }

  /**
   * Builds the objects of the files' DDL ({@link SqlFile#getDdl}) into the model: each statement's object under the counterparts of
   * its parents (found by kind and name, made when missing), and its descendants. The processor hears each object made (the model's,
   * the DDL's) before the object takes the DDL's properties but its comment (the DDL's comments are not read); when it says false,
   * the object's descendants are made without being heard.
   */
  public void buildModel(@NotNull com.intellij.database.model.basic.BasicModModel model, @NotNull java.util.List<? extends SqlFile> files,
                         @NotNull java.util.function.BiPredicate<? super com.intellij.database.model.basic.BasicElement, ? super com.intellij.database.model.DasObject> processor) {
    model.mod(root -> {
      for (SqlFile file : files) {
        for (com.intellij.database.model.DasObject object : file.getDdl()) build(model, (com.intellij.database.model.basic.BasicElement)object, processor, true);
      }
    });
  }

  private static void build(@NotNull com.intellij.database.model.basic.BasicModModel model, @NotNull com.intellij.database.model.basic.BasicElement ddl,
                            @NotNull java.util.function.BiPredicate<? super com.intellij.database.model.basic.BasicElement, ? super com.intellij.database.model.DasObject> processor,
                            boolean heard) {
    com.intellij.database.model.basic.BasicModElement element = com.intellij.database.model.ModelLightCopier.counterpart(model, ddl, false);
    boolean descend = heard && processor.test(element, ddl);
    String comment = element instanceof com.intellij.database.model.basic.BasicModNamedElement named ? named.getComment() : null;
    com.intellij.database.model.ModelLightCopier.copyProperties(ddl, element, false, true);
    if (element instanceof com.intellij.database.model.basic.BasicModNamedElement named) named.setComment(comment);
    for (com.intellij.database.model.basic.BasicElement child : ddl.getChildren()) build(model, child, processor, descend);
  }

  /** The database objects the element is or names (a DbElement is itself). */
  public @NotNull JBIterable<DbElement> findRelatedDbElements(@Nullable PsiElement element, boolean strict) {
    if (element instanceof DbElement e) return JBIterable.of(e);
    return JBIterable.empty();
  }

  /**
   * Formats the SQL of the document in the dialect: each statement on lines of its own, trimmed and ended by a semicolon (this
   * stand-in's layout; the settings' other rules aren't applied).
   */
  public void format(@NotNull Project project, @NotNull SqlLanguageDialect dialect, @NotNull com.intellij.openapi.editor.Document document,
                     @NotNull com.intellij.psi.codeStyle.CodeStyleSettings settings) {
    String text = document.getText();
    StringBuilder sb = new StringBuilder();
    for (int[] range : SqlFile.splitStatements(text)) {
      String statement = text.substring(range[0], range[1]).trim();
      if (statement.endsWith(";")) statement = statement.substring(0, statement.length() - 1).trim();
      if (!statement.isEmpty()) sb.append(statement).append(";\n");
    }
    com.intellij.openapi.application.ApplicationManager.getApplication().runWriteAction(() -> document.setText(sb.toString()));
  }
}
