/*
 * Turns an SQL expression picked in an editor into query text that is evaluated against a data
 * source. getExpression finds the expression from a selection range or, when there is none, from
 * the caret, and skips the kinds listed as unsupported. getQuery then unwraps AS aliases and
 * single-item parentheses. It reads the element's text through the console when one is given,
 * falling back to the PSI text, and passes the result to the execution helper registered for the
 * DBMS. An instance keeps the console, element and source so that createRequest can build an
 * EvaluationRequest from that query.
 */
package com.intellij.database.console.evaluation;

import com.intellij.database.Dbms;
import com.intellij.database.console.ExecutionEnvironmentHelper;
import com.intellij.database.console.JdbcConsole;
import com.intellij.database.datagrid.DataRequest;
import com.intellij.database.psi.DbDataSource;
import com.intellij.openapi.editor.ex.EditorEx;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.TextRange;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.psi.util.PsiUtilCore;
import com.intellij.sql.psi.SqlAsExpression;
import com.intellij.sql.psi.SqlBetweenExpression;
import com.intellij.sql.psi.SqlCaseExpression;
import com.intellij.sql.psi.SqlElement;
import com.intellij.sql.psi.SqlExpression;
import com.intellij.sql.psi.SqlIdentifier;
import com.intellij.sql.psi.SqlJoinExpression;
import com.intellij.sql.psi.SqlParenthesizedExpression;
import com.intellij.sql.psi.SqlReferenceExpression;
import com.intellij.sql.psi.SqlTableColumnsList;
import com.intellij.sql.psi.SqlTableExpression;
import com.intellij.util.containers.ContainerUtil;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CompletableFuture;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PsiRequestor extends OwnerBasedEvaluationRequestor {
  /**
   * These kinds are checked against the unwrapped expression, so an aliased item such as "t.x AS
   * a" is judged by t.x, a reference, and counts as unsupported.
   */
  private static final List<Class<? extends SqlExpression>> UNSUPPORTED_EXPRESSIONS =
    Arrays.asList(SqlTableExpression.class, SqlBetweenExpression.class, SqlCaseExpression.class, SqlReferenceExpression.class,
                  SqlJoinExpression.class, SqlTableColumnsList.class);
  private final JdbcConsole myConsole;
  private final SqlElement myElement;

  protected PsiRequestor(@Nullable JdbcConsole console, @NotNull SqlElement expression, @NotNull Project project, @NotNull DbDataSource source) {
    super(project, source);
    myConsole = console;
    myElement = expression;
  }

  @Override
  public @Nullable EvaluationRequest createRequest(@NotNull DataRequest.OwnerEx owner,
                                                   @NotNull CompletableFuture<DatabaseExpressionEvaluator.Result> future) {
    // The query text is rebuilt from the stored element on each call.
    return new EvaluationRequest(owner, myProject, future, getQuery(), mySource);
  }

  @Override
  public @NotNull String getQuery() {
    return getQuery(myConsole, myElement, mySource);
  }

  public static @NotNull String getQuery(@Nullable JdbcConsole console,
                                         @NotNull SqlElement element,
                                         @NotNull DbDataSource source) {
    return getQuery(console, element, source.getDbms());
  }

  public static @NotNull String getQuery(@Nullable JdbcConsole console,
                                         @NotNull SqlElement element,
                                         @NotNull Dbms id) {
    SqlElement deep = findDeepestExpression(element);
    String text = getText(console, deep);
    // The helper receives both the normalized text and the unwrapped element for the DBMS of the
    // source.
    return ExecutionEnvironmentHelper.EP.forDbms(id).getQuery(text, deep);
  }

  public static @Nullable SqlExpression getExpression(@NotNull EditorEx editor,
                                                      @NotNull Project project,
                                                      @NotNull JdbcConsoleEvaluationSupport.PositionInfo position) {
    VirtualFile file = editor.getVirtualFile();
    if (file == null) return null;
    PsiFile psiFile = PsiUtilCore.getPsiFile(project, file);
    int start = position.offset;
    // A selection range takes precedence over the caret offset; without a virtual file nothing can
    // be resolved.
    return position.range != null ? getSelectedExpression(position.range, psiFile) : getExpressionAtCaret(psiFile, start);
  }

  @Override
  public boolean isEmpty() {
    // Only an SqlExpression can be evaluated, so any other element makes this requestor count as
    // empty.
    return !(myElement instanceof SqlExpression);
  }

  public static boolean isUnsupportedExpression(@Nullable SqlExpression expression) {
    SqlElement deep = expression == null ? null : findDeepestExpression(expression);
    // A null input counts as unsupported, so "nothing found" and "not evaluable" are handled the
    // same way by callers.
    return deep == null || ContainerUtil.exists(UNSUPPORTED_EXPRESSIONS, clazz -> clazz.isInstance(deep));
  }

  private static @Nullable SqlExpression getSelectedExpression(@NotNull TextRange range, @NotNull PsiFile psiFile) {
    int start = range.getStartOffset();
    int end = range.getEndOffset();
    SqlExpression expression = PsiTreeUtil.findElementOfClassAtRange(psiFile, start, end, SqlExpression.class);
    // When the exact selected range is not a usable expression, for example when only the alias
    // name "total" of "price * 2 AS total" is selected, the enclosing AS expression is tried
    // instead.
    if (isUnsupportedExpression(expression)) return getAsExpression(range, psiFile);
    return expression;
  }

  private static @Nullable SqlExpression getAsExpression(@NotNull TextRange range, @NotNull PsiFile psiFile) {
    int start = range.getStartOffset();
    int end = range.getEndOffset();
    SqlIdentifier identifier = PsiTreeUtil.findElementOfClassAtRange(psiFile, start, end, SqlIdentifier.class);
    // This lookup is strict, so the identifier itself is never returned; a null identifier yields
    // null, which the check below rejects.
    SqlAsExpression asExpression = PsiTreeUtil.getParentOfType(identifier, SqlAsExpression.class);
    if (isUnsupportedExpression(asExpression)) return null;
    return asExpression;
  }

  private static @Nullable SqlExpression getExpressionAtCaret(@NotNull PsiFile file, int offset) {
    PsiElement element = file.findElementAt(offset);
    // Non-strict, so the leaf's own node may match; the loop then climbs to the nearest supported
    // ancestor, e.g. from the reference "price" up to "price * 2", or ends with null at the top.
    SqlExpression expression = PsiTreeUtil.getParentOfType(element, SqlExpression.class, false);
    while (expression != null && isUnsupportedExpression(expression)) {
      expression = PsiTreeUtil.getParentOfType(expression, SqlExpression.class);
    }
    return expression;
  }

  private static @NotNull String getText(@Nullable JdbcConsole mgr, @NotNull SqlElement element) {
    // Console text is used only when a console is given and returns text for the element's range;
    // otherwise the PSI text is used, and line separators are converted to "\n" either way.
    return StringUtil.convertLineSeparators(StringUtil.notNullize(mgr == null ? null : JdbcConsole.getQueryText(mgr, element.getTextRange()), element.getText()));
  }

  // Unwraps AS aliases and single-expression parentheses.
  private static @NotNull SqlElement findDeepestExpression(@NotNull SqlElement element) {
    SqlElement cur = element;
    while (true) {
      if (cur instanceof SqlAsExpression) {
        SqlExpression expression = ((SqlAsExpression)cur).getExpression();
        // An AS expression with no inner expression stops the unwrapping at the alias itself.
        if (expression != null) {
          cur = expression;
          continue;
        }
      }
      else if (cur instanceof SqlParenthesizedExpression) {
        List<SqlExpression> list = ((SqlParenthesizedExpression)cur).getExpressionList();
        // Parentheses holding several expressions, such as "(1, 2)", are kept whole, because there
        // is no single inner expression to descend into.
        if (list.size() == 1) {
          cur = list.get(0);
          continue;
        }
      }
      break;
    }
    return cur;
  }
}
