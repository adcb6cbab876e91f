/*
 * Shows per-statement execution progress for a JDBC console inside its editors: a gutter icon over
 * each submitted statement's range and an after-line-end inlay with the elapsed time. An auditor
 * on the console's message bus catches each request coupled with an editor and, on the event
 * dispatch thread, calls addProgress. addProgress creates a new highlighter and inlay, or merges
 * the request into an existing one with the same range, and hands the result to one shared
 * StatusRepaintListener. That listener follows session state changes and runs a 100 ms repaint
 * timer while a chain of requests runs. When a new chain start time appears, it disposes the
 * previous chain's markers. The renderers look up the most recent work for their requests in the
 * live session state each time they are asked to paint.
 */
package com.intellij.database.console;

import com.intellij.codeInsight.daemon.impl.HintRenderer;
import com.intellij.database.DatabaseBundle;
import com.intellij.database.actions.CancelRunningStatementsAction;
import com.intellij.database.console.session.DatabaseSession;
import com.intellij.database.console.session.DatabaseSessionStateListener;
import com.intellij.database.console.session.SessionsUtil;
import com.intellij.database.datagrid.DataAuditor;
import com.intellij.database.datagrid.DataProducer;
import com.intellij.database.datagrid.DataRequest;
import com.intellij.database.datagrid.GridDataRequest;
import com.intellij.database.settings.DatabaseSettings;
import com.intellij.database.util.DbUIUtil;
import com.intellij.openapi.Disposable;
import com.intellij.openapi.actionSystem.ActionUpdateThread;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.application.ReadAction;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.EditorCustomElementRenderer;
import com.intellij.openapi.editor.Inlay;
import com.intellij.openapi.editor.SelectionModel;
import com.intellij.openapi.editor.ex.EditorEx;
import com.intellij.openapi.editor.ex.EditorGutterComponentEx;
import com.intellij.openapi.editor.ex.MarkupModelEx;
import com.intellij.openapi.editor.ex.RangeHighlighterEx;
import com.intellij.openapi.editor.ex.util.EditorUtil;
import com.intellij.openapi.editor.impl.EditorImpl;
import com.intellij.openapi.editor.impl.event.MarkupModelListener;
import com.intellij.openapi.editor.markup.GutterIconRenderer;
import com.intellij.openapi.editor.markup.HighlighterTargetArea;
import com.intellij.openapi.editor.markup.MarkupModel;
import com.intellij.openapi.editor.markup.RangeHighlighter;
import com.intellij.openapi.editor.markup.TextAttributes;
import com.intellij.openapi.project.DumbAware;
import com.intellij.openapi.util.Disposer;
import com.intellij.openapi.util.TextRange;
import com.intellij.util.ObjectUtils;
import com.intellij.util.concurrency.ThreadingAssertions;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.util.messages.MessageBusConnection;
import com.intellij.util.ui.EmptyIcon;
import com.intellij.xdebugger.ui.DebuggerColors;

import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Icon;
import javax.swing.Timer;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class InlineProgressHelper {
  private final JdbcConsole myConsole;
  private final StatusRepaintListener myListener;

  /**
   * The listener is parented to the console and owns the application bus connection, so disposing
   * the console also ends the session-state subscription.
   */
  InlineProgressHelper(@NotNull JdbcConsole console) {
    myConsole = console;
    myListener = new StatusRepaintListener(console);
    myConsole.getMessageBus().addAuditor(new InlineProgressAuditor(console));
    Disposer.register(console, myListener);
    MessageBusConnection connect = ApplicationManager.getApplication().getMessageBus().connect(myListener);
    connect.subscribe(DatabaseSession.getTopic(), myListener);
  }

  /**
   * Used to restore markers in an editor while the session is busy; it does nothing when the
   * session is idle or the editor is not a real file editor. Only work owned by this console is
   * shown, and finished work gets an inactive gutter marker without an inlay, because addTimeSpent
   * runs only for active requests.
   */
  public void applyState(@NotNull Editor editor) {
    ThreadingAssertions.assertEventDispatchThread();
    DatabaseSession session = myConsole.getSession();
    DatabaseSession.State state = session.getState();
    if (state.isIdle()) return;

    if (!EditorUtil.isRealFileEditor(editor)) return;

    for (DatabaseSession.State.Work w : state.getWork()) {
      if (w.getRequest().getOwner() == myConsole) {
        addProgress(editor, w.getRequest(), w.getState() != DatabaseSession.State.WorkState.FINISHED);
      }
    }
  }

  /**
   * Entry point used by the auditor; requests without an editor are dropped, and the request is
   * always treated as active.
   */
  public void addProgress(@NotNull DataRequest.CoupledWithEditor coupled) {
    ThreadingAssertions.assertEventDispatchThread();
    Editor editor = coupled.getEditor();

    if (editor == null) return;
    addProgress(editor, coupled.getRequest(), true);
  }
  
  /**
   * The inlay is made first so addGutterProgress can tie it to the highlighter's removal.
   * requestSubmitted runs last so a new chain moves the just-offered pending highlighter into the
   * last-chain list.
   */
  private void addProgress(@NotNull Editor editor,  @NotNull GridDataRequest request, boolean active) {
    if (editor.isDisposed()) return;
    DatabaseSession session = myConsole.getSession();

    Inlay<RequestStatusInlineRenderer> inlay = active ? addTimeSpent(editor, myConsole.getSession(), request) : null;
    RangeHighlighter highlighter = addGutterProgress(editor, session, request, inlay, active);

    myListener.offerHighlighter(highlighter, active);
    if (inlay != null) myListener.offerInlay(inlay);
    myListener.requestSubmitted(session);
  }

  @Nullable
  private Inlay<RequestStatusInlineRenderer> addTimeSpent(@NotNull Editor editor, @NotNull DatabaseSession session, @NotNull GridDataRequest request) {
    DataRequest.CoupledWithEditor coupled = ObjectUtils.tryCast(request, DataRequest.CoupledWithEditor.class);
    TextRange range = coupled == null ? null : coupled.getRange();
    if (range == null) return null;
    if (!EditorUtil.isRealFileEditor(editor) || myListener.mergeInlays(editor, coupled)) return null;

    int offset = range.getStartOffset();
    RequestStatusInlineRenderer renderer = new RequestStatusInlineRenderer(coupled, session, editor);
    // The inlay sits after the end of the line holding the statement's start offset.
    Inlay<RequestStatusInlineRenderer> inlay = editor.getInlayModel().addAfterLineEndElement(offset, true, renderer);
    if (inlay != null) {
      EditorUtil.disposeWithEditor(editor, inlay);
      // When the inlay is disposed, with the editor or otherwise, it is dropped from the
      // listener's active list so the repaint timer no longer touches it.
      Disposer.register(inlay, () -> myListener.remove(inlay));
    }
    return inlay;
  }

  @Nullable
  private RangeHighlighter addGutterProgress(@NotNull Editor editor, @NotNull DatabaseSession session, @NotNull GridDataRequest request, @Nullable Inlay<RequestStatusInlineRenderer> inlay, boolean active) {
    DataRequest.CoupledWithEditor coupled = ObjectUtils.tryCast(request, DataRequest.CoupledWithEditor.class);
    TextRange range = coupled == null ? null : coupled.getRange();

    if (range == null) return null;
    int s = range.getStartOffset();
    int e = range.getEndOffset();

    // Merging looks in the same list that offerHighlighter would use, so an active request only
    // merges with markers of its own phase.
    if (myListener.mergeHighlighters(editor, coupled, active)) return null;

    MarkupModel mModel = editor.getMarkupModel();
    // No text attributes are given, so the highlighter only carries the gutter icon for the
    // statement's lines.
    RangeHighlighter highlighter = mModel.addRangeHighlighter(null, s, e, 1000, HighlighterTargetArea.LINES_IN_RANGE);

    RequestStatusGutterRenderer renderer = new RequestStatusGutterRenderer(editor, coupled, session);
    highlighter.setGutterIconRenderer(renderer);
    // Hover tracking needs the extended gutter component; otherwise the icon simply never shows
    // the hovered state.
    if (editor.getGutter() instanceof EditorGutterComponentEx gutterComponentEx) {
      GutterHoveredMouseListener listener = new GutterHoveredMouseListener(gutterComponentEx, renderer);
      gutterComponentEx.addMouseMotionListener(listener);
      gutterComponentEx.addMouseListener(listener);
      Disposable listenerDisposable = () -> {
        gutterComponentEx.removeMouseMotionListener(listener);
        gutterComponentEx.removeMouseListener(listener);
      };
      EditorUtil.disposeWithEditor(editor, listenerDisposable);
      // The markup listener is parented to listenerDisposable, so disposing it on the
      // highlighter's removal also unregisters this markup listener.
      if (mModel instanceof MarkupModelEx) {
        ((MarkupModelEx)mModel).addMarkupModelListener(
          listenerDisposable, new MarkupModelListener() {
            @Override
            public void afterRemoved(@NotNull RangeHighlighterEx removed) {
              if (removed == highlighter) {
                Disposer.dispose(listenerDisposable);
              }
            }
          });
      }
    }
    // Keeps the listener's highlighter lists from holding a highlighter after its editor is gone.
    EditorUtil.disposeWithEditor(editor, () -> myListener.remove(highlighter));

    // The markup listener's lifetime is the inlay's, and removing the highlighter disposes the
    // inlay under a read action, so the time label disappears together with its gutter icon.
    if (inlay != null && mModel instanceof MarkupModelEx) {
      ((MarkupModelEx)mModel).addMarkupModelListener(
        inlay, new MarkupModelListener() {
          @Override
          public void afterRemoved(@NotNull RangeHighlighterEx removed) {
            if (removed == highlighter) {
              ReadAction.run(() -> Disposer.dispose(inlay));
            }
          }
        });
    }
    return highlighter;
  }

  /**
   * Any mouse movement over the gutter component marks the renderer as hovered, and leaving the
   * component clears it. The gutter is repainted only when the flag actually changes, and getIcon
   * passes the flag to SessionsUtil.getProgressIcon.
   */
  private static class GutterHoveredMouseListener extends MouseAdapter {
    private final EditorGutterComponentEx gutter;
    private final RequestStatusGutterRenderer renderer;

    private GutterHoveredMouseListener(EditorGutterComponentEx gutter, RequestStatusGutterRenderer renderer) {
      this.gutter = gutter;
      this.renderer = renderer;
    }

    @Override
    public void mouseMoved(MouseEvent e) {
      if (!renderer.isHovered) {
        renderer.isHovered = true;
        gutter.repaint();
      }
    }

    @Override
    public void mouseExited(MouseEvent e) {
      if (renderer.isHovered) {
        renderer.isHovered = false;
        gutter.repaint();
      }
    }
  }

  /**
   * One renderer may stand for several requests whose ranges are equal, because later requests are
   * merged into its container; the icon and actions reflect the most recent work among them.
   */
  private static class RequestStatusGutterRenderer extends GutterIconRenderer implements DumbAware {
    private final RequestContainer myRequests;
    private final DatabaseSession mySession;
    private final NavigateToErrorAction navigateToErrorAction;
    private final CancelRequestAction cancelRequestAction;
    private final Editor myEditor;
    /**
     * Remembers the last work found in the session state, weakly, so the icon and tooltip survive
     * after the state stops listing it without keeping the work object alive.
     */
    private WeakReference<DatabaseSession.State.Work> myLastWork = null;
    boolean isHovered = false;

    RequestStatusGutterRenderer(@NotNull Editor editor, @NotNull DataRequest.CoupledWithEditor request, @NotNull DatabaseSession session) {
      myEditor = editor;
      myRequests = new RequestContainer();
      myRequests.add(request);
      mySession = session;
      navigateToErrorAction = new NavigateToErrorAction();
      cancelRequestAction = new CancelRequestAction();
    }
    
    @Override
    public @NotNull Icon getIcon() {
      // When every merged range is null or empty, a zero-size icon is shown.
      if (myRequests.isRangeEmpty()) {
        Icon icon = EmptyIcon.ICON_0;
        return icon;
      }
      DatabaseSession.State.Work work = getWork();
      // A progress icon from SessionsUtil takes priority; when there is none, the status icon of a
      // finished work is used instead.
      Icon progressIcon = work == null ? null : SessionsUtil.getProgressIcon(work, mySession, true, isHovered);
      Icon icon = progressIcon == null ? getStatusIcon(work) : progressIcon;
      return icon;
    }

    @Override
    public boolean equals(Object obj) {
      // Equality is by identity, so two renderers covering identical requests still count as
      // different.
      return this == obj;
    }

    @Override
    public int hashCode() {
      return System.identityHashCode(this);
    }

    @Override
    public @Nullable AnAction getClickAction() {
      // Clicking a running statement cancels it; for any other state the navigate action is
      // returned, even when it has nowhere to go.
      DatabaseSession.State.Work work = getWork();
      if (work == null) return null;

      return work.getState() == DatabaseSession.State.WorkState.RUNNING
             ? cancelRequestAction
             : navigateToErrorAction;
    }

    @Override
    public @NotNull Alignment getAlignment() {
      Alignment alignment = Alignment.RIGHT;
      return alignment;
    }

    @Override
    public @Nullable String getTooltipText() {
      // Successful work has no tooltip. While cancel is possible the tooltip offers cancelling;
      // otherwise it shows the status description, for example an error message.
      DatabaseSession.State.Work work = getWork();
      if (work == null) return null;
      DatabaseSession.State.WorkStatus status = work.getStatus();
      return status.getType() == DatabaseSession.State.WorkStatusType.SUCCESS? null :
             cancelRequestAction.isEnabled() ? DatabaseBundle.message("action.Console.Jdbc.Cancel.text") : status.getDescription();
    }

    /**
     * True when a click would currently do something, either cancel or navigate to an error.
     */
    public boolean isNavigateAction() {
      return navigateToErrorAction.isEnabled() || cancelRequestAction.isEnabled();
    }

    public @NotNull Editor getEditor() {
      Editor myEditor1 = myEditor;
      return myEditor1;
    }

    /**
     * Refreshes the weak reference whenever the state still has work for these requests, and
     * otherwise falls back to the remembered work, which may already be collected and then yields
     * null.
     */
    private @Nullable DatabaseSession.State.Work getWork() {
      DatabaseSession.State.Work work = myRequests.getMostRecentWork(mySession.getState());
      if (work != null) myLastWork = new WeakReference<>(work);
      return myLastWork == null ? null : myLastWork.get();
    }

    /**
     * Only finished work whose status type has an icon gets one; running, missing or icon-less
     * work gets a zero-size icon.
     */
    private static @NotNull Icon getStatusIcon(@Nullable DatabaseSession.State.Work work) {
      if (work != null && work.getState() == DatabaseSession.State.WorkState.FINISHED) {
        DatabaseSession.State.WorkStatus status = work.getStatus();
        if (status.getType().getIcon() != null) {
          Icon icon = status.getType().getIcon();
          return icon;
        }
      }
      Icon icon = EmptyIcon.ICON_0;
      return icon;
    }

    /**
     * Its update runs on a background thread and shows the action only while the most recent work
     * is running and the session is not already cancelled. It cancels by sending a cancel request
     * through the session's data producer.
     */
    private class CancelRequestAction extends AnAction {
      @Override
      public @NotNull ActionUpdateThread getActionUpdateThread() {
        ActionUpdateThread thread = ActionUpdateThread.BGT;
        return thread;
      }

      @Override
      public void update(@NotNull AnActionEvent e) {
        e.getPresentation().setEnabledAndVisible(isEnabled());
      }

      @Override
      public void actionPerformed(@NotNull AnActionEvent e) {
        mySession.getMessageBus().getDataProducer().processRequest(CancelRunningStatementsAction.createCancelRequest(mySession));
      }

      private boolean isEnabled() {
        DatabaseSession.State.Work work = getWork();
        if (work == null) return false;
        return getWork().getState() == DatabaseSession.State.WorkState.RUNNING && !mySession.isCancelled();
      }
    }

    /**
     * Enabled only when the work's status supplies an error navigator that reports it can
     * navigate.
     */
    private class NavigateToErrorAction extends AnAction {

      @Override
      public @NotNull ActionUpdateThread getActionUpdateThread() {
        ActionUpdateThread thread = ActionUpdateThread.BGT;
        return thread;
      }

      @Override
      public void update(@NotNull AnActionEvent e) {
        e.getPresentation().setEnabledAndVisible(isEnabled());
      }

      @Override
      public void actionPerformed(@NotNull AnActionEvent e) {
        DataRequest.CoupledWithEditor.ErrorNavigator navigator = getNavigator();
        if (navigator != null) navigator.navigate();
      }

      private boolean isEnabled() {
        DataRequest.CoupledWithEditor.ErrorNavigator navigator = getNavigator();
        return navigator != null && navigator.canNavigate();
      }

      private @Nullable DataRequest.CoupledWithEditor.ErrorNavigator getNavigator() {
        DatabaseSession.State.Work work = getWork();
        return work == null ? null : work.getStatus().getErrorNavigator();
      }
    }
  }

  /**
   * Draws the elapsed time of the most recent work for its requests as a hint after the
   * statement's first line.
   */
  private static class RequestStatusInlineRenderer implements EditorCustomElementRenderer {

    private final RequestContainer myRequests;
    private final DatabaseSession mySession;
    private final Editor myEditor;

    RequestStatusInlineRenderer(@NotNull DataRequest.CoupledWithEditor request, @NotNull DatabaseSession session, @NotNull Editor editor) {
      myRequests = new RequestContainer();
      myRequests.add(request);
      mySession = session;
      myEditor = editor;
    }

    @Override
    public void paint(@NotNull Inlay inlay, @NotNull Graphics g, @NotNull Rectangle targetRegion, @NotNull TextAttributes textAttributes) {
      String timeSpent = getTimeSpent();
      // With no work found, nothing is drawn, but the inlay keeps the width computed below.
      if (timeSpent == null) return;

      Editor editor = inlay.getEditor();
      SelectionModel sModel = editor.getSelectionModel();
      int start = sModel.getSelectionStart();
      int end = sModel.getSelectionEnd();

      int offset = inlay.getOffset();
      int selectionStartLine = editor.offsetToVisualPosition(start).line;
      int selectionEndLine = editor.offsetToVisualPosition(end).line;
      int inlayLine = editor.offsetToVisualPosition(offset).line;
      TextAttributes attributes = editor.getColorsScheme().getAttributes(inlayLine >= selectionStartLine && inlayLine < selectionEndLine ?
                                                                         DebuggerColors.INLINED_VALUES_EXECUTION_LINE : DebuggerColors.INLINED_VALUES);
      // Falls back to the editor-supplied attributes when the scheme has none for the chosen key.
      TextAttributes resultAttributes = attributes == null ? textAttributes : attributes;

      HintRenderer.paintHint(g, (EditorImpl)myEditor, targetRegion, timeSpent, resultAttributes, resultAttributes, null);
    }

    @Override
    public int calcWidthInPixels(@NotNull Inlay inlay) {
      // Clamped to at least one pixel so the inlay never gets zero width, even when there is no
      // time text.
      return Math.max(HintRenderer.calcWidthInPixels(myEditor, getTimeSpent(), null), 1);
    }

    @Override
    public int calcHeightInPixels(@NotNull Inlay inlay) {
      // The inlay's height is one editor line.
      return myEditor.getLineHeight();
    }

    private @Nullable String getTimeSpent() {
      DatabaseSession.State.Work work = myRequests.getMostRecentWork(mySession.getState());
      return work == null ? null : SessionsUtil.getTimeSpent(work, mySession);
    }
  }

  /**
   * Holds the requests merged into one marker; two requests count as the same marker when their
   * ranges are equal.
   */
  private static class RequestContainer {
    private final List<DataRequest.CoupledWithEditor> myRequests = new ArrayList<>();

    void add(@NotNull DataRequest.CoupledWithEditor request) {
      myRequests.add(request);
    }

    /**
     * A null range never matches. For example, a request with range [10,25) matches a stored
     * request whose range is also [10,25), but not one with [10,26).
     */
    boolean hasSame(@NotNull DataRequest.CoupledWithEditor coupled) {
      TextRange range = coupled.getRange();
      if (range == null) return false;

      for (DataRequest.CoupledWithEditor request : myRequests) {
        TextRange r = request.getRange();
        if (r == null) continue;
        if (r.equals(range)) return true;
      }

      return false;
    }

    /**
     * The state decides which of these requests' work is the most recent.
     */
    @Nullable DatabaseSession.State.Work getMostRecentWork(@NotNull DatabaseSession.State state) {
      return state.getMostRecentWork(ContainerUtil.map(myRequests, r -> r.getRequest()));
    }

    boolean isRangeEmpty() {
      // True when every stored range is null or empty, and also for an empty list, since all holds
      // vacuously.
      return ContainerUtil.all(myRequests, r -> { TextRange range = r.getRange(); return range == null || range.isEmpty();});
    }
  }

  private static class StatusRepaintListener extends SessionProgressListener implements Disposable {
    /**
     * A Swing timer, so it fires on the event dispatch thread. It refreshes active inlays every
     * 100 ms so the elapsed time keeps advancing while a chain runs.
     */
    private final Timer myTimer = new Timer(100, new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
        repaintInlays();
      }
    });
    /**
     * Active highlighters offered while the timer is stopped, that is, at the first request of a
     * new chain before requestSubmitted moves them into the last-chain list.
     */
    private final List<RangeHighlighter> myPendingHighlighters;
    /**
     * Highlighters of the current or most recent chain; they are disposed through myMarkersParent
     * when the next chain starts.
     */
    private final List<RangeHighlighter> myLastHighlighters;
    private final List<Inlay<RequestStatusInlineRenderer>> myActiveInlays;
    /**
     * Inlays kept after their work finished when the setting to always show execution time is on;
     * the list is cleared at the next chain.
     */
    private final List<Inlay<RequestStatusInlineRenderer>> myFinishedInlays;
    private final JdbcConsole myConsole;
    /**
     * Replaced at each new chain. Disposing it disposes whatever myLastHighlighters holds at that
     * moment.
     */
    private Disposable myMarkersParent;
    /**
     * Start time of the chain whose markers are current; a state start time of 0 means no chain
     * and is never recorded.
     */
    private long myLastChainStart;
    private boolean myDisposed;


    StatusRepaintListener(@NotNull JdbcConsole console) {
      myConsole = console;
      myPendingHighlighters = new ArrayList<>();
      myLastHighlighters = new ArrayList<>();
      myActiveInlays = new ArrayList<>();
      myFinishedInlays = new ArrayList<>();
      // Creates the first markers parent; the lists are still empty here, so it returns before
      // touching the highlighter lists.
      clearHighlighters();
    }

    @Override
    public void updateProgress(@NotNull DatabaseSessionStateListener.ChangeEvent event) {
      if (myDisposed) return;
      DatabaseSession session = getSession();

      if (event.getSession() != session) return;
      DatabaseSession.State state = event.getSession().getState();
      updateInlays();
      if (!state.isIdle() || !state.isFinalized() || state.getStartTime() != myLastChainStart) return;
      updateRenderers();
      myTimer.stop();
      requestRepaint(session);
    }

    /**
     * Makes each gutter renderer capture its final work now, while the state still lists it.
     */
    private void updateRenderers() {
      for (RangeHighlighter highlighter : myLastHighlighters) {
        GutterIconRenderer renderer = highlighter.getGutterIconRenderer();
        if (renderer instanceof RequestStatusGutterRenderer statusGutterRenderer) {
          // refreshes the last work remembered by the renderer
          statusGutterRenderer.getWork();
        }
      }
    }

    /**
     * Only the first request of a chain changes anything. A start time of 0 or the current chain's
     * start time returns early, so later requests neither clear markers nor restart the timer.
     */
    void requestSubmitted(@NotNull DatabaseSession session) {
      DatabaseSession.State state = session.getState();
      long startTime = state.getStartTime();
      if (startTime == 0 || startTime == myLastChainStart) return;

      myLastChainStart = startTime;
      clearHighlighters();
      myTimer.start();
    }

    void offerHighlighter(@Nullable RangeHighlighter highlighter, boolean active) {
      if (highlighter != null) getHighlighters(active).add(highlighter);
    }

    void offerInlay(@Nullable Inlay<RequestStatusInlineRenderer> info) {
        if (info != null) myActiveInlays.add(info);
    }

    private @NotNull DatabaseSession getSession() {
      DatabaseSession session = myConsole.getSession();
      return session;
    }

    /**
     * Walks backwards because finished inlays are removed during the loop. An inlay leaves the
     * active list when its work is missing or finished; it is then kept or disposed according to
     * the setting and updated so its size is recomputed.
     */
    private void updateInlays() {
      DatabaseSession.State state = getSession().getState();
      for (int i = myActiveInlays.size() - 1; i > -1; --i) {
        Inlay<RequestStatusInlineRenderer> inlay = myActiveInlays.get(i);
        DatabaseSession.State.Work work = inlay.getRenderer().myRequests.getMostRecentWork(state);
        if (work == null || work.getState() == DatabaseSession.State.WorkState.FINISHED) {
          myActiveInlays.remove(inlay);
          if (DatabaseSettings.getSettings().alwaysShowQueryExecutionTime) {
            myFinishedInlays.add(inlay);
          } else {
            Disposer.dispose(inlay);
          }
          inlay.update();
        }
      }
    }

    /**
     * Updating an inlay recomputes its width and repaints it; this is run under a read action.
     */
    private void repaintInlays() {
      ReadAction.run(() -> {
        for (Inlay<?> inlay : myActiveInlays) {
        inlay.update();
        }
      });
    }

    private void clearHighlighters() {
      // Disposing the old parent disposes the highlighters of the previous chain.
      if (myMarkersParent != null) Disposer.dispose(myMarkersParent);
      myMarkersParent = Disposer.newDisposable();
      Disposer.register(this, myMarkersParent);
      myFinishedInlays.clear();

      // With nothing pending and no active inlays, the last-chain list is left as it is and is not
      // registered under the new parent.
      if (myPendingHighlighters.isEmpty() && myActiveInlays.isEmpty()) return;
      myLastHighlighters.clear();
      myLastHighlighters.addAll(myPendingHighlighters);
      myPendingHighlighters.clear();
      // The lambda reads the list when the parent is disposed, so highlighters added to it later
      // during the running chain are disposed too.
      Disposer.register(myMarkersParent, () -> disposeHighlighters(myLastHighlighters));
    }

    @Override
    public void dispose() {
      myDisposed = true;
      myTimer.stop();
      ReadAction.run(() -> {
        for (int i = myActiveInlays.size() - 1; i > -1; --i) {
          Disposer.dispose(myActiveInlays.get(i));
        }
        for (int i = myFinishedInlays.size() - 1; i > -1; --i) {
          Disposer.dispose(myFinishedInlays.get(i));
        }
      });
      myActiveInlays.clear();
      myFinishedInlays.clear();
      disposeHighlighters(myLastHighlighters);
      disposeHighlighters(myPendingHighlighters);
    }

    /**
     * Every highlighter in these lists comes from addGutterProgress and so carries a
     * RequestStatusGutterRenderer. A match needs the same editor and an equal range, and the
     * request is then added to that renderer.
     */
    boolean mergeHighlighters(@NotNull Editor editor, @NotNull DataRequest.CoupledWithEditor coupled,
                              boolean active) {
      for (RangeHighlighter highlighter : getHighlighters(active)) {
        RequestStatusGutterRenderer renderer = (RequestStatusGutterRenderer)highlighter.getGutterIconRenderer();
        if (renderer != null && renderer.getEditor() == editor && renderer.myRequests.hasSame(coupled)) {
          renderer.myRequests.add(coupled);
          return true;
        }
      }

      return false;
    }

    /**
     * Only active inlays are considered, so a finished inlay on the same range never absorbs a new
     * request.
     */
    boolean mergeInlays(@NotNull Editor editor, @NotNull DataRequest.CoupledWithEditor coupled) {
      for (Inlay<RequestStatusInlineRenderer> inlay : myActiveInlays) {
        if (inlay.getEditor() != editor) continue;
        RequestStatusInlineRenderer renderer =  inlay.getRenderer();

        if (renderer.myRequests.hasSame(coupled)) {
          renderer.myRequests.add(coupled);
          return true;
        }
      }

      return false;
    }

    void remove(@NotNull Inlay<RequestStatusInlineRenderer> inlay) {
      myActiveInlays.remove(inlay);
    }

    /**
     * Called when the highlighter's editor is disposed; the highlighter may be in either list.
     */
    void remove(@NotNull RangeHighlighter highlighter) {
      myPendingHighlighters.remove(highlighter);
      myLastHighlighters.remove(highlighter);
    }

    private static void disposeHighlighters(List<RangeHighlighter> highlighters) {
      for (RangeHighlighter highlighter : highlighters) {
        highlighter.dispose();
      }
    }

    /**
     * Inactive highlighters always go to the last-chain list. Active ones go to pending only while
     * the timer is stopped. For example, the first request of a chain lands in pending, while
     * later requests, made after requestSubmitted has started the timer, land in last.
     */
    private @NotNull List<RangeHighlighter> getHighlighters(boolean active) {
      List<RangeHighlighter> list = active && !myTimer.isRunning() ? myPendingHighlighters : myLastHighlighters;
      return list;
    }

    /**
     * Repaints the inlays, then the editor line of each statement the session's state still lists.
     */
    private void requestRepaint(@NotNull DatabaseSession session) {
      repaintInlays();
      for (DatabaseSession.State.Work w : session.getState().getWork()) {
        repaintLine(w);
      }
    }

    /**
     * Repaints only the band one line high at the statement's first visual line, in both the text
     * area and the gutter. Disposal is checked again inside the read action because the editor can
     * be disposed after the first check.
     */
    private static void repaintLine(@NotNull DatabaseSession.State.Work w) {
      DataRequest.CoupledWithEditor coupled = ObjectUtils.tryCast(w.getRequest(), DataRequest.CoupledWithEditor.class);
      TextRange range = coupled == null ? null : coupled.getRange();
      Editor editor = coupled == null ? null : coupled.getEditor();
      if (range == null || editor == null || editor.isDisposed()) return;

      int start = range.getStartOffset();
      Integer y = ReadAction.compute(() -> {
        if (editor.isDisposed()) return null;
        int line = editor.offsetToVisualPosition(start).line;
        return editor.visualLineToY(line);
      });
      if (y == null) return;

      editor.getContentComponent().repaint(new Rectangle(0, y, editor.getContentComponent().getWidth(), editor.getLineHeight()));
      EditorGutterComponentEx gutter = ((EditorEx)editor).getGutterComponentEx();
      gutter.repaint(new Rectangle(0, y, gutter.getWidth(), editor.getLineHeight()));
    }
  }

  /**
   * Reacts only to requests coupled with an editor. It moves work to the event dispatch thread
   * when needed, because addProgress asserts that thread, and reaches the helper through the
   * console.
   */
  private static class InlineProgressAuditor implements DataAuditor {

    private final JdbcConsole myConsole;

    InlineProgressAuditor(@NotNull JdbcConsole console) {
      myConsole = console;
    }

    @Override
    public void jobSubmitted(@NotNull DataRequest request, @NotNull DataProducer producer) {
      if (!(request instanceof DataRequest.CoupledWithEditor)) return;
      DbUIUtil.invokeLaterIfNeeded(() -> myConsole.getProgressHelper().addProgress((DataRequest.CoupledWithEditor)request));
    }
  }
}
