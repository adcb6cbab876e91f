package com.intellij.database.run;

// SKELETON S: Decision:19 ResultSetSubQuery:11 class:4 CONSOLE_DATA_REQUEST:1 ErrorsSolver:1 WarningsSolver:1 newConsoleRequest():1
// SKELETON I: getEditor():8 getConsole():4 getSharedDataHolder():4 getRange():3 isLastInChain():3 hashCode():1 getResultSetSubquery():1 computeErrorPosition():1 getErrorOffsetInEditor():1 getErrorSolver():1 getWarn

import com.intellij.database.console.ExecutionConcession;
import com.intellij.database.console.client.DatabaseSessionClientWithFile;
import com.intellij.database.datagrid.DataRequest;
import com.intellij.database.script.ScriptModel;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.util.TextRange;
import com.intellij.sql.psi.SqlTableType;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;

/**
 * The statements of a console's script, run one after another in the console's session: the request stands at one of
 * them ({@link #query}, number {@link #queryIndex}); the results of its result sets go to the console.
 */
public class ConsoleDataRequest extends DataRequest {
  /** What to do on a failed (or warned) statement of the script. */
  public enum Decision { RETRY, IGNORE, IGNORE_ALL, STOP, FORCE_EXECUTE, FORCE_EXECUTE_ALL }

  /** A result set a statement gives: its text, its title and the type of its rows when the script tells it. */
  public static final class ResultSetSubQuery {
    public final @NotNull String query;
    public final @Nullable String title;
    public final @Nullable SqlTableType resultType;

    public ResultSetSubQuery(@NotNull String query, @Nullable String title, @Nullable SqlTableType resultType) {
      this.query = query;
      this.title = title;
      this.resultType = resultType;
    }
  }

  private final Editor myEditor;
  private final List<String> myStatements;
  private final List<TextRange> myRanges;
  public final @NotNull String query;
  public final int queryIndex;
  public final boolean hasNext;
  public final boolean newTab;
  public final Set<ExecutionConcession> concessions = EnumSet.noneOf(ExecutionConcession.class);
  private volatile boolean myRunning;

  private ConsoleDataRequest(@NotNull DatabaseSessionClientWithFile console, @NotNull Editor editor, @NotNull List<String> statements,
                             @NotNull List<TextRange> ranges, int queryIndex, boolean newTab) {
    super(console);
    myEditor = editor;
    myStatements = statements;
    myRanges = ranges;
    this.queryIndex = queryIndex;
    this.query = statements.get(queryIndex);
    this.hasNext = queryIndex + 1 < statements.size();
    this.newTab = newTab;
  }

  /** The request of the first statement of the script, or null when the script has none. */
  public static @Nullable ConsoleDataRequest newConsoleRequest(@NotNull DatabaseSessionClientWithFile console, @NotNull Editor editor,
                                                               @NotNull ScriptModel<?> model, boolean newTab) {
    List<String> statements = new ArrayList<>();
    List<TextRange> ranges = new ArrayList<>();
    for (ScriptModel.StatementIt<?> it : model.statements()) {
      String text = it.text();
      if (text.isBlank()) continue;
      statements.add(text);
      ranges.add(it.range());
    }
    return statements.isEmpty() ? null : new ConsoleDataRequest(console, editor, statements, ranges, 0, newTab);
  }

  public @NotNull Editor getEditor() {
    return myEditor;
  }

  /** The range of this request's statement in the editor. */
  public @NotNull TextRange getRange() {
    return myRanges.get(queryIndex);
  }

  /** The statements of the whole script. */
  public @NotNull List<String> getAllStatements() {
    return myStatements;
  }

  /** Whether the script ends with this statement: after it the console's execution is over. */
  public boolean isExecutionStopper() {
    return !hasNext;
  }

  /** Whether the statement gives rows (a query rather than a change). */
  public boolean produceResultSet() {
    String head = query.stripLeading().toLowerCase(java.util.Locale.ROOT);
    return head.startsWith("select") || head.startsWith("with") || head.startsWith("show") || head.startsWith("values") ||
           head.startsWith("explain") || head.startsWith("describe") || head.startsWith("table ");
  }

  /** The result set of the statement with the index (1 for the first), titled after the statement's first line. */
  public @Nullable ResultSetSubQuery getResultSetSubquery(int index) {
    if (index < 1) return null;
    String firstLine = query.strip().lines().findFirst().orElse("");
    String title = index == 1 ? firstLine : firstLine + " [" + index + "]";
    return new ResultSetSubQuery(query, title, null);
  }

  /** Told by the console's auditor when the producer starts the statement. */
  public void onStarted() {
    myRunning = true;
  }

  /** Told by the console's auditor when the statement is done. */
  public void onFinished() {
    myRunning = false;
  }

  @Override
  public String toString() {
    return "console request #" + queryIndex + (myRunning ? " (running): " : ": ") + query;
  }
}
