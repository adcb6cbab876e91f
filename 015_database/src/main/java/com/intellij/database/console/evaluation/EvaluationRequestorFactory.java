/*
 * Turns text typed for evaluation into a requestor. The text is parsed once as a SQL code fragment
 * in the data source's dialect, and that fragment is offered to each strategy in declaration
 * order. The strategies are, in turn: a reference that resolves to a database object, a standalone
 * expression that a per-DBMS helper wraps into a query, and a single SELECT run as written. The
 * first non-null requestor wins. If none applies, a placeholder that reports itself empty and
 * builds no request is returned, so callers never receive null.
 */
package com.intellij.database.console.evaluation;

import com.intellij.database.Dbms;
import com.intellij.database.console.ExecutionEnvironmentHelper;
import com.intellij.database.datagrid.DataRequest;
import com.intellij.database.model.DasObject;
import com.intellij.database.psi.DbDataSource;
import com.intellij.database.util.DbSqlUtil;
import com.intellij.database.util.DbSqlUtilCore;
import com.intellij.database.util.SearchPath;
import com.intellij.lang.Language;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiCodeFragment;
import com.intellij.psi.PsiElement;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.sql.dialects.SqlLanguageDialect;
import com.intellij.sql.psi.SqlExpression;
import com.intellij.sql.psi.SqlPsiFacade;
import com.intellij.sql.psi.SqlReferenceExpression;
import com.intellij.sql.psi.SqlSelectStatement;
import com.intellij.util.ObjectUtils;

import java.util.List;
import java.util.concurrent.CompletableFuture;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public enum EvaluationRequestorFactory {

  DAS_OBJECT {
    @Override
    @Nullable
    EvaluationRequestor<DataRequest.OwnerEx> getRequestor(@NotNull Project project, @NotNull PsiCodeFragment fragment, @NotNull DbDataSource source) {
      // Any syntax error in the fragment rules out object resolution before anything is resolved.
      if (PsiTreeUtil.hasErrorElements(fragment)) {
        return null;
      }
      PsiElement firstChild = fragment.getFirstChild();
      // Only a reference that is a direct child of the fragment's first child is considered, so a
      // reference nested inside a larger expression does not match here.
      SqlReferenceExpression refExpression = PsiTreeUtil.getChildOfType(firstChild, SqlReferenceExpression.class);
      DasObject object = refExpression != null ? ObjectUtils.tryCast(refExpression.resolve(), DasObject.class) : null;
      EvaluationRequestor<DataRequest.OwnerEx> requestor = object != null ? new DasObjectRequestor(project, source, object) : null;
      // A requestor that reports itself empty is discarded, so the later strategies still get a
      // chance.
      return requestor == null || requestor.isEmpty() ? null : requestor;
    }
  },
  EXPRESSION {
    @Override
    @Nullable
    EvaluationRequestor<DataRequest.OwnerEx> getRequestor(@NotNull Project project, @NotNull PsiCodeFragment fragment, @NotNull DbDataSource source) {
      // Unlike DAS_OBJECT, this strategy does not check for error elements, so a fragment with
      // parse errors can still match if an expression child is found.
      String text = fragment.getText();
      PsiElement firstChild = fragment.getFirstChild();
      SqlExpression expression = PsiTreeUtil.getChildOfType(firstChild, SqlExpression.class);
      if (expression == null) return null;
      // Unsupported expressions return null here, so the SELECT strategy can still try the same
      // text.
      if (PsiRequestor.isUnsupportedExpression(expression)) return null;

      Dbms dbms = source.getDbms();
      ExecutionEnvironmentHelper helper = ExecutionEnvironmentHelper.EP.forDbms(dbms);
      // The helper chosen for the source's DBMS builds the runnable query from both the raw text
      // and the parsed expression.
      return new TextRequestor(project, helper.getQuery(text, expression), source);
    }
  },
  SELECT {
    @Override
    @Nullable
    EvaluationRequestor<DataRequest.OwnerEx> getRequestor(@NotNull Project project, @NotNull PsiCodeFragment fragment, @NotNull DbDataSource source) {
      Language language = DbSqlUtil.getLanguage(source);
      String queryText = fragment.getText();
      List<String> queries = DbSqlUtilCore.getQueries(queryText, project, language);
      // Text that the dialect splits into two or more statements is rejected, so only a single
      // query is ever run.
      if (queries.size() > 1) return null;

      PsiElement firstChild = fragment.getFirstChild();
      SqlSelectStatement select = PsiTreeUtil.getChildOfType(firstChild, SqlSelectStatement.class);
      // The fragment text is sent unchanged, already stripped of trailing semicolons and with line
      // separators converted.
      return select == null ? null : new TextRequestor(project, queryText, source);
    }
  };

  /**
   * Returns null when this strategy does not apply to the fragment.
   */
  @Nullable
  abstract EvaluationRequestor<DataRequest.OwnerEx> getRequestor(@NotNull Project project,
                                                                 @NotNull PsiCodeFragment fragment,
                                                                 @NotNull DbDataSource dataSource);

  @NotNull
  public static EvaluationRequestor<DataRequest.OwnerEx> create(@NotNull Project project,
                                                                @NotNull String text,
                                                                @NotNull DbDataSource dataSource,
                                                                @Nullable SearchPath searchPath) {
    // All trailing semicolons are trimmed before parsing, so "select 1;;" is parsed as "select 1".
    // A semicolon followed by whitespace is not trailing and stays.
    String normalizedText = StringUtil.convertLineSeparators(StringUtil.trimTrailing(text, ';'));
    SqlLanguageDialect dialect = DbSqlUtilCore.getSqlDialect(dataSource);
    SqlPsiFacade psiFacade = SqlPsiFacade.getInstance(project);

    PsiCodeFragment fragment = psiFacade.createEvaluableExpressionFragment(dialect, dataSource, searchPath, normalizedText);

    // The order of values() is the priority order, so reordering the constants changes which
    // strategy wins when several could match.
    for (EvaluationRequestorFactory factory : values()) {
      EvaluationRequestor<DataRequest.OwnerEx> requestor = factory.getRequestor(project, fragment, dataSource);
      if (requestor != null) {
        return requestor;
      }
    }
    // The untrimmed original text is kept, so getQuery reports exactly what was typed.
    return new EmptyRequestor(text);
  }

  private static final class EmptyRequestor implements EvaluationRequestor<DataRequest.OwnerEx> {

    private final String myExpression;

    private EmptyRequestor(@NotNull String expression) {
      myExpression = expression;
    }

    @Override
    public @Nullable EvaluationRequest createRequest(@NotNull DataRequest.OwnerEx base, @NotNull CompletableFuture<DatabaseExpressionEvaluator.Result> future) {
      return null;
    }

    @Override
    public @NotNull String getQuery() {
      return myExpression;
    }

    @Override
    public boolean isEmpty() {
      return true;
    }
  }
}
