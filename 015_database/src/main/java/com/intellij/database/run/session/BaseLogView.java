/*
 * Presents a database session's console log as a tab in a runner layout. The constructor wraps the
 * console view in a RunnerLayoutUi and a Content, bridges the owner's data bus so that a session
 * auditor receives its traffic, and ties the console's disposal to this view. addRequestToHistory
 * echoes each executed query into the console, using the syntax highlighter that beforeExecution
 * captured. Subclasses build the real UI in buildConsoleUi, which ensureContentInitialized
 * triggers, and may customise the prompt and line-break hooks.
 */
package com.intellij.database.run.session;

import com.intellij.database.DataBus;
import com.intellij.database.console.client.SessionClient;
import com.intellij.database.console.client.SessionClientHolder;
import com.intellij.database.datagrid.BridgeDataBus;
import com.intellij.database.datagrid.ConsoleLogger;
import com.intellij.database.datagrid.DataRequest;
import com.intellij.database.run.audit.SessionLogger;
import com.intellij.database.util.DataSourceUtil;
import com.intellij.execution.console.LanguageConsoleView;
import com.intellij.execution.impl.ConsoleViewImpl;
import com.intellij.execution.impl.ConsoleViewUtil;
import com.intellij.execution.ui.ConsoleViewContentType;
import com.intellij.execution.ui.RunnerLayoutUi;
import com.intellij.openapi.actionSystem.DataSink;
import com.intellij.openapi.editor.ex.util.LexerEditorHighlighter;
import com.intellij.openapi.editor.highlighter.EditorHighlighter;
import com.intellij.openapi.fileTypes.SyntaxHighlighter;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Disposer;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.ui.AppUIUtil;
import com.intellij.ui.components.JBLoadingPanel;
import com.intellij.ui.content.Content;
import com.intellij.ui.content.ContentFactory;
import com.intellij.ui.content.ContentManager;
import com.intellij.util.Consumer;
import com.intellij.util.ObjectUtils;

import icons.DatabaseIcons;

import javax.swing.JComponent;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.concurrency.Promise;
import org.jetbrains.concurrency.Promises;

public abstract class BaseLogView<S extends LogViewOwner> implements LogView<S> {
  /**
   * Id of the output tab that getOutputContent looks up; the loading indicator methods act only on
   * that tab.
   */
  public static final String OUTPUT_CONTENT_ID = "Input";
  private final LanguageConsoleView myConsoleView;
  private final RunnerLayoutUi myUi;
  private final ConsoleLogger myHistoryLogger;
  private final LogViewController myController;
  private final Content myContent;
  private final BridgeDataBus myDataBus;
  /**
   * Set by beforeExecution; null when the editor's highlighter is not lexer-based, and then
   * queries are printed without highlighting.
   */
  private SyntaxHighlighter myHighlighter;

  public BaseLogView(@NotNull Project project, @NotNull LanguageConsoleView consoleView, @NotNull LogViewController controller, @NotNull S logOwner, DataBus.@NotNull Consuming bus) {
    myController = controller;
    myConsoleView = consoleView;
    // The bridge holds the current owner, so getTarget and setTarget read and replace it there
    // rather than in a field.
    myDataBus = new BridgeDataBus(logOwner, bus);
    String title = getTitle();
    // The controller id keys the layout, the console title serves as both runner and session name,
    // and this view is the UI's parent disposable.
    myUi = RunnerLayoutUi.Factory.getInstance(project).create(controller.id(), title, title, this);
    myUi.getContentManager().addUiDataProvider(this);
    myContent = ContentFactory.getInstance().createContent(myUi.getComponent(), title, false);
    myContent.setIcon(DatabaseIcons.Table);
    ((ConsoleViewImpl)consoleView).setEmulateCarriageReturn(false);
    // Both factory methods are overridable and called from the constructor, so an override runs
    // before the subclass's own fields are assigned.
    myHistoryLogger = createHistoryLogger(consoleView);
    SessionLogger sessionLogger = createAuditor();
    myDataBus.addAuditor(sessionLogger);
    // Disposing this view disposes the console, then clears the UI component on the event dispatch
    // thread.
    Disposer.register(this, myConsoleView);
    Disposer.register(this, () -> AppUIUtil.invokeOnEdt(() -> myUi.getComponent().removeAll()));
  }

  /**
   * Later getTarget calls return the new target, and the data bus is rebound to the given bus.
   */
  public void setTarget(@NotNull S target, DataBus.@NotNull Consuming bus) {
    myDataBus.setOwner(target, bus);
  }

  @Override
  public @NotNull S getTarget() {
    //noinspection unchecked
    return (S)myDataBus.getOwner();
  }

  public boolean isShowing() {
    return isValid() && myUi.getComponent().isShowing();
  }

  public @NotNull ConsoleLogger getHistoryLogger() {
    return myHistoryLogger;
  }

  public @NotNull LanguageConsoleView getConsoleView() {
    return myConsoleView;
  }

  @Override
  public @NotNull RunnerLayoutUi getUi() {
    return myUi;
  }

  @Override
  public @NotNull Content getContent() {
    return myContent;
  }

  @Override
  public @NotNull Project getProject() {
    return myConsoleView.getProject();
  }

  public @NotNull @Nls String getTitle() {
    return myConsoleView.getTitle();
  }

  @Override
  public void uiDataSnapshot(@NotNull DataSink sink) {
    // tryCast yields null when the target is not a Session or SessionClient, so that key carries
    // null.
    sink.set(Session.SESSION_KEY, ObjectUtils.tryCast(getTarget(), Session.class));
    sink.set(SessionClientHolder.CLIENT_KEY, ObjectUtils.tryCast(getTarget(), SessionClient.class));
  }

  @Override
  public @NotNull Promise<Void> show(boolean toSelect, boolean withFocus, @Nullable OutputType type) {
    // An invalid target gives a rejected promise, so the controller is never asked to show a view
    // for it.
    return getTarget().isValid() ? myController.show(this, toSelect, withFocus, type) : Promises.<Void>rejectedPromise();
  }

  @Override
  public void beforeExecution() {
    EditorHighlighter highlighter = myConsoleView.getConsoleEditor().getHighlighter();
    // Must run before addRequestToHistory for the query to be highlighted with the editor's
    // current language.
    myHighlighter = highlighter instanceof LexerEditorHighlighter ? ((LexerEditorHighlighter)highlighter).getSyntaxHighlighter() : null;
  }

  /**
   * A null or empty query prints nothing; otherwise the text goes out as optional timestamp and
   * prompt, then the query, then a newline.
   */
  public void addRequestToHistory(@NotNull DataRequest.Context context) {
    String query = context.getQuery();
    if (StringUtil.isEmpty(query)) return;
    LanguageConsoleView console = getConsoleView();
    // Runs before the prompt is read, so a subclass can change the prompt for this particular
    // request.
    updatePrompt(context);
    String prompt = console.getPrompt();
    if (StringUtil.isNotEmpty(prompt)) {
      // Falls back to USER_INPUT styling when the console has no prompt attributes.
      ConsoleViewContentType contentType = ObjectUtils.notNull(console.getPromptAttributes(), ConsoleViewContentType.USER_INPUT);
      console.print(DataSourceUtil.currentTime(), contentType);
      console.print(prompt, contentType);
    }
    // Line separators become '\n' first, so highlighting and the line-break callback see one kind
    // of break.
    String text = StringUtil.convertLineSeparators(query);
    if (myHighlighter != null) {
      // onLineBreak is called back at line breaks inside the query.
      ConsoleViewUtil.printWithHighlighting(console, text, myHighlighter, () -> onLineBreak(console));
    }
    else {
      console.print(text, ConsoleViewContentType.USER_INPUT);
    }
    // Ends the echoed query so the following output starts on a new line.
    console.print("\n", ConsoleViewContentType.NORMAL_OUTPUT);
  }

  protected void updatePrompt(@NotNull DataRequest.Context context) {
  }

  protected void onLineBreak(@NotNull LanguageConsoleView console) {
  }

  @Nullable
  @Override
  public Content getOutputContent() {
    return getUi().findContent(OUTPUT_CONTENT_ID);
  }

  @Override
  public void dispose() {
    ContentManager manager = getContent().getManager();
    if (manager != null) {
      // The false flag removes the content without disposing it there; it is disposed explicitly
      // below even when it has no manager.
      manager.removeContent(getContent(), false);
    }
    Disposer.dispose(getContent());
  }

  public void startLoading() {
    withLoadingPanel(p -> p.startLoading());
  }

  public void stopLoading() {
    withLoadingPanel(p -> p.stopLoading());
  }


  @Override
  public void ensureContentInitialized() {
    // The content disposer doubles as the initialisation flag: once set, later calls return at
    // once, and disposing the content then disposes the target.
    if (myContent.getDisposer() != null) return;
    myContent.setDisposer(() -> Disposer.dispose(getTarget()));
    buildConsoleUi();
  }

  protected abstract void buildConsoleUi();

  @Override
  public boolean isValid() {
    // Valid only while the layout UI and the console's history viewer are undisposed and the
    // console's virtual file is still valid.
    return !getUi().isDisposed() && !getConsoleView().getHistoryViewer().isDisposed() && getConsoleView().getVirtualFile().isValid();
  }

  @Override
  public boolean isEmpty() {
    // Empty means the history document has no text at all, not merely no queries.
    return getConsoleView().getHistoryViewer().getDocument().getTextLength() == 0;
  }

  public @NotNull LogViewController getController() {
    return myController;
  }

  protected @NotNull ConsoleLogger createHistoryLogger(@NotNull LanguageConsoleView consoleView) {
    return new ConsoleLogger(consoleView);
  }

  protected @NotNull SessionLogger createAuditor() {
    return new SessionLogger(this);
  }

  /**
   * Does nothing unless the output tab exists and its component is a JBLoadingPanel.
   */
  private void withLoadingPanel(@NotNull Consumer<JBLoadingPanel> consumer) {
    Content content = getOutputContent();
    JComponent component = content == null ? null : content.getComponent();
    if (component instanceof JBLoadingPanel) {
      consumer.consume((JBLoadingPanel)component);
    }
  }
}
