/*
 * Static helpers for the database UI: filling combo boxes with data sources or languages,
 * appending text to SQL console files, building notifications, opening a run-tool-window console,
 * placing popups and building compact toolbars. The console methods chain from a database element
 * down to a local data source and a console file, then append the code and attach a console
 * session. addConsole ties its toolbar actions, tab reuse and disposal to one shared
 * AtomicReference holding the running task's ProgressIndicator.
 */
package com.intellij.database.util;

import com.intellij.database.ConnDatabaseNotifications;
import com.intellij.database.DatabaseBundle;
import com.intellij.database.Dbms;
import com.intellij.database.console.JdbcConsoleUtil;
import com.intellij.database.dataSource.LocalDataSource;
import com.intellij.database.datagrid.GridUtil;
import com.intellij.database.editor.DatabaseEditorHelper;
import com.intellij.database.explorer.ColorBunch;
import com.intellij.database.model.DasDataSource;
import com.intellij.database.model.DasNamespace;
import com.intellij.database.model.DasObject;
import com.intellij.database.psi.DbDataSource;
import com.intellij.database.psi.DbElement;
import com.intellij.database.view.DatabaseColorManager;
import com.intellij.execution.Executor;
import com.intellij.execution.executors.DefaultRunExecutor;
import com.intellij.execution.filters.TextConsoleBuilderFactory;
import com.intellij.execution.ui.ConsoleView;
import com.intellij.execution.ui.RunContentDescriptor;
import com.intellij.execution.ui.RunContentManager;
import com.intellij.execution.ui.actions.CloseAction;
import com.intellij.icons.AllIcons;
import com.intellij.lang.Language;
import com.intellij.notification.Notification;
import com.intellij.notification.NotificationType;
import com.intellij.openapi.Disposable;
import com.intellij.openapi.actionSystem.ActionManager;
import com.intellij.openapi.actionSystem.ActionToolbar;
import com.intellij.openapi.actionSystem.ActionUpdateThread;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.CommonDataKeys;
import com.intellij.openapi.actionSystem.DefaultActionGroup;
import com.intellij.openapi.actionSystem.impl.ActionButton;
import com.intellij.openapi.actionSystem.toolbarLayout.ToolbarLayoutStrategy;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.command.CommandProcessor;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.fileEditor.FileDocumentManager;
import com.intellij.openapi.fileEditor.FileEditorManager;
import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.progress.ProgressIndicator;
import com.intellij.openapi.project.DumbAwareAction;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.ComboBox;
import com.intellij.openapi.ui.popup.JBPopup;
import com.intellij.openapi.util.BooleanGetter;
import com.intellij.openapi.util.Comparing;
import com.intellij.openapi.util.Disposer;
import com.intellij.openapi.util.NlsContexts;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.sql.dialects.SqlLanguageDialect;
import com.intellij.ui.AppUIUtil;
import com.intellij.ui.CollectionComboBoxModel;
import com.intellij.ui.InplaceButton;
import com.intellij.ui.JBColor;
import com.intellij.ui.SimpleListCellRenderer;
import com.intellij.ui.components.JBLabel;
import com.intellij.util.ObjectUtils;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.util.ui.JBUI;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class DbUIUtil {
  /**
   * JBColor takes the light-theme value first and the dark-theme value second.
   */
  public static final JBColor WARNING = new JBColor(0xE69500, 0x9D8202);

  /**
   * Private constructor, since the class holds only static members.
   */
  private DbUIUtil() {
  }

  /**
   * Replaces the combo's model, renderer and editability; when canBeNull is true a null entry is
   * placed first and shown as the "none" label.
   */
  public static <DS extends DasDataSource> void configureDataSourceComboBox(@NotNull Project project, JComboBox<DS> combo,
                                                                            Iterable<DS> sources,
                                                                            @Nullable DS selected,
                                                                            boolean canBeNull) {
    List<DS> list = ContainerUtil.newArrayList(sources);
    // Sorting compares lowercased names, so "abc" and "ABC" sort together rather than by case.
    list.sort((xs, ys) -> Comparing.compare(StringUtil.toLowerCase(xs.getName()), StringUtil.toLowerCase(ys.getName())));
    // The null entry is added after sorting, so the comparator never calls getName on null, and
    // null always stays at index 0.
    if (canBeNull) {
      list.add(0, null);
    }
    combo.setModel(new CollectionComboBoxModel<>(list, selected));
    if (combo instanceof ComboBox) {
      // Width comes from measuring a fixed sample string in the combo's own font, so it grows with
      // the font size; only ComboBox supports setting this width.
      int width = combo.getFontMetrics(combo.getFont()).stringWidth("long enough data source name with icon123");
      ((ComboBox)combo).setMinimumAndPreferredWidth(width);
    }
    combo.setRenderer(SimpleListCellRenderer.create((label, value, index) -> {
      // Non-PSI values count as valid; PSI values that are no longer valid are painted red below.
      boolean valid = !(value instanceof PsiElement) || ((PsiElement)value).isValid();
      label.setIcon(value == null ? null : value.getIcon(0));
      String name = value == null ? DatabaseBundle.message("label.none") : value.getName();
      label.setText(StringUtil.notNullize(name));
      if (!valid) label.setForeground(JBColor.RED);
      // Background comes from the project's effective color settings for that source; when no
      // bunch is found the default background is kept.
      ColorBunch bunch = DatabaseColorManager.getEffectiveColorBunch(project, value);
      if (bunch != null) label.setBackground(bunch.getBackgroundColor());
    }));
    combo.setEditable(false);
  }

  /**
   * Always uses a new console file (existing is false); a null element gives null.
   */
  public static @Nullable VirtualFile openInConsole(@Nullable DbElement element, @NotNull String code) {
    return element == null ? null : openInConsole(element.getDataSource(), element, code, false);
  }

  public static @Nullable VirtualFile openInConsole(@NotNull DbDataSource dataSource,
                                                    @Nullable DbElement context,
                                                    @NotNull String code,
                                                    boolean existing) {
    // Only data sources whose delegate is a LocalDataSource can host a console; any other delegate
    // returns null and nothing is opened.
    LocalDataSource ds = ObjectUtils.tryCast(dataSource.getDelegate(), LocalDataSource.class);
    if (ds == null) return null;

    return openInConsole(dataSource.getProject(), ds, context, code, existing);
  }

  public static @Nullable VirtualFile openInConsole(Project project,
                                                    @NotNull LocalDataSource ds,
                                                    @Nullable DasObject context,
                                                    @NotNull String code,
                                                    boolean existing) {
    // existing picks the data source's current console file, otherwise a new one is created;
    // either lookup may yield null, which ends the call with null.
    VirtualFile consoleFile = existing ? DatabaseEditorHelper.getConsoleVirtualFile(ds)
                                       : DatabaseEditorHelper.createNewConsoleVirtualFile(ds);
    if (consoleFile == null) return null;
    openInConsole(project, ds, consoleFile, code, context);
    return consoleFile;
  }

  /**
   * Appends code to the end of the file's document, opens the file in an editor and attaches a
   * console for the data source; returns silently if the file has no document.
   */
  public static void openInConsole(@NotNull Project project,
                                   @NotNull DasDataSource dataSource,
                                   @NotNull VirtualFile file,
                                   @NotNull String code,
                                   @Nullable DasObject context) {
    Document document = FileDocumentManager.getInstance().getDocument(file);
    if (document == null) return;

    String name = DatabaseBundle.message("command.name.open.query.in.console");
    // The insertion must run inside a write action to modify the document, and wrapping it in a
    // named command groups it as one undoable step.
    ApplicationManager.getApplication().runWriteAction(() -> CommandProcessor.getInstance().executeCommand(
      project, () -> {
        int position = document.getTextLength();
        // A leading newline is added only to a non-empty document: an empty one becomes just the
        // code, while "select 1" becomes "select 1\n" plus the code.
        document.insertString(position, position == 0 ? code : "\n" + code);
      }, name, null));


    FileEditorManager.getInstance(project).openFile(file, true);
    // The console is scoped to the namespace DasUtil.getParentOfClass finds for context; context
    // may be null.
    DatabaseEditorHelper.openConsoleForFile(project, dataSource, DasUtil.getParentOfClass(context, DasNamespace.class, false), file);
  }

  @NotNull
  public static Notification createNotification(@NotNull DasDataSource source,
                                                @NlsContexts.NotificationContent @NotNull String text,
                                                @NotNull NotificationType type, @NotNull String id) {
    // The data source name becomes the notification title; id sets the display id.
    return ConnDatabaseNotifications.DATABASE_VIEW_GROUP().createNotification(source.getName(), text, type).setDisplayId(id);
  }

  @NotNull
  public static Notification createFileLinkNotification(@NotNull Project project, @NotNull DasDataSource source,
                                                        @NlsContexts.NotificationContent @NotNull String text,
                                                        @NotNull NotificationType type, @NotNull String path,
                                                        @NotNull String id) {
    // Delegates to the string overload, using the data source name as the title.
    return createFileLinkNotification(project, source.getName(), text, type, path, id);
  }

  @NotNull
  public static Notification createFileLinkNotification(@NotNull Project project, @NlsContexts.NotificationTitle @NotNull String source,
                                                        @NlsContexts.NotificationContent @NotNull String text,
                                                        @NotNull NotificationType type, @NotNull String path,
                                                        @NotNull String id) {
    // The content is built by GridUtil.getContent from text and path, and a
    // GridUtil.FileNotificationListener for the same project and path is attached as the listener.
    return ConnDatabaseNotifications.DATABASE_VIEW_GROUP()
      .createNotification(source, GridUtil.getContent(text, path), type).setDisplayId(id)
      .setListener(new GridUtil.FileNotificationListener(project, path));
  }

  /**
   * Creates a text console inside a run tool window tab titled id, with a vertical toolbar on its
   * left. The caller must store the ProgressIndicator of the running work in ref; the stop button,
   * rerun button, tab reuse and disposal all read it, and null means nothing is running.
   */
  public static @NotNull ConsoleView addConsole(@NotNull final Project project,
                                                @NlsContexts.TabTitle final @NotNull String id,
                                                @NotNull BooleanGetter canRerun,
                                                @NotNull Runnable rerun,
                                                @NotNull AtomicReference<ProgressIndicator> ref) {
    ConsoleView console = TextConsoleBuilderFactory.getInstance().createBuilder(project).getConsole();

    DefaultActionGroup group = new DefaultActionGroup();
    JComponent toolbarPanel = new JPanel(new BorderLayout());
    toolbarPanel.add(console.getComponent(), BorderLayout.CENTER);
    // The false argument makes the toolbar vertical, matching its WEST placement next to the
    // console.
    final ActionToolbar actionToolbar = ActionManager.getInstance().createActionToolbar("RunnerToolbar", group, false);
    actionToolbar.setTargetComponent(console.getComponent());
    toolbarPanel.add(actionToolbar.getComponent(), BorderLayout.WEST);

    final RunContentDescriptor descriptor = new RunContentDescriptor(console, null, toolbarPanel, id) {
      // While the task in ref is running, the run content manager may not reuse this tab for other
      // content, so a live run is not replaced.
      @Override
      public boolean isContentReuseProhibited() {
        ProgressIndicator i = ref.get();
        return i != null && i.isRunning();
      }
    };

    // Disposing the console cancels a task that is still running, so work does not outlive its
    // output view.
    Disposer.register(console, new Disposable() {
      @Override
      public void dispose() {
        ProgressIndicator i = ref.get();
        if (i != null && i.isRunning()) {
          i.cancel();
        }
      }
    });

    Executor executor = DefaultRunExecutor.getRunExecutorInstance();
    AnAction rerunAction = new DumbAwareAction(DatabaseBundle.messagePointer("action.DbUIUtil.run.dashboard.rerun.action.name.text"), AllIcons.Actions.Rerun) {
      @Override
      public @NotNull ActionUpdateThread getActionUpdateThread() {
        // Both actions only read ref and canRerun, so their update runs on a background thread.
        return ActionUpdateThread.BGT;
      }

      @Override
      public void update(@NotNull AnActionEvent e) {
        ProgressIndicator i = ref.get();
        // Rerun is enabled only when no task is running and canRerun allows it.
        boolean enabled = (i == null || !i.isRunning()) && canRerun.get();
        e.getPresentation().setEnabled(enabled);
      }

      @Override
      public void actionPerformed(@NotNull AnActionEvent e) {
        // Output is cleared before rerun starts, so each run begins with an empty console; rerun
        // is expected to start the work and store its new indicator in ref.
        console.clear();
        rerun.run();
      }
    };
    group.add(rerunAction);

    AnAction stopAction = new DumbAwareAction(DatabaseBundle.messagePointer("action.DbUIUtil.stop.text"), AllIcons.Actions.Suspend) {
      @Override
      public @NotNull ActionUpdateThread getActionUpdateThread() {
        return ActionUpdateThread.BGT;
      }

      @Override
      public void update(@NotNull AnActionEvent e) {
        ProgressIndicator i = ref.get();
        // Stop is enabled only while a task is running.
        e.getPresentation().setEnabled(i != null && i.isRunning());
      }

      @Override
      public void actionPerformed(@NotNull AnActionEvent e) {
        ProgressIndicator i = ref.get();
        // The running check is repeated, since the task may have ended between the update and the
        // click.
        if (i != null && i.isRunning()) {
          i.cancel();
        }
      }
    };
    group.add(stopAction);

    group.addSeparator();
    JdbcConsoleUtil.addLeftToolbarConsoleActions(group, console);
    group.addSeparator();
    group.add(ActionManager.getInstance().getAction("PinActiveTab"));

    // The close action is bound to this descriptor and the default run executor, so it closes this
    // tab.
    group.add(new CloseAction(executor, descriptor, project));

    // The descriptor is shown with the default run executor, so the tab appears in the Run tool
    // window.
    RunContentManager.getInstance(project).showRunContent(executor, descriptor);

    return console;
  }

  /**
   * Chooses where to show the popup: a visible editor wins, then the event's source button, then
   * the mouse location for the secondary icon-navigation place, and otherwise the best position
   * for the event's data context. If the editor is missing or hidden and e is null, the popup is
   * not shown.
   */
  public static void showPopup(@NotNull JBPopup popup, @Nullable Editor editor, @Nullable AnActionEvent e) {
    InputEvent event = e == null ? null : e.getInputEvent();
    Object source = event == null ? null : event.getSource();
    if (editor != null && editor.getComponent().isShowing()) {
      popup.showInBestPositionFor(editor);
    }
    else if (e != null) {
      // For a button source the popup opens beneath the button and is at least as large as the
      // button.
      if (source instanceof InplaceButton || source instanceof ActionButton) {
        popup.setMinimumSize(((JComponent)source).getSize());
        popup.showUnderneathOf((Component)source);
      }
      else if ("ICON_NAVIGATION_SECONDARY_BUTTON".equals(e.getPlace()) && e.getInputEvent() instanceof MouseEvent) {
        @Nullable Editor target = editor != null ? editor : e.getData(CommonDataKeys.EDITOR);
        MouseEvent mouseEvent = (MouseEvent)e.getInputEvent();
        // With no editor from the argument or the data context, it falls back to the data
        // context's best position; otherwise it opens at the click's screen location.
        if (target == null) {
          popup.showInBestPositionFor(e.getDataContext());
        }
        else {
          popup.showInScreenCoordinates(target.getComponent(), mouseEvent.getLocationOnScreen());
        }
      }
      else {
        popup.showInBestPositionFor(e.getDataContext());
      }
    }
  }

  /**
   * Wraps a single action in a group and returns the toolbar component from createToolbar.
   */
  public static @NotNull JComponent createActionComponent(AnAction action, JComponent source) {
    return createToolbar(new DefaultActionGroup(action), source);
  }

  /**
   * Builds a horizontal toolbar that targets source for its data context, reserves no room for the
   * overflow icon, never wraps and has no border, so it fits inline in other components.
   */
  public static @NotNull JComponent createToolbar(DefaultActionGroup group, JComponent source) {
    ActionToolbar toolbar = ActionManager.getInstance().createActionToolbar("toolbar", group, true);
    toolbar.setTargetComponent(source);
    toolbar.setReservePlaceAutoPopupIcon(false);
    toolbar.setLayoutStrategy(ToolbarLayoutStrategy.NOWRAP_STRATEGY);
    toolbar.getComponent().setBorder(JBUI.Borders.empty());
    return toolbar.getComponent();
  }

  /**
   * Fills the combo with the top-level SQL dialects, optionally preceded by a null entry shown as
   * the "default" label.
   */
  public static void initLanguageComboBox(JComboBox<Language> combo, boolean addNone) {
    List<Language> languages = new ArrayList<>();
    if (addNone) languages.add(null);
    languages.addAll(SqlDialects.getTopLevelSqlDialects());
    Language mongoLanguage = DbSqlUtil.getLanguage(Dbms.MONGO);
    // The Mongo language is listed only when DbSqlUtilCore maps the language returned for MONGO
    // back to MONGO.
    if (Dbms.MONGO == DbSqlUtilCore.getDbms(mongoLanguage)) languages.add(mongoLanguage);
    combo.setModel(new CollectionComboBoxModel<>(languages));
    combo.setEditable(false);
    combo.setRenderer(SimpleListCellRenderer.create((label, value, index) -> {
      if (value == null) {
        label.setText(DatabaseBundle.message("label.default"));
        label.setIcon(null);
      }
      else {
        // SQL dialects show their own icon; other languages use their associated file type's icon,
        // or none if they have no file type.
        if (value instanceof SqlLanguageDialect) label.setIcon(((SqlLanguageDialect)value).getIcon());
        else {
          FileType type = value.getAssociatedFileType();
          label.setIcon(type == null ? null : type.getIcon());
        }
        label.setText(value.getDisplayName());
      }
    }));
  }

  /**
   * AppUIUtil.invokeOnEdt runs the runnable at once when already on the event dispatch thread and
   * schedules it otherwise.
   */
  public static void invokeLaterIfNeeded(@NotNull Runnable runnable) {
    AppUIUtil.invokeOnEdt(runnable);
  }

  /**
   * Always queues the runnable on the event dispatch thread, even when called from it, so it runs
   * after the current event finishes.
   */
  public static void invokeLater(@NotNull Runnable runnable) {
    SwingUtilities.invokeLater(runnable);
  }
}
