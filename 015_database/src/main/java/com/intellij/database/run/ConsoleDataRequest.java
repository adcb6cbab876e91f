package com.intellij.database.run;

import com.intellij.database.connection.throwable.info.ErrorInfo;
import com.intellij.database.console.ExecutionConcession;
import com.intellij.database.console.JdbcConsole;
import com.intellij.database.console.client.DatabaseSessionClientWithFile;
import com.intellij.database.datagrid.DataRequest;
import com.intellij.database.script.ScriptModel;
import com.intellij.openapi.actionSystem.DataKey;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.util.TextRange;
import com.intellij.sql.psi.SqlTableType;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The statements of a console's script, run one after another in the console's session: the request stands at one of
 * them ({@link #query}, number {@link #queryIndex}); the results of its result sets go to the console.
 */
public class ConsoleDataRequest extends DataRequest.QueryRequest {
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

  /** The request whose error panel a fix is applied from. */
  public static final DataKey<ConsoleDataRequest> CONSOLE_DATA_REQUEST = DataKey.create("CONSOLE_DATA_REQUEST");

  /** PostgreSQL's position of the error in the statement (1 for its first character). */
  private static final Pattern POSITION = Pattern.compile("Position: (\\d+)");
  /** MySQL's and MariaDB's text of the statement where the error is. */
  private static final Pattern NEAR = Pattern.compile("near '(.+?)' at line \\d+", Pattern.DOTALL);

  /**
   * Takes the user's decision on a failed statement: stop, retry it, or go on with the next one (ignore), also for the
   * errors to come (ignore all: the user is no longer asked).
   */
  public static final class ErrorsSolver {
    private boolean myIgnoreAll;
    private @Nullable Decision myDecision;

    /** A statement failed and waits for a decision. */
    public synchronized void newProblem() {
      myDecision = null;
    }

    /** Whether the user is asked about a failure: not after "ignore all". */
    public synchronized boolean isEnabled() {
      return !myIgnoreAll;
    }

    public synchronized void solve(@NotNull Decision decision, @NotNull ConsoleDataRequest request) {
      myDecision = decision;
      if (decision == Decision.IGNORE_ALL) myIgnoreAll = true;
    }

    /** What the user decided on the last failure; null while it waits. */
    public synchronized @Nullable Decision getDecision() {
      return myDecision;
    }
  }

  /**
   * Takes the user's decision on a statement the engine warned about (it needs a concession, such as a change on a
   * read-only data source): running it gives the request the concession, running all of them stops the warnings.
   */
  public static final class WarningsSolver {
    private boolean myForceAll;
    private @Nullable Decision myDecision;

    public synchronized void newProblem(@NotNull ExecutionConcession concession) {
      myDecision = null;
    }

    /** Whether the user is asked about a warning: not after "execute all". */
    public synchronized boolean isEnabled() {
      return !myForceAll;
    }

    public synchronized void solve(@NotNull Decision decision, @NotNull ConsoleDataRequest request, @NotNull ExecutionConcession concession) {
      myDecision = decision;
      if (decision == Decision.FORCE_EXECUTE || decision == Decision.FORCE_EXECUTE_ALL) request.concessions.add(concession);
      if (decision == Decision.FORCE_EXECUTE_ALL) myForceAll = true;
    }

    /** What the user decided on the last warning; null while it waits. */
    public synchronized @Nullable Decision getDecision() {
      return myDecision;
    }
  }

  private final ErrorsSolver myErrorSolver;
  private final WarningsSolver myWarningSolver;
  private final Editor myEditor;
  private final List<String> myStatements;
  private final List<TextRange> myRanges;
  public final int queryIndex;
  public final boolean hasNext;
  public final boolean newTab;
  public final Set<ExecutionConcession> concessions = EnumSet.noneOf(ExecutionConcession.class);
  private volatile boolean myRunning;

  private ConsoleDataRequest(@NotNull DatabaseSessionClientWithFile console, @NotNull Editor editor, @NotNull List<String> statements,
                             @NotNull List<TextRange> ranges, int queryIndex, boolean newTab) {
    super(console, statements.get(queryIndex), DEFAULT_CONSTRAINTS, null);
    myErrorSolver = new ErrorsSolver();
    myWarningSolver = new WarningsSolver();
    myEditor = editor;
    myStatements = statements;
    myRanges = ranges;
    this.queryIndex = queryIndex;
    this.hasNext = queryIndex + 1 < statements.size();
    this.newTab = newTab;
  }

  /** The request of another statement of the same script: it shares the script's data and the decisions taken on its problems. */
  private ConsoleDataRequest(@NotNull ConsoleDataRequest previous, int queryIndex) {
    super(previous.owner, previous.myStatements.get(queryIndex), DEFAULT_CONSTRAINTS, null, previous);
    myErrorSolver = previous.myErrorSolver;
    myWarningSolver = previous.myWarningSolver;
    myEditor = previous.myEditor;
    myStatements = previous.myStatements;
    myRanges = previous.myRanges;
    this.queryIndex = queryIndex;
    this.hasNext = queryIndex + 1 < myStatements.size();
    this.newTab = previous.newTab;
    concessions.addAll(previous.concessions);
  }

  /** The request of the statement after this one (there must be one). */
  public @NotNull ConsoleDataRequest nextRequest() {
    return new ConsoleDataRequest(this, queryIndex + 1);
  }

  /** The request of this statement again. */
  public @NotNull ConsoleDataRequest retryRequest() {
    return new ConsoleDataRequest(this, queryIndex);
  }

  /** The request of the first statement of the script, or null when the script has none. */
  public static @Nullable ConsoleDataRequest newConsoleRequest(@NotNull DatabaseSessionClientWithFile console, @NotNull Editor editor,
                                                               @NotNull ScriptModel<?> model, boolean newTab) {
    List<String> statements = new ArrayList<>();
    List<TextRange> ranges = new ArrayList<>();
    ScriptModel.PStorage storage = console instanceof JdbcConsole c ? c.getPStorage() : ScriptModel.PStorage.newStorage();
    for (ScriptModel.StatementIt<?> it : model.statements()) {
      // The statement as it is sent: the values given to its parameters put in.
      String text = it.consoleQuery(storage, p -> false);
      if (text.isBlank()) continue;
      statements.add(text);
      ranges.add(it.range());
    }
    return statements.isEmpty() ? null : new ConsoleDataRequest(console, editor, statements, ranges, 0, newTab);
  }

  public @NotNull Editor getEditor() {
    return myEditor;
  }

  /** The console whose script this is. */
  public @NotNull JdbcConsole getConsole() {
    return (JdbcConsole)owner;
  }

  /** Whether no statement of the script follows this one. */
  public boolean isLastInChain() {
    return !hasNext;
  }

  public @NotNull ErrorsSolver getErrorSolver() {
    return myErrorSolver;
  }

  public @NotNull WarningsSolver getWarningSolver() {
    return myWarningSolver;
  }

  /** Where in the statement the error is, as the server's message tells it, or -1. */
  public int computeErrorPosition(@NotNull ErrorInfo errorInfo) {
    Throwable t = errorInfo.getOriginalThrowable();
    String message = t != null && t.getMessage() != null ? t.getMessage() : errorInfo.getMessage();
    Matcher m = POSITION.matcher(message);
    if (m.find()) return Math.min(Integer.parseInt(m.group(1)) - 1, query.length());
    m = NEAR.matcher(message);
    return m.find() ? query.indexOf(m.group(1)) : -1;
  }

  /** The editor's offset of a position in the statement, or -1 for none (or one past the statement's range). */
  public int getErrorOffsetInEditor(int position) {
    if (position < 0) return -1;
    TextRange range = getRange();
    int offset = range.getStartOffset() + position;
    return offset <= range.getEndOffset() ? offset : -1;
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
