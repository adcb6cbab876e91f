/*
 * Lets the debugger's quick-evaluate and value-hint machinery evaluate SQL in a JDBC console
 * editor. Enablement requires a non-free tier, a console whose file is SQL and a data source that
 * can be connected to. To build a hint, MyInfoFactory orders three strategies by whether the
 * editor has a selection: a resolved database object reference, an SQL expression element, or the
 * text of the selected statements. The first strategy that applies and yields a non-empty query
 * wins. Its evaluator is wrapped in a MyProxy that evaluates asynchronously and hands the result
 * or an error to the debugger callback; PositionInfo supplies the offset and optional selection
 * range every strategy reads.
 */
package com.intellij.database.console.evaluation;

import com.intellij.codeInsight.TargetElementUtil;
import com.intellij.database.DatabaseBundle;
import com.intellij.database.console.JdbcConsole;
import com.intellij.database.console.JdbcConsoleProvider;
import com.intellij.database.dataSource.LocalDataSource;
import com.intellij.database.datagrid.DataRequest;
import com.intellij.database.model.DasObject;
import com.intellij.database.psi.DbDataSource;
import com.intellij.database.datagrid.GridMainPanel;
import com.intellij.database.script.ScriptModelUtil;
import com.intellij.database.settings.DatabaseSettings;
import com.intellij.database.util.DbImplUtilCore;
import com.intellij.database.util.DbSqlUtilCore;
import com.intellij.database.util.DbUIUtil;
import com.intellij.database.util.DbeTierUtilCore;
import com.intellij.database.util.SearchPath;
import com.intellij.openapi.Disposable;
import com.intellij.openapi.actionSystem.ActionPlaces;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.CommonDataKeys;
import com.intellij.openapi.actionSystem.PlatformCoreDataKeys;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.SelectionModel;
import com.intellij.openapi.editor.ex.EditorEx;
import com.intellij.openapi.editor.ex.util.EditorUtil;
import com.intellij.openapi.fileEditor.FileDocumentManager;
import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.fileTypes.FileTypeRegistry;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Disposer;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.TextRange;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiCodeFragment;
import com.intellij.psi.PsiDocumentManager;
import com.intellij.psi.PsiFile;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.psi.util.PsiUtilCore;
import com.intellij.sql.SqlFileType;
import com.intellij.sql.dialects.SqlLanguageDialect;
import com.intellij.sql.psi.SqlAsExpression;
import com.intellij.sql.psi.SqlCodeFragment;
import com.intellij.sql.psi.SqlElement;
import com.intellij.sql.psi.SqlExpression;
import com.intellij.sql.psi.SqlIdentifier;
import com.intellij.sql.psi.SqlPsiFacade;
import com.intellij.sql.psi.SqlReferenceExpression;
import com.intellij.ui.SimpleColoredText;
import com.intellij.util.Function;
import com.intellij.util.ObjectUtils;
import com.intellij.util.PlatformUtils;
import com.intellij.util.ui.UIUtil;
import com.intellij.xdebugger.XExpression;
import com.intellij.xdebugger.XSourcePosition;
import com.intellij.xdebugger.evaluation.EvaluationMode;
import com.intellij.xdebugger.evaluation.ExpressionInfo;
import com.intellij.xdebugger.evaluation.XDebuggerEditorsProvider;
import com.intellij.xdebugger.evaluation.XDebuggerEvaluator;
import com.intellij.xdebugger.frame.XCompositeNode;
import com.intellij.xdebugger.frame.XDebuggerTreeNodeHyperlink;
import com.intellij.xdebugger.frame.XFullValueEvaluator;
import com.intellij.xdebugger.frame.XValue;
import com.intellij.xdebugger.frame.XValueNode;
import com.intellij.xdebugger.frame.XValuePlace;
import com.intellij.xdebugger.frame.presentation.XValuePresentation;
import com.intellij.xdebugger.impl.evaluate.quick.XValueHint;
import com.intellij.xdebugger.impl.evaluate.quick.common.AbstractValueHint;
import com.intellij.xdebugger.impl.evaluate.quick.common.QuickEvaluateHandler;
import com.intellij.xdebugger.impl.evaluate.quick.common.ValueHintType;

import java.awt.Component;
import java.awt.Point;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Objects;
import java.util.concurrent.CompletableFuture;

import javax.swing.Icon;
import javax.swing.JComponent;

import org.jetbrains.annotations.ApiStatus;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class JdbcConsoleEvaluationSupport {
  /**
   * Shared handler instance; it holds no state, so one object serves every editor and project.
   */
  @ApiStatus.Internal
  public static final QuickEvaluateHandler QUICK_EVALUATE_HANDLER = new ConsoleQuickEvaluateHandler();

  /**
   * The console check comes before the DataGrip branch, so MyInfoFactory.getInfo, which throws
   * when no console is found, only runs once a console is known to exist. In DataGrip, the editor
   * popup additionally requires that some strategy yields an evaluable info at the caret or
   * selection; everywhere else the console check alone decides.
   */
  @ApiStatus.Internal
  public static boolean isEnabled(@NotNull Project project, @NotNull AnActionEvent e) {
    return !DbeTierUtilCore.isFreeTier()
           && isEnabled(project, JdbcConsole.findConsole(e))
           && (!PlatformUtils.isDataGrip() || !e.getPlace().equals(ActionPlaces.EDITOR_POPUP) || MyInfoFactory.getInfo(project, e) != null);
  }

  /**
   * A null console, a file that is not of SQL type, a data source that cannot be resolved in the
   * project, or one that cannot be connected to all give false.
   */
  private static boolean isEnabled(@NotNull Project project, @Nullable JdbcConsole console) {
    DbDataSource source = console == null ? null : DbImplUtilCore.getDbDataSource(project, console.getDataSource());
    VirtualFile file = console == null ? null : console.getVirtualFile();
    return file != null && FileTypeRegistry.getInstance().isFileOfType(file, SqlFileType.INSTANCE) && source != null &&
           DbImplUtilCore.canConnectTo(source);
  }

  /**
   * Quick-evaluate handler for JDBC consoles; it only answers when an action event is available,
   * and it shows hints with no lookup delay.
   */
  private static class ConsoleQuickEvaluateHandler extends QuickEvaluateHandler {
    @Override
    public boolean isEnabled(@NotNull Project project) {
      // Without an event there is no console to look at, so the project-only overload always says
      // no.
      return false;
    }

    @Override
    public boolean isEnabled(@NotNull Project project, @NotNull AnActionEvent e) {
      // Hints are suppressed when the context component sits inside a data grid panel, so only the
      // console editor itself gets them.
      Component component = e.getData(PlatformCoreDataKeys.CONTEXT_COMPONENT);
      return UIUtil.getParentOfType(GridMainPanel.class, component) == null &&
             JdbcConsoleEvaluationSupport.isEnabled(project, e);
    }

    /**
     * Resolves the console behind the editor, picks an evaluable info at the mouse point, and
     * wraps it in a hint whose evaluator runs the query built by that info.
     */
    @Override
    public @Nullable AbstractValueHint createValueHint(@NotNull Project project,
                                                       @NotNull Editor editor,
                                                       @NotNull Point point,
                                                       ValueHintType type) {
      JdbcConsole console = getConsole(project, editor);
      EditorEx editorEx = ObjectUtils.tryCast(editor, EditorEx.class);
      // Mouse-over hints are never produced, and editors that are not EditorEx are skipped because
      // the factories need EditorEx.
      if (console == null || editorEx == null || type == ValueHintType.MOUSE_OVER_HINT) return null;
      // Throws if the console's data source no longer resolves in the project; isEnabled checked
      // this earlier for the action path.
      DbDataSource source = Objects.requireNonNull(DbImplUtilCore.getDbDataSource(project, console.getDataSource()));
      PositionInfo position = PositionInfo.forPoint(point, editorEx);
      // No disposable parent is passed here, unlike the action path, which creates one.
      MyEvaluableInfo<?> evInfo = MyInfoFactory.getInfo(console, source, console.getSearchPath(), null, editorEx, position);
      // Click hints are further limited to ranges that JdbcConsole.beforeExecuteRange accepts for
      // this console.
      if (evInfo == null || type == ValueHintType.MOUSE_CLICK_HINT && !JdbcConsole.beforeExecuteRange(console, evInfo.getRange())) {
        return null;
      }
      MyEditorProvider provider = new MyEditorProvider(console, source);
      ExpressionInfo info = new ExpressionInfo(evInfo.getRange(), evInfo.getQuery());
      // The ExpressionInfo shown in the hint keeps the query of the original info, but evaluation
      // of a text info goes through fixedQuery, which swaps in ImmutableTextExpressionEvaluator;
      // object and element infos are used unchanged.
      MyEvaluableInfo<?> trueInfo = evInfo instanceof MyTextInfo ? ((MyTextInfo) evInfo).fixedQuery() : evInfo;
      return new MyXValueHint(project, provider, editorEx, point, type, position.offset, info, trueInfo.proxy());
    }

    /**
     * Maps the editor's document back to its virtual file and asks the console provider for a
     * valid console; null when the document belongs to no console.
     */
    private static @Nullable JdbcConsole getConsole(@NotNull Project project, @NotNull Editor editor) {
      FileDocumentManager instance = FileDocumentManager.getInstance();
      VirtualFile file = instance.getFile(editor.getDocument());
      return JdbcConsoleProvider.getValidConsole(project, file);
    }

    @Override
    public boolean canShowHint(@NotNull Project project) {
      return true;
    }

    @Override
    public int getValueLookupDelay(Project project) {
      // Zero delay: the hint is requested immediately.
      return 0;
    }
  }

  /**
   * Supplies SQL documents for the debugger's expression editor, bound to this console's data
   * source dialect and search path, so typed expressions parse and resolve like console code.
   */
  @ApiStatus.Internal
  public static class MyEditorProvider extends XDebuggerEditorsProvider {
    private final JdbcConsole myConsole;
    private final DbDataSource mySource;

    public MyEditorProvider(@NotNull JdbcConsole console, @NotNull DbDataSource source) {myConsole = console;mySource = source;}

    @Override
    public @NotNull FileType getFileType() {
      return SqlFileType.INSTANCE;
    }

    public @NotNull Document createDocument(@NotNull Project project,
                                            @NotNull XExpression expression,
                                            @Nullable XSourcePosition sourcePosition,
                                            @NotNull EvaluationMode mode) {
      SqlPsiFacade sqlPsiFacade = SqlPsiFacade.getInstance(project);
      SqlLanguageDialect dialect = DbSqlUtilCore.getSqlDialect(mySource);

      // The fragment is built from the raw expression text with the data source's dialect and the
      // console's current search path.
      PsiCodeFragment fragment =
        sqlPsiFacade.createEvaluableExpressionFragment(dialect, mySource, myConsole.getSearchPath(), expression.getExpression());
      // Giving the fragment the console file as context lets it see the console's surroundings;
      // other fragment kinds are left without a context.
      if (fragment instanceof SqlCodeFragment) {
        ((SqlCodeFragment)fragment).setContext(myConsole.getFile());
      }
      // Throws if the platform gives no document for the fragment.
      return Objects.requireNonNull(PsiDocumentManager.getInstance(project).getDocument(fragment));
    }
  }

  /**
   * Adapts an OwnerBasedExpressionEvaluator to XDebuggerEvaluator; subclasses turn the expression
   * text into the value type V the evaluator accepts.
   */
  @ApiStatus.Internal
  public abstract static class MyProxy<V> extends XDebuggerEvaluator {
    final OwnerBasedExpressionEvaluator<V> myEvaluator;

    protected MyProxy(@NotNull OwnerBasedExpressionEvaluator<V> evaluator) {myEvaluator = evaluator;}

    public void evaluate(@NotNull String expression,
                         @NotNull XEvaluationCallback callback,
                         @Nullable XSourcePosition expressionPosition) {
      // getValue maps the text first, so text infos send the text itself while object and element
      // infos ignore it and send their fixed target.
      CompletableFuture<DatabaseExpressionEvaluator.Result> future = myEvaluator.evaluate(getValue(expression));
      // Both the result and the error are delivered through DbUIUtil.invokeLaterIfNeeded. A
      // non-null result goes to evaluated; otherwise the exception message is used, or a bundle
      // message naming the expression when the future completed with neither result nor exception.
      future.whenComplete((r, e) -> {
        DbUIUtil.invokeLaterIfNeeded(() -> {
          if (r != null) {
            callback.evaluated(new MyValue(r));
          }
          else {
            String message = e == null ? DatabaseBundle.message("dialog.message.can.t.evaluate", expression) : e.getMessage();
            callback.errorOccurred(message);
          }
        });
      });
    }

    public abstract @NotNull V getValue(@NotNull String expression);

    @Override
    public boolean isCodeFragmentEvaluationSupported() {return false;}

    @Override
    public EvaluationMode getEvaluationMode(@NotNull String text, int startOffset, int endOffset, @Nullable PsiFile psiFile) {
      return EvaluationMode.EXPRESSION;
    }

    /**
     * Returns null because the expression range comes from MyEvaluableInfo.getRange, not from this
     * evaluator.
     */
    @Override
    public @Nullable ExpressionInfo getExpressionInfoAtOffset(@NotNull Project project,
                                                              @NotNull Document document,
                                                              int offset,
                                                              boolean sideEffectsAllowed) {
      return null;
    }
  }

  /**
   * Pairs an evaluator with a way to find what to evaluate. getQueryIfAny builds a requestor on
   * every call, so isEnabled and getQuery each repeat that work. getQuery throws when no query
   * exists, so callers check isEnabled first.
   */
  @ApiStatus.Internal
  public abstract static class MyEvaluableInfo<V> {
    final OwnerBasedExpressionEvaluator<V> myEvaluator;

    protected MyEvaluableInfo(@NotNull OwnerBasedExpressionEvaluator<V> evaluator) {
      myEvaluator = evaluator;
    }

    @NotNull
    String getQuery() {
      return Objects.requireNonNull(getQueryIfAny());
    }

    boolean isEnabled() {
      return getQueryIfAny() != null;
    }

    @NotNull
    MyProxy<V> proxy() {
      // The anonymous proxy forwards getValue to this info, so the proxy and the info share the
      // same evaluator and target.
      return new MyProxy<V>(myEvaluator) {
        @Override
        public @NotNull V getValue(@NotNull String expression) {
          return MyEvaluableInfo.this.getValue(expression);
        }
      };
    }

    @ApiStatus.Internal
    public abstract @NotNull TextRange getRange();

    abstract @Nullable String getQueryIfAny();

    abstract @NotNull V getValue(@NotNull String query);
  }

  /**
   * Info for the statement text under the caret or selection; its value is simply the expression
   * string.
   */
  private static class MyTextInfo extends MyEvaluableInfo<String> {
    private final Disposable myParent;
    private final DbDataSource mySource;
    private final SearchPath mySearchPath;
    private final Project myProject;
    private final JdbcConsole myConsole;
    private final Editor myEditor;

    MyTextInfo(@NotNull JdbcConsole console,
               @NotNull Editor editor,
               @Nullable Disposable parent,
               @NotNull DbDataSource source,
               @Nullable SearchPath searchPath,
               @NotNull Project project) {
      // The public constructor uses the default TextExpressionEvaluator; the private one lets
      // fixedQuery substitute another evaluator while keeping the other fields.
      this(new OwnerBasedExpressionEvaluator.TextExpressionEvaluator(console, source, searchPath, project, parent),
           console, editor, parent, source, searchPath, project);
    }

    private MyTextInfo(@NotNull OwnerBasedExpressionEvaluator<String> evaluator,
                       @NotNull JdbcConsole console,
                       @NotNull Editor editor,
                       @Nullable Disposable parent,
                       @NotNull DbDataSource source,
                       @Nullable SearchPath searchPath,
                       @NotNull Project project) {
      super(evaluator);
      myConsole = console;
      myParent = parent;
      mySource = source;
      mySearchPath = searchPath;
      myProject = project;
      myEditor = editor;
    }

    /**
     * Returns a copy with the same console, editor, parent, source, search path and project,
     * differing only in its ImmutableTextExpressionEvaluator.
     */
    public @NotNull MyTextInfo fixedQuery() {
      return new MyTextInfo(new OwnerBasedExpressionEvaluator.ImmutableTextExpressionEvaluator(myConsole, mySource, mySearchPath, myProject, myParent),
                            myConsole, myEditor, myParent, mySource, mySearchPath, myProject);
    }

    @Override
    public @NotNull String getValue(@NotNull String expression) {
      return expression;
    }

    @Override
    public @NotNull TextRange getRange() {
      // Recomputed from the editor on each call using the default execution option, so it follows
      // the current caret and selection rather than a captured range.
      return ScriptModelUtil.getSelectedStatementsRange(myConsole, myEditor, DatabaseSettings.getDefaultExecOption());
    }

    @Override
    public @Nullable String getQueryIfAny() {
      // Throws when the console yields no query text; SELECTED_CODE_FRAGMENT.isEnabled checks for
      // non-null text before creating this info.
      String query = Objects.requireNonNull(JdbcConsole.getQueryText(myConsole, myEditor));
      EvaluationRequestor<DataRequest.OwnerEx> requestor = myEvaluator.createRequestor(query);
      // An empty requestor means nothing can be evaluated, so null is returned and isEnabled
      // becomes false.
      return requestor.isEmpty() ? null : requestor.getQuery();
    }
  }

  /**
   * Info for a reference resolved to a database object; both the object and the reference's text
   * range are fixed when the info is created.
   */
  private static class MyDasInfo extends MyEvaluableInfo<DasObject> {
    private final TextRange myRange;
    private final DasObject myObject;

    MyDasInfo(@NotNull JdbcConsole console,
              @Nullable Disposable parent,
              @NotNull DbDataSource source,
              @Nullable SearchPath searchPath,
              @NotNull DasObject object, @NotNull Project project, @NotNull TextRange range) {
      super(new OwnerBasedExpressionEvaluator.DasObjectEvaluator(console, source, searchPath, project, parent));
      myObject = object;
      myRange = range;
    }

    @Override
    @Nullable String getQueryIfAny() {
      // The requestor is built from the database object, not from text, so the query depends only
      // on the resolved object.
      EvaluationRequestor<DataRequest.OwnerEx> requestor = myEvaluator.createRequestor(myObject);
      return requestor.isEmpty() ? null : requestor.getQuery();
    }

    @Override
    @NotNull DasObject getValue(@NotNull String expression) {
      // The expression text is ignored; the fixed object is always what gets evaluated.
      return myObject;
    }

    @Override
    public @NotNull TextRange getRange() {
      return myRange;
    }
  }

  /**
   * Info for an SQL expression element; the query comes from the element and the range is its text
   * range.
   */
  private static class MyPsiInfo extends MyEvaluableInfo<SqlElement> {

    private final SqlElement myElement;

    MyPsiInfo(@NotNull JdbcConsole console,
              @Nullable Disposable parent,
              @NotNull DbDataSource source,
              @Nullable SearchPath searchPath,
              @NotNull SqlElement e, @NotNull Project project) {
      super(new OwnerBasedExpressionEvaluator.PsiExpressionEvaluator(console, source, searchPath, project, parent));
      myElement = e;
    }

    @Override
    public @Nullable String getQueryIfAny() {
      EvaluationRequestor<DataRequest.OwnerEx> requestor = myEvaluator.createRequestor(myElement);
      return requestor.isEmpty() ? null : requestor.getQuery();
    }

    @Override
    @NotNull SqlElement getValue(@NotNull String expression) {
      // The expression text is ignored; the captured element is always what gets evaluated.
      return myElement;
    }

    @Override
    public @NotNull TextRange getRange() {
      return myElement.getTextRange();
    }
  }

  /**
   * Debugger value that delegates both its presentation and its children to the evaluation result.
   */
  private static final class MyValue extends XValue {
    private final DatabaseExpressionEvaluator.Result myResult;

    private MyValue(@NotNull DatabaseExpressionEvaluator.Result result) {
      myResult = result;
    }

    @Override
    public void computePresentation(@NotNull XValueNode node, @NotNull XValuePlace place) {
      myResult.computePresentation(node, place);
    }

    @Override
    public void computeChildren(@NotNull XCompositeNode node) {
      myResult.computeChildren(node);
    }
  }

  /**
   * Value hint that shows table results with their own component and falls back to the standard
   * debugger hint for every other presentation.
   */
  private static class MyXValueHint extends XValueHint {
    MyXValueHint(@NotNull Project project,
                 @NotNull XDebuggerEditorsProvider provider,
                 @NotNull Editor editor,
                 @NotNull Point point,
                 @NotNull ValueHintType type,
                 int offset,
                 @NotNull ExpressionInfo expressionInfo,
                 @NotNull XDebuggerEvaluator evaluator) {
      super(project, provider, editor, point, type, offset, expressionInfo, evaluator, false);
    }

    @Override
    protected @NotNull JComponent createHintComponent(@Nullable Icon icon,
                                                      @NotNull SimpleColoredText text,
                                                      @NotNull XValuePresentation presentation,
                                                      @Nullable XFullValueEvaluator valueEvaluator,
                                                      @Nullable XDebuggerTreeNodeHyperlink link) {
      // Table presentations build their component against this hint's editor.
      return presentation instanceof AbstractTableResult.TablePresentation
             ? ((AbstractTableResult.TablePresentation)presentation).presentationComponent(getEditor())
             : super.createHintComponent(icon, text, presentation, valueEvaluator, link);
    }
  }

  /**
   * Strategies for finding what to evaluate; lower priority values are tried first. With a
   * selection the order is selected code fragment (1), database object (2), SQL element (3);
   * without one it is database object (1), SQL element (2), selected code fragment (3).
   */
  @ApiStatus.Internal
  public enum MyInfoFactory {
    DAS_OBJECT {
      @Override
      int priority(@NotNull Editor editor) {
        return editor.getSelectionModel().hasSelection() ? 2 : 1;
      }

      @Override
      @NotNull MyDasInfo create(@NotNull JdbcConsole console,
                                @NotNull DbDataSource dataSource,
                                @Nullable SearchPath searchPath,
                                @Nullable Disposable parent,
                                @NotNull EditorEx editor,
                                @NotNull PositionInfo position) {
        // Looks up the reference again and throws if none is found; this relies on isEnabled
        // having just returned non-null for the same editor and position.
        Pair<DasObject, TextRange> pair = Objects.requireNonNull(getDasRangePair(console, editor, position));
        DasObject object = pair.getFirst();
        TextRange range = pair.getSecond();
        return new MyDasInfo(console, parent, dataSource, searchPath, object, console.getProject(), range);
      }

      @Override
      boolean isEnabled(@NotNull JdbcConsole console, @NotNull EditorEx editor, @NotNull DbDataSource dataSource, @NotNull PositionInfo position) {
        return getDasRangePair(console, editor, position) != null;
      }
    },
    SQL_ELEMENT {
      @Override
      int priority(@NotNull Editor editor) {
        return editor.getSelectionModel().hasSelection() ? 3 : 2;
      }

      @Override
      @NotNull MyPsiInfo create(@NotNull JdbcConsole console, @NotNull DbDataSource dataSource, @Nullable SearchPath searchPath, @Nullable Disposable parent,
                                @NotNull EditorEx editor, @NotNull PositionInfo position) {
        // Finds the expression again at the same position and throws if none is found there.
        SqlExpression expression = PsiRequestor.getExpression(editor, console.getProject(), position);
        return new MyPsiInfo(console, parent, dataSource, searchPath, Objects.requireNonNull(expression), console.getProject());
      }

      @Override
      boolean isEnabled(@NotNull JdbcConsole console, @NotNull EditorEx editor, @NotNull DbDataSource dataSource, @NotNull PositionInfo position) {
        // Enabled whenever PsiRequestor does not flag the expression at the position as
        // unsupported.
        return !PsiRequestor.isUnsupportedExpression(PsiRequestor.getExpression(editor, console.getProject(), position));
      }
    },
    SELECTED_CODE_FRAGMENT {
      @Override
      int priority(@NotNull Editor editor) {
        return editor.getSelectionModel().hasSelection() ? 1 : 3;
      }

      @Override
      @NotNull MyTextInfo create(@NotNull JdbcConsole console, @NotNull DbDataSource dataSource, @Nullable SearchPath searchPath, @Nullable Disposable parent,
                                 @NotNull EditorEx editor, @NotNull PositionInfo position) {
        return new MyTextInfo(console, editor, parent, dataSource, searchPath, console.getProject());
      }

      @Override
      boolean isEnabled(@NotNull JdbcConsole console, @NotNull EditorEx editor, @NotNull DbDataSource dataSource, @NotNull PositionInfo position) {
        // Enabled only when the offset lies inside the selected statements' range and the console
        // yields query text, which MyTextInfo.getQueryIfAny requires.
        TextRange range = ScriptModelUtil.getSelectedStatementsRange(console, editor, DatabaseSettings.getDefaultExecOption());
        return range.contains(position.offset) && JdbcConsole.getQueryText(console, editor) != null;
      }
    };

    abstract int priority(@NotNull Editor editor);

    abstract @NotNull MyEvaluableInfo<?> create(@NotNull JdbcConsole console,
                                                @NotNull DbDataSource dataSource,
                                                @Nullable SearchPath searchPath,
                                                @Nullable Disposable parent,
                                                @NotNull EditorEx editor,
                                                @NotNull PositionInfo position);

    abstract boolean isEnabled(@NotNull JdbcConsole console, @NotNull EditorEx editor, @NotNull DbDataSource dataSource, @NotNull PositionInfo position);

    /**
     * Builds the position from an action event. When the context menu is opened outside the
     * selection, the selection is ignored and the caret offset is used. A fresh disposable is
     * passed as the parent. Returns null when the event has no EditorEx, and throws when it
     * carries no console or the data source does not resolve.
     */
    public static @Nullable MyEvaluableInfo<?> getInfo(Project project, AnActionEvent e) {
      JdbcConsole console = Objects.requireNonNull(JdbcConsole.findConsole(e));
      EditorEx editor = ObjectUtils.tryCast(e.getData(CommonDataKeys.EDITOR), EditorEx.class);
      if (editor == null) return null;
      LocalDataSource source = console.getDataSource();
      DbDataSource dbDataSource = Objects.requireNonNull(DbImplUtilCore.getDbDataSource(project, source));
      Disposable disposable = Disposer.newDisposable();
      SearchPath searchPath = console.getSearchPath();
      boolean useSelection = !EditorUtil.contextMenuInvokedOutsideOfSelection(e);
      return getInfo(console, dbDataSource, searchPath, disposable, editor, PositionInfo.forEditor(editor, useSelection));
    }

    static @Nullable MyEvaluableInfo<?> getInfo(@NotNull JdbcConsole console,
                                                @NotNull DbDataSource dataSource,
                                                @Nullable SearchPath searchPath,
                                                @Nullable Disposable parent,
                                                @NotNull EditorEx editor, @NotNull PositionInfo position) {
      // values() returns a new array, so sorting it does not affect other callers.
      MyInfoFactory[] values = values();
      // Priorities are distinct for each selection state, so the order is fully determined; e.g.
      // without a selection it is DAS_OBJECT, SQL_ELEMENT, SELECTED_CODE_FRAGMENT.
      Arrays.sort(values, Comparator.comparingInt(o -> o.priority(editor)));
      for (MyInfoFactory mode : values) {
        // A strategy must pass both its own isEnabled check and the created info's non-empty query
        // check; otherwise the next one is tried, and null is returned when all fail.
        if (mode.isEnabled(console, editor, dataSource, position)) {
          MyEvaluableInfo<?> info = mode.create(console, dataSource, searchPath, parent, editor, position);
          if (info.isEnabled()) {
            return info;
          }
        }
      }
      return null;
    }

    private static @Nullable Pair<DasObject, TextRange> getDasRangePair(@NotNull JdbcConsole console, @NotNull EditorEx editor, @NotNull PositionInfo position) {
      VirtualFile vFile = editor.getVirtualFile();
      // An editor without a virtual file has no PSI to search, so no reference is found.
      if (vFile == null) return null;
      PsiFile file = PsiUtilCore.getPsiFile(console.getProject(), vFile);
      return getSelectedReference(editor, file, position);
    }

    private static @Nullable Pair<DasObject, TextRange> getSelectedReference(@NotNull EditorEx editor, @NotNull PsiFile file, @NotNull PositionInfo position) {
      // A reference expression at the position is used as is. Only when none is found does the
      // fallback look for an identifier inside an AS expression and use the aliased expression, if
      // that is a reference. For `t.col AS c` with the caret on `c`, this resolves `t.col` and
      // returns the range of `t.col`.
      Pair<DasObject, TextRange> reference = getFromElement(editor, file, SqlReferenceExpression.class, el -> el, position);
      Function<SqlIdentifier, SqlReferenceExpression> fun = identifier -> {
        SqlAsExpression asExpression = PsiTreeUtil.getParentOfType(identifier, SqlAsExpression.class);
        return asExpression == null ? null : ObjectUtils.tryCast(asExpression.getExpression(), SqlReferenceExpression.class);
      };
      return reference == null ? getFromElement(editor, file, SqlIdentifier.class, fun, position) : reference;
    }

    private static <T extends SqlElement> @Nullable Pair<DasObject, TextRange> getFromElement(@NotNull EditorEx editor,
                                                                                             @NotNull PsiFile file,
                                                                                             @NotNull Class<T> clazz,
                                                                                             @NotNull Function<T, SqlReferenceExpression> fun,
                                                                                             @NotNull PositionInfo position) {
      // The adjusted caret offset is used only when there is no selection range.
      int start = TargetElementUtil.adjustOffset(file, editor.getDocument(), position.offset);
      // With a selection, an element of the class is looked up at the selection's bounds;
      // otherwise the nearest ancestor of that class around the adjusted offset is taken.
      T element = position.range != null
                  ? PsiTreeUtil.findElementOfClassAtRange(file, position.range.getStartOffset(), position.range.getEndOffset(), clazz)
                  : PsiTreeUtil.<T>getParentOfType(file.findElementAt(start), clazz);
      // The mapping function may return null (for example, an identifier outside any AS
      // expression), which makes the whole lookup null.
      return element == null ? null : fromSqlReference(fun.fun(element));
    }

    private static @Nullable Pair<DasObject, TextRange> fromSqlReference(@Nullable SqlReferenceExpression reference) {
      // Unresolved references and targets that are not database objects both give null; the
      // returned range is the reference's own text range.
      DasObject object = reference == null ? null : ObjectUtils.tryCast(reference.resolve(), DasObject.class);
      return object == null ? null : Pair.create(object, reference.getTextRange());
    }
  }

  /**
   * Where evaluation was requested: an offset plus a selection range that is non-null only when a
   * selection applies to that offset.
   */
  public static final class PositionInfo {
    public final int offset;
    public final TextRange range;

    private PositionInfo(@Nullable TextRange range, int offset) {
      this.range = range;
      this.offset = offset;
    }

    static @NotNull PositionInfo forPoint(@NotNull Point point, @NotNull Editor editor) {
      // The offset is derived from the point the same way getRange derives it, so the range and
      // the offset agree.
      return new PositionInfo(getRange(point, editor), AbstractValueHint.calculateOffset(editor, point));
    }

    private static @Nullable TextRange getRange(@NotNull Point point, @NotNull Editor editor) {
      SelectionModel selectionModel = editor.getSelectionModel();
      int offset = AbstractValueHint.calculateOffset(editor, point);
      int start = selectionModel.getSelectionStart();
      int end = selectionModel.getSelectionEnd();
      // Both selection ends count as inside. With a selection from 10 to 20, a point at offset 20
      // gives the range 10..20, while offset 25 gives null.
      boolean inSelection = selectionModel.hasSelection() && start <= offset && end >= offset;
      return inSelection ? new TextRange(start, end) : null;
    }

    public static @NotNull PositionInfo forEditor(@NotNull Editor editor, boolean useSelection) {
      // Without a selection the caret offset is used and there is no range.
      if (!useSelection) return new PositionInfo(null, editor.getCaretModel().getCurrentCaret().getOffset());
      SelectionModel selectionModel = editor.getSelectionModel();
      int start = selectionModel.getSelectionStart();
      int end = selectionModel.getSelectionEnd();
      // With selection use, the offset is always the selection start, whether or not a selection
      // exists; the range is set only when one does.
      return new PositionInfo(selectionModel.hasSelection() ? new TextRange(start, end) : null, start);
    }
  }
}
