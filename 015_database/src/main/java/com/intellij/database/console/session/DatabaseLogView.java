/*
 * A database session console view that puts a language console inside a runner layout tab, with a
 * placeholder message over it until its first output arrives. The prompt follows the current
 * search path, and a query enters console history only when it matches the console request that
 * ran it. The nested controller keeps the current owner, and setTarget updates it first so that
 * show selects that owner's node. The constructor sets the prompt, registers the owner's UI data
 * and initializes the content before it adds the placeholder layer.
 */
package com.intellij.database.console.session;

import com.intellij.database.DataBus;
import com.intellij.database.DatabaseBundle;
import com.intellij.database.console.JdbcConsoleUtil;
import com.intellij.database.console.client.DatabaseSessionClientWithFile;
import com.intellij.database.dataSource.LocalDataSource;
import com.intellij.database.datagrid.DataRequest;
import com.intellij.database.run.ConsoleDataRequest;
import com.intellij.database.run.audit.DatabaseSessionLogger;
import com.intellij.database.run.audit.SessionLogger;
import com.intellij.database.run.session.BaseLogView;
import com.intellij.database.run.session.LogView;
import com.intellij.database.run.session.LogViewController;
import com.intellij.database.run.session.LogViewOwner;
import com.intellij.database.settings.DatabaseSettings;
import com.intellij.database.util.DbImplUtil;
import com.intellij.database.util.DbImplUtilCore;
import com.intellij.database.util.SearchPath;
import com.intellij.execution.console.ConsoleHistoryController;
import com.intellij.execution.console.LanguageConsoleView;
import com.intellij.execution.impl.ConsoleViewImpl;
import com.intellij.execution.ui.ConsoleViewContentType;
import com.intellij.execution.ui.RunnerLayoutUi;
import com.intellij.execution.ui.layout.PlaceInGrid;
import com.intellij.execution.ui.layout.impl.RunnerLayoutUiImpl;
import com.intellij.icons.AllIcons;
import com.intellij.openapi.Disposable;
import com.intellij.openapi.actionSystem.ActionGroup;
import com.intellij.openapi.actionSystem.ActionManager;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.DefaultActionGroup;
import com.intellij.openapi.actionSystem.Separator;
import com.intellij.openapi.actionSystem.UiDataProvider;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.event.DocumentEvent;
import com.intellij.openapi.editor.event.DocumentListener;
import com.intellij.openapi.fileEditor.FileEditor;
import com.intellij.openapi.fileEditor.FileEditorManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Disposer;
import com.intellij.openapi.util.NlsContexts;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.wm.IdeFocusManager;
import com.intellij.ui.components.JBLoadingPanel;
import com.intellij.ui.content.Content;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.util.ui.StatusText;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Graphics;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JPanel;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.concurrency.Promise;

/**
 * The owner type must be both a log view owner and an extended request owner; the owner serves as
 * the initial target and also supplies the message bus.
 */
public abstract class DatabaseLogView<T extends LogViewOwner & DataRequest.OwnerEx> extends BaseLogView<T> implements Disposable {
  /**
   * Default prompt, also appended as the suffix of every search-path prompt.
   */
  private static final String PROMPT = "> ";

  public DatabaseLogView(@NotNull LanguageConsoleView languageConsole,
                         @NotNull T owner,
                         @NotNull DatabaseServiceViewController<T, ?> controller,
                         @NlsContexts.StatusText @NotNull String placeholder) {
    super(languageConsole.getProject(), languageConsole, controller, owner, owner.getMessageBus());
    languageConsole.setPrompt(PROMPT);
    if (owner instanceof UiDataProvider) {
      getUi().getContentManager().addUiDataProvider((UiDataProvider)owner);
    }
    getUi().getOptions().setTabPopupActions((ActionGroup)ActionManager.getInstance().getAction("Console.TabPopupGroup"));
    ensureContentInitialized();
    // The console must be a ConsoleViewImpl, or this cast throws a ClassCastException.
    ConsoleViewImpl console = (ConsoleViewImpl)languageConsole;
    console.addLayerToPane(new PlaceholderComponent(this, console, placeholder));
  }

  public boolean shouldActivateForOutput(@NotNull DataRequest.Owner owner) {
    // Internal owners always activate the view; any other owner must be the current target and
    // must also pass the selected-client filter.
    if (SessionsUtil.isInternalOwner(owner)) return true;
    return owner == getTarget() && shouldActivateForResult(owner);
  }

  public boolean shouldActivateForResult(@NotNull DataRequest.Owner owner) {
    // With this setting on, the owner must be a DatabaseSessionClientWithFile, or the cast fails;
    // with no selected editor the result is false.
    if (DatabaseSettings.getSettings().showOnlySelectedClientOutput) {
      VirtualFile virtualFile = ((DatabaseSessionClientWithFile)owner).getVirtualFile();
      FileEditorManager manager = FileEditorManager.getInstance(getProject());
      FileEditor selectedEditor = manager.getSelectedEditor();
      return selectedEditor != null && virtualFile.equals(selectedEditor.getFile());
    }
    return true;
  }

  @Override
  protected void updatePrompt(@NotNull DataRequest.Context context) {
    SearchPath searchPath = context.getSearchPath();
    // A null or empty search path gives the bare "> " prompt.
    if (searchPath == null || searchPath.elements.isEmpty()) {
      getConsoleView().setPrompt(PROMPT);
    }
    else {
      final String prompt = DbImplUtil.searchPathPresentation(searchPath.elements) + PROMPT;
      // Long prompts are cut to 35 characters with the last 10 kept, so the end of the path and
      // the "> " suffix stay visible.
      getConsoleView().setPrompt(StringUtil.shortenTextWithEllipsis(prompt, 35, 10));
    }
  }

  @Override
  protected @NotNull SessionLogger createAuditor() {
    return new DatabaseSessionLogger(this);
  }

  @Override
  public void setTarget(@NotNull T target, DataBus.@NotNull Consuming bus) {
    // The finally block lets the base target still change even if the controller cast or setOwner
    // throws.
    try {
      //noinspection unchecked
      ((DatabaseServiceViewController<T, ?>)getController()).setOwner(target);
    }
    finally {
      super.setTarget(target, bus);
    }
  }

  @Override
  public void addRequestToHistory(@NotNull DataRequest.Context context) {
    final String query = context.getQuery();
    final boolean isNotEmpty = !StringUtil.isEmpty(query);
    final boolean isConsoleRequest = isNotEmpty && context.request instanceof ConsoleDataRequest;
    // History gets the query only if it is non-empty, came from a ConsoleDataRequest and matches
    // that request's query apart from whitespace, so "SELECT 1\n" matches "SELECT 1"; the base
    // method runs in every case.
    final boolean isRequestedQuery = isConsoleRequest && StringUtil.equalsIgnoreWhitespaces(query, ((ConsoleDataRequest)context.request).query);
    if (isRequestedQuery) {
      String text = HistoryRecordUtilsKt.formatHistoryRecord(getDataSource().getDbms(), query);
      ConsoleHistoryController.addToHistory(getConsoleView(), text);
    }
    super.addRequestToHistory(context);
  }

  protected abstract @NotNull LocalDataSource getDataSource();

  @Override
  protected void buildConsoleUi() {
    RunnerLayoutUi ui = getUi();
    // Tab 0 defaults use the controller id, which is the localized session tab title.
    ui.getDefaults().initTabDefaults(0, getController().id(), null);
    ui.getOptions().setMoveToGridActionEnabled(true).setMinimizeActionEnabled(false);
    if (ui instanceof RunnerLayoutUiImpl) {
      ((RunnerLayoutUiImpl)ui).setLeftToolbarVisible(false);
      ((RunnerLayoutUiImpl)ui).setContentToolbarBefore(false);
    }

    // The loading panel is tied to this view's lifetime, and its loading text is empty.
    JBLoadingPanel loadingPanel = new JBLoadingPanel(new BorderLayout(), this);
    loadingPanel.setLoadingText("");
    loadingPanel.add(getConsoleView().getComponent(), BorderLayout.CENTER);

    String title = DatabaseBundle.message("jdbc.console.tab.title.console");
    // Focus for the tab goes to the history viewer, the output area, not the input editor.
    JComponent toFocus = getConsoleView().getHistoryViewer().getContentComponent();
    Content output = ui.createContent("Input", loadingPanel, title, AllIcons.Debugger.Console, toFocus);

    DefaultActionGroup outputActions = new DefaultActionGroup();
    JdbcConsoleUtil.addLeftToolbarConsoleActions(outputActions, getConsoleView());
    output.setActions(outputActions, "RunnerToolbar", getConsoleView().getComponent());

    // The input editor is turned off and the tab can't be closed, so the output tab stays for the
    // life of the view.
    getConsoleView().setConsoleEditorEnabled(false);
    output.setCloseable(false);
    ui.addContent(output, -1, PlaceInGrid.center, false);
  }

  public @NotNull List<AnAction> getActions() {
    // An invalid view returns an empty list and registers no shortcuts.
    if (!isValid()) return ContainerUtil.emptyList();

    List<AnAction> actions = new ArrayList<>();
    ActionManager actionManager = ActionManager.getInstance();
    // The dialect group may be missing and is then skipped; the cancel action and layout actions
    // are always added.
    ContainerUtil.addIfNotNull(actions, actionManager.getAction("Console.Dialect.SpecificGroup"));
    actions.add(Separator.create());
    actions.add(ActionManager.getInstance().getAction("Console.Jdbc.Cancel"));
    actions.add(Separator.create());
    actions.add(getUi().getOptions().getLayoutActions());
    // Each action's own shortcuts are bound to the layout component, so they work anywhere inside
    // this view.
    for (AnAction action : actions) {
      action.registerCustomShortcutSet(action.getShortcutSet(), getUi().getComponent());
    }
    return actions;
  }

  @Override
  protected void onLineBreak(@NotNull LanguageConsoleView console) {
    String prompt = console.getPrompt();
    int promptLength = prompt == null ? 0 : prompt.length();
    int DATE_TIME_LENGTH = 22;
    // The continuation indent is 22 columns plus the prompt length; with the prompt "> " that is
    // 24 spaces, printed as user input.
    int whitespaceLength = DATE_TIME_LENGTH + promptLength;
    String indent = StringUtil.repeat(" ", whitespaceLength);
    console.print(indent, ConsoleViewContentType.USER_INPUT);
  }

  /**
   * Represents console status text over its component in case it's empty.
   */
  private static class PlaceholderComponent extends JPanel {
    private final ConsoleViewImpl myConsole;
    private final StatusText myStatusText;

    PlaceholderComponent(@NotNull Disposable parent, @NotNull ConsoleViewImpl console, @NlsContexts.StatusText @NotNull String text) {
      // A child disposable of the parent holds the listener, so it goes away when the parent is
      // disposed or on the first document change.
      @NotNull Disposable disposable = Disposer.newDisposable();
      Disposer.register(parent, disposable);

      myConsole = console;
      myStatusText = new StatusText(this) {
        @Override
        protected boolean isStatusVisible() {
          Editor editor = myConsole.getEditor();
          // The status shows only while the editor exists and its document is empty.
          return editor != null && editor.getDocument().getTextLength() == 0;
        }
      };
      myStatusText.setText(text);

      Editor editor = myConsole.getEditor();
      if (editor != null) {
        editor.getDocument().addDocumentListener(new DocumentListener() {
          @Override
          public void documentChanged(@NotNull DocumentEvent event) {
            // The first change removes this layer from its parent on the UI thread, then disposes
            // the listener, so this runs at most once.
            DbImplUtilCore.invokeLaterIfNeeded(() -> {
              Container container = getParent();
              if (container != null) {
                container.remove(PlaceholderComponent.this);
              }
            });
            Disposer.dispose(disposable);
          }
        }, disposable);
      }
      // A click on the placeholder later moves focus to the console, but only if the console is
      // still valid.
      addMouseListener(new MouseAdapter() {
        @Override
        public void mouseClicked(MouseEvent e) {
          ApplicationManager.getApplication().invokeLater(() -> {
            if (myConsole.isValid()) {
              IdeFocusManager.getInstance(myConsole.getProject()).requestFocus(myConsole, true);
            }
          });
        }
      });
    }

    @Override
    protected void paintComponent(Graphics g) {
      super.paintComponent(g);
      // The status text is painted over the panel after its normal painting.
      myStatusText.paint(this, g);
    }
  }

  /**
   * Keeps the owner whose node show selects; setTarget on the view replaces it through setOwner.
   */
  protected abstract static class DatabaseServiceViewController<T extends LogViewOwner, V extends LogView<?>> implements LogViewController<V> {
    @NotNull
    private T myOwner;

    protected DatabaseServiceViewController(@NotNull T owner) {
      myOwner = owner;
    }

    protected void setOwner(@NotNull T owner) {
      myOwner = owner;
    }

    @Override
    public @NotNull Promise<Void> show(@NotNull V view, boolean activate, boolean requestFocus, @Nullable LogView.OutputType outputType) {
      // Content is initialized first, then node selection for the current owner gives the returned
      // promise.
      view.ensureContentInitialized();
      return selectNode(view.getProject(), myOwner, activate, requestFocus, outputType);
    }

    protected abstract @NotNull Promise<Void> selectNode(@NotNull Project project, @NotNull T owner, boolean activate, boolean requestFocus,
                                                         @Nullable LogView.OutputType outputType);

    @Override
    public @NotNull String id() {
      return DatabaseBundle.message("console.session.tab.title");
    }
  }
}
