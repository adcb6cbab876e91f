/*
 * Shows, and later removes, a notification panel under a database console editor when running a
 * request reports an error or a warning. reportError and reportWarning record the problem with the
 * request's solver. They then refresh the console on the Swing thread and, if the solver is
 * enabled, build a panel whose links send a Decision back to that solver. ErrorPanelConfigurator
 * tests each of its constants' Accepter against the request and the error to choose the panel's
 * links, message type and buttons. The panel is stored on the top-level editor under
 * ERROR_PANEL_KEY, where hideErrorPanel, the close button and EscapeHandler look it up.
 */
package com.intellij.database.run;

import com.intellij.codeInsight.daemon.impl.DaemonCodeAnalyzerEx;
import com.intellij.database.DatabaseBundle;
import com.intellij.database.connection.throwable.info.ErrorInfo;
import com.intellij.database.connection.throwable.info.ThrowableInfoUtil;
import com.intellij.database.console.ExecutionConcession;
import com.intellij.database.console.JdbcEngineUtils;
import com.intellij.database.dataSource.DataSourceUiUtil;
import com.intellij.database.datagrid.DataRequest.CoupledWithEditor.ErrorNavigator;
import com.intellij.database.run.ui.ErrorNotificationPanel;
import com.intellij.openapi.actionSystem.CommonDataKeys;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.actionSystem.impl.SimpleDataContext;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.application.ReadAction;
import com.intellij.openapi.editor.Caret;
import com.intellij.openapi.editor.CaretModel;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.ScrollType;
import com.intellij.openapi.editor.ScrollingModel;
import com.intellij.openapi.editor.actionSystem.EditorActionHandler;
import com.intellij.openapi.editor.ex.util.EditorUtil;
import com.intellij.openapi.fileEditor.FileEditor;
import com.intellij.openapi.fileEditor.FileEditorManager;
import com.intellij.openapi.progress.ProcessCanceledException;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.MessageType;
import com.intellij.openapi.util.Key;
import com.intellij.openapi.util.NlsActions;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiDocumentManager;
import com.intellij.psi.PsiFile;
import com.intellij.psi.impl.source.tree.injected.InjectedLanguageEditorUtil;
import com.intellij.util.Consumer;
import com.intellij.util.containers.JBIterable;
import com.intellij.util.ui.JBUI;

import java.awt.Container;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ConsoleDataRequestUi {
  /**
   * Request whose console, editor, range and solvers every instance method here works with.
   */
  private final ConsoleDataRequest myConsoleDataRequest;

  public ConsoleDataRequestUi(ConsoleDataRequest consoleDataRequest) {
    myConsoleDataRequest = consoleDataRequest;
  }

  /**
   * Predicates that choose panel items: a warning is an EngineWarningExceptionInfo and anything
   * else counts as an error. The NOT_LAST variants fail for the final request of a chain, so stop,
   * retry, ignore and skip links appear only while more statements follow.
   */
  private static final Accepter SUPPRESSABLE_WARNING = (request, errorInfo) -> getWarningSuppressAction(errorInfo) != null;
  private static final Accepter WARNING = (request, errorInfo) -> isWarning(errorInfo);
  private static final Accepter WARNING_NOT_LAST = (request, errorInfo) -> isWarning(errorInfo) && !request.isLastInChain();
  private static final Accepter ERROR = (request, errorInfo) -> !isWarning(errorInfo);
  private static final Accepter ERROR_NOT_LAST = (request, errorInfo) -> !isWarning(errorInfo) && !request.isLastInChain();
  private static final Accepter NOT_LAST = (request, errorInfo) -> !request.isLastInChain();

  /**
   * Pure type test, so a null errorInfo counts as an error, not a warning.
   */
  private static boolean isWarning(ErrorInfo errorInfo) {
    return errorInfo instanceof JdbcEngineUtils.EngineWarningExceptionInfo;
  }

  /**
   * Null for anything that is not an engine warning, and otherwise whatever the warning reports as
   * its suppress action.
   */
  private static @Nullable Runnable getWarningSuppressAction(ErrorInfo errorInfo) {
    return errorInfo instanceof JdbcEngineUtils.EngineWarningExceptionInfo ? ((JdbcEngineUtils.EngineWarningExceptionInfo)errorInfo).getSuppressAction() : null;
  }

  /**
   * Context handed to DataSourceUiUtil.applyFix, carrying the project, the console's virtual file
   * and this request, so a fix can reach the console that failed.
   */
  private DataContext newDataContextForErrorFix() {
    return SimpleDataContext.builder().
      add(CommonDataKeys.PROJECT, myConsoleDataRequest.getConsole().getProject()).
      add(CommonDataKeys.VIRTUAL_FILE, myConsoleDataRequest.getConsole().getVirtualFile()).
      add(ConsoleDataRequest.CONSOLE_DATA_REQUEST, myConsoleDataRequest).
      build();
  }

  /**
   * Builds the panel from the message and original throwable. Fix links go first, then the items
   * of every accepted configurator in enum order. A double click navigates to the error if
   * possible, refocuses the editor and restarts highlighting. The panel is remembered on the
   * top-level editor together with the feedback listener.
   */
  private @NotNull ErrorNotificationPanel createErrorNotificationPanel(@Nullable ErrorNavigator navigator,
                                                                       @NotNull Editor sourceEditor,
                                                                       @NotNull ErrorInfo errorInfo,
                                                                       @Nullable Consumer<ConsoleDataRequest.Decision> feedbackListener) {
    // Injected-fragment editors map to their host editor, so the panel key is read and written on
    // one editor whichever one reported.
    Editor editor = getErrorPanelEditor(sourceEditor);
    ErrorNotificationPanel.Builder builder = ErrorNotificationPanel.create(errorInfo.getMessage(), errorInfo.getOriginalThrowable());
    appendFixes(builder, newDataContextForErrorFix(), ThrowableInfoUtil.getAllFixes(errorInfo));
    // Order follows enum declaration: for an error that is not last in the chain, this yields
    // STOP, RETRY, IGNORE_ERROR, IGNORE_ALL_ERRORS, ERROR_MESSAGE_TYPE, FULL_ERROR_MESSAGE, CLOSE.
    Iterable<ErrorPanelConfigurator> configurators = ErrorPanelConfigurator.filterFor(myConsoleDataRequest, errorInfo);
    configurators.forEach(c -> c.configure(builder, myConsoleDataRequest, feedbackListener, errorInfo));

    ErrorNotificationPanel notificationPanel = builder.build();
    notificationPanel.addMouseListener(new MouseAdapter() {
      @Override
      public void mouseClicked(MouseEvent e) {
        // Single clicks are ignored so links inside the panel can be clicked without moving the
        // caret.
        if (e.getClickCount() != 2) return;

        if (navigator != null && navigator.canNavigate()) navigator.navigate();

        editor.getContentComponent().requestFocusInWindow();
        // The mouse adapter itself is passed as the reason for the analysis restart.
        updateHighlighting(this);
      }
    });

    // Replaces any earlier entry on this editor; hideErrorPanel and EscapeHandler rely on this
    // entry to find the panel.
    ERROR_PANEL_KEY.set(editor, new ErrorPanelInfo(notificationPanel, feedbackListener));
    return notificationPanel;
  }

  /**
   * Adds one link per fix, each applying that fix with the given context, and a trailing space
   * only when there is at least one fix; an empty list leaves the builder untouched.
   */
  public static void appendFixes(@NotNull ErrorNotificationPanel.Builder builder,
                                 @NotNull DataContext context,
                                 @NotNull List<ErrorInfo.Fix> fixes) {
    if (fixes.isEmpty()) return;
    for (ErrorInfo.Fix fix : fixes) {
      builder.addLink(fix.getName(), fix.getMnemonic(), () -> DataSourceUiUtil.applyFix(fix, context));
    }
    builder.addSpace();
  }

  private static @NotNull Editor getErrorPanelEditor(@NotNull Editor editor) {
    Editor topLevelEditor = InjectedLanguageEditorUtil.getTopLevelEditor(editor);
    return topLevelEditor;
  }

  /**
   * Removes the recorded panel from the selected file editor of the source editor's file. It
   * returns without effect when no panel is recorded, the editor has no project or the document
   * has no PSI file. The key is cleared and focus returned only when a selected file editor is
   * found.
   */
  public static void hideErrorPanel(@NotNull Editor sourceEditor) {
    Project project = sourceEditor.getProject();
    Editor editor = getErrorPanelEditor(sourceEditor);
    ErrorPanelInfo epInfo = ERROR_PANEL_KEY.get(editor);
    if (epInfo == null || project == null) return;
    Document document = sourceEditor.getDocument();
    PsiFile file = PsiDocumentManager.getInstance(project).getPsiFile(document);
    if (file == null) return;
    FileEditorManager editorManager = FileEditorManager.getInstance(project);
    FileEditor fileEditor = editorManager.getSelectedEditor(file.getVirtualFile());
    if (fileEditor != null) {
      editorManager.removeBottomComponent(fileEditor, epInfo.errorPanel);
      ERROR_PANEL_KEY.set(editor, null);
      editor.getContentComponent().requestFocusInWindow();
    }
  }

  /**
   * Puts a panel under the selected file editor of the console's file and then moves to the error.
   * Cancellations produce no panel, and neither does an editor that is not on screen.
   */
  private void handleQueryProblem(@Nullable ErrorNavigator navigator,
                                  @NotNull ErrorInfo errorInfo,
                                  @Nullable Consumer<ConsoleDataRequest.Decision> feedbackListener) {
    if (errorInfo.getOriginalThrowable() instanceof ProcessCanceledException) return;
    if (!myConsoleDataRequest.getEditor().getContentComponent().isShowing()) return;
    Project project = myConsoleDataRequest.getConsole().getProject();
    PsiFile file = PsiDocumentManager.getInstance(project).getPsiFile(myConsoleDataRequest.getEditor().getDocument());
    if (file == null) return;
    FileEditorManager editorManager = FileEditorManager.getInstance(project);
    FileEditor fileEditor = editorManager.getSelectedEditor(file.getVirtualFile());
    if (fileEditor != null) {
      JPanel errorPanel = createErrorNotificationPanel(navigator, myConsoleDataRequest.getEditor(), errorInfo, feedbackListener);
      editorManager.addBottomComponent(fileEditor, errorPanel);
      Container parent = errorPanel.getParent();
      // Clears the border of the container that addBottomComponent placed the panel in.
      if (parent instanceof JComponent) ((JComponent)parent).setBorder(JBUI.Borders.empty());

      // Focus goes back to the editor before navigating, so the caret move happens in the focused
      // editor.
      myConsoleDataRequest.getEditor().getContentComponent().requestFocusInWindow();
      if (navigator != null && navigator.canNavigate()) navigator.navigate();
    }
  }

  /**
   * Per-editor slot for the currently shown panel; null means no panel is shown.
   */
  private static final Key<ErrorPanelInfo> ERROR_PANEL_KEY = Key.create("ERROR_PANEL_KEY");

  /**
   * Pairs a shown panel with the listener that receives the decision chosen from its links.
   */
  public static class ErrorPanelInfo {
    public final ErrorNotificationPanel errorPanel;
    public final Consumer<ConsoleDataRequest.Decision> decisionConsumer;

    ErrorPanelInfo(@NotNull ErrorNotificationPanel errorPanel, @Nullable Consumer<ConsoleDataRequest.Decision> decisionConsumer) {
      this.errorPanel = errorPanel;
      this.decisionConsumer = decisionConsumer;
    }
  }

  /**
   * The error position is computed once, when the navigator is created. The editor offset is
   * looked up again on every call. An offset of -1 means none is known; navigate then falls back
   * to the whole query range. canNavigate reports the same two options.
   */
  private @NotNull ErrorNavigator createErrorNavigator(@NotNull ErrorInfo errorInfo) {
    final int position = myConsoleDataRequest.computeErrorPosition(errorInfo);
    return new ErrorNavigator() {

      @Override
      public void navigate() {
        ReadAction.run(() -> {
          int resultOffset = getOffset();
          if (resultOffset != -1) {
            // A known offset scrolls strictly, so the caret moves even when it already sits inside
            // the query.
            scrollToRange(TextRange.create(resultOffset, resultOffset), true);
          }
          else {
            TextRange range = myConsoleDataRequest.getRange();
            if (range != null) {
              scrollToRange(range, false);
            }
          }
        });
      }

      @Override
      public boolean canNavigate() {
        return getOffset() != -1 || myConsoleDataRequest.getRange() != null;
      }

      private int getOffset() {
        return myConsoleDataRequest.getErrorOffsetInEditor(position);
      }
    };
  }

  /**
   * Closes any panel, optionally brings the query range into view, and restarts highlighting, all
   * inside one read action.
   */
  public void updateConsoleUI(boolean scrollToQuery) {
    ReadAction.run(() -> {
      closeErrorPanel();
      if (scrollToQuery) {
        TextRange range = myConsoleDataRequest.getRange();
        if (range != null) scrollToRange(range, false);
      }

      updateHighlighting(this);
    });
  }

  /**
   * The solver is told of the new problem at once on the calling thread, and the navigator is
   * returned before any UI work. Panel creation waits for the Swing event queue.
   */
  public @NotNull ErrorNavigator reportError(@NotNull ErrorInfo errorInfo) {
    ConsoleDataRequest.ErrorsSolver solver = myConsoleDataRequest.getErrorSolver();
    solver.newProblem();

    ErrorNavigator navigator = createErrorNavigator(errorInfo);
    SwingUtilities.invokeLater(() -> {
      updateConsoleUI(false);
      // With the solver disabled the console is still refreshed, but no panel is shown and no
      // decision is asked for.
      if (!solver.isEnabled()) return;

      // A chosen link closes the panel first, then hands the decision to the solver.
      handleQueryProblem(navigator, errorInfo, decision -> {
        closeErrorPanel();
        solver.solve(decision, myConsoleDataRequest);
      });
    });

    return navigator;
  }

  /**
   * Same flow as reportError without a navigator, passing the warning's concession to the solver
   * both on registration and with the decision.
   */
  public void reportWarning(@NotNull JdbcEngineUtils.EngineWarningExceptionInfo info) {
    ConsoleDataRequest.WarningsSolver solver = myConsoleDataRequest.getWarningSolver();
    ExecutionConcession concession = info.getConcession();
    solver.newProblem(concession);

    SwingUtilities.invokeLater(() -> {
      updateConsoleUI(false);
      if (!solver.isEnabled()) return;

      handleQueryProblem(null, info, decision -> {
        closeErrorPanel();
        solver.solve(decision, myConsoleDataRequest, concession);
      });
    });
  }

  public void closeErrorPanel() {
    hideErrorPanel(myConsoleDataRequest.getEditor());
  }

  /**
   * Moves the caret to the end of the range and scrolls it into view. When not strict, a caret
   * already inside the range stays put: for range 10..20 and caret at 15 nothing moves. Nothing
   * happens for a disposed or hidden editor.
   */
  private void scrollToRange(@NotNull TextRange range, boolean strict) {
    Editor editor = myConsoleDataRequest.getEditor();
    if (editor.isDisposed() || !editor.getContentComponent().isShowing()) {
      return;
    }

    CaretModel caretModel = editor.getCaretModel();
    if (!strict && range.contains(caretModel.getOffset())) {
      return;
    }

    final int offset = range.getEndOffset();

    // Selection is captured now but compared later. A selection that does not cover the new caret
    // offset is collapsed onto it; one that does is kept.
    final TextRange existing = EditorUtil.getSelectionInAnyMode(editor);
    ApplicationManager.getApplication().invokeLater(() -> {
      // The editor may be disposed between scheduling and running this runnable.
      if (editor.isDisposed()) return;
      caretModel.moveToOffset(offset);
      final ScrollingModel scrollingModel = editor.getScrollingModel();
      // Animation is off so the jump is immediate; the finally block turns it back on even if
      // scrolling throws.
      scrollingModel.disableAnimation();
      try {
        scrollingModel.scrollToCaret(ScrollType.MAKE_VISIBLE);
      }
      finally {
        scrollingModel.enableAnimation();
      }

      if (!existing.containsOffset(offset)) {
        editor.getSelectionModel().setSelection(offset, offset);
      }
    });
  }

  /**
   * Restarts code analysis for the console file so highlighting reflects the current state.
   */
  private void updateHighlighting(Object reason) {
    // Nothing is restarted for a closed project or a disposed editor, or when the document has no
    // PSI file.
    Project project = myConsoleDataRequest.getConsole().getProject();
    if (!project.isOpen() || myConsoleDataRequest.getEditor().isDisposed()) return;

    PsiFile file = PsiDocumentManager.getInstance(project).getPsiFile(myConsoleDataRequest.getEditor().getDocument());
    if (file != null) {
      DaemonCodeAnalyzerEx.getInstanceEx(project).restart(file, reason);
    }
  }

  /**
   * Each constant pairs an Accepter deciding whether it applies with a Configurator that adds its
   * item to the builder. IGNORE and SKIP send the same decisions under error and warning labels.
   * FORCE_EXECUTE shows for any warning, even the last in a chain.
   */
  private enum ErrorPanelConfigurator {
    STOP(NOT_LAST, new LinkConfigurator(ConsoleDataRequest.Decision.STOP, DatabaseBundle.message("action.stop.text"), KeyEvent.VK_S)),
    RETRY(ERROR_NOT_LAST, new LinkConfigurator(ConsoleDataRequest.Decision.RETRY, DatabaseBundle.message("action.retry.text"),
                                               KeyEvent.VK_R)),
    IGNORE_ERROR(ERROR_NOT_LAST, new LinkConfigurator(ConsoleDataRequest.Decision.IGNORE,
                                                      DatabaseBundle.message("action.ignore.text"), KeyEvent.VK_O)),
    IGNORE_ALL_ERRORS(ERROR_NOT_LAST, new LinkConfigurator(ConsoleDataRequest.Decision.IGNORE_ALL,
                                                           DatabaseBundle.message("action.ignore.all.text"), KeyEvent.VK_G)),
    SKIP(WARNING_NOT_LAST, new LinkConfigurator(ConsoleDataRequest.Decision.IGNORE,
                                                DatabaseBundle.message("action.skip.text"), KeyEvent.VK_K)),
    SKIP_ALL(WARNING_NOT_LAST, new LinkConfigurator(ConsoleDataRequest.Decision.IGNORE_ALL,
                                                    DatabaseBundle.message("action.skip.all.text"), KeyEvent.VK_A)),
    FORCE_EXECUTE(WARNING, new LinkConfigurator(ConsoleDataRequest.Decision.FORCE_EXECUTE,
                                                DatabaseBundle.message("action.execute.text"), KeyEvent.VK_X)),
    FORCE_EXECUTE_AND_SUPPRESS(SUPPRESSABLE_WARNING, new LinkConfigurator(ConsoleDataRequest.Decision.FORCE_EXECUTE,
                                                                 DatabaseBundle.message("action.execute.and.suppress.text"),
                                                                 KeyEvent.VK_P, true)),
    FORCE_EXECUTE_ALL(WARNING_NOT_LAST, new LinkConfigurator(ConsoleDataRequest.Decision.FORCE_EXECUTE_ALL,
                                                             DatabaseBundle.message("action.execute.all.text"), KeyEvent.VK_L)),
    /**
     * Exactly one of the two message types applies, since WARNING and ERROR are complements.
     */
    WARNING_MESSAGE_TYPE(WARNING, (b, r, l, e) -> b.messageType(MessageType.WARNING)),
    ERROR_MESSAGE_TYPE(ERROR, (b, r, l, e) -> b.messageType(MessageType.ERROR)),
    /**
     * Full message and close buttons are offered for every problem.
     */
    FULL_ERROR_MESSAGE((b, r) -> true, (b, r, l, e) -> b.addFullMessageButtonIfNeeded()),
    /**
     * Closing hides the panel recorded for the request's own editor.
     */
    CLOSE((r, e) -> true, (b, r, l, e) -> b.addCloseButton(() -> hideErrorPanel(r.getEditor()))),
    ;

    private final Accepter myAccepter;
    private final Configurator myConfigurator;

    ErrorPanelConfigurator(@NotNull Accepter accepter, @NotNull Configurator configurator) {
      myAccepter = accepter;
      myConfigurator = configurator;
    }

    boolean isAcceptable(@NotNull ConsoleDataRequest request, @NotNull ErrorInfo errorInfo) {
      return myAccepter.accept(request, errorInfo);
    }

    void configure(@NotNull ErrorNotificationPanel.Builder builder,
                   @NotNull ConsoleDataRequest request,
                   @Nullable Consumer<ConsoleDataRequest.Decision> listener,
                   @NotNull ErrorInfo errorInfo) {
      myConfigurator.configure(builder, request, listener, errorInfo);
    }

    /**
     * Lazy filter over all constants in declaration order; the predicates run when the result is
     * iterated.
     */
    static @NotNull Iterable<ErrorPanelConfigurator> filterFor(@NotNull ConsoleDataRequest request, @NotNull ErrorInfo errorInfo) {
      return JBIterable.of(values()).filter(c -> c.isAcceptable(request, errorInfo));
    }
  }

  private interface Configurator {
    void configure(@NotNull ErrorNotificationPanel.Builder builder,
                   @NotNull ConsoleDataRequest request,
                   @Nullable Consumer<ConsoleDataRequest.Decision> listener,
                   @NotNull ErrorInfo errorInfo);
  }

  /**
   * Adds one link that sends a fixed decision to the listener. With the suppress flag, the link
   * then runs the warning's suppress action.
   */
  private static class LinkConfigurator implements Configurator {
    private final ConsoleDataRequest.Decision myDecision;
    private final Integer myMnemonic;
    private final @NlsActions.ActionText String myLinkHtml;
    private final boolean mySuppress;

    LinkConfigurator(@NotNull ConsoleDataRequest.Decision decision,
                     @NlsActions.ActionText @NotNull String link,
                     @Nullable Integer mnemonic) {
      this(decision, link, mnemonic, false);
    }

    LinkConfigurator(@NotNull ConsoleDataRequest.Decision decision,
                     @NlsActions.ActionText @NotNull String link,
                     @Nullable Integer mnemonic,
                     boolean suppress) {
      myDecision = decision;
      myMnemonic = mnemonic;
      myLinkHtml = link;
      mySuppress = suppress;
    }

    @Override
    public void configure(@NotNull ErrorNotificationPanel.Builder builder,
                          @NotNull ConsoleDataRequest request,
                          @Nullable Consumer<ConsoleDataRequest.Decision> listener,
                          @NotNull ErrorInfo errorInfo) {
      // Without a listener no decision could be delivered, so the link is left out.
      if (listener == null) return;
      builder.addLink(myLinkHtml, myMnemonic, () -> {
        listener.consume(myDecision);
        if (mySuppress) {
          Runnable suppressAction = getWarningSuppressAction(errorInfo);
          // Only FORCE_EXECUTE_AND_SUPPRESS sets the flag, and its SUPPRESSABLE_WARNING accepter
          // admits only warnings whose suppress action is non-null.
          assert suppressAction != null;
          suppressAction.run();
        }
      });
    }
  }

  /**
   * Decides whether an ErrorPanelConfigurator item applies to a given request and problem.
   */
  public interface Accepter {
    public boolean accept(@NotNull ConsoleDataRequest request, @NotNull ErrorInfo errorInfo);
  }

  /**
   * Escape handler that wraps the previous one. It runs the previous handler first when enabled,
   * then hides any error panel. It stays enabled while a panel is recorded on the top-level
   * editor, so Escape can close the panel even when the previous handler is disabled.
   */
  public static final class EscapeHandler extends EditorActionHandler {
    private final EditorActionHandler myOriginalHandler;

    public EscapeHandler(EditorActionHandler originalHandler) {
      myOriginalHandler = originalHandler;
    }

    @Override
    protected void doExecute(@NotNull Editor editor, @Nullable Caret caret, DataContext dataContext) {
      if (myOriginalHandler != null && myOriginalHandler.isEnabled(editor, caret, dataContext)) {
        myOriginalHandler.execute(editor, caret, dataContext);
      }
      hideErrorPanel(editor);
    }

    @Override
    protected boolean isEnabledForCaret(@NotNull Editor editor, @NotNull Caret caret, DataContext dataContext) {
      return ERROR_PANEL_KEY.get(getErrorPanelEditor(editor)) != null || myOriginalHandler.isEnabled(editor, caret, dataContext);
    }
  }
}
