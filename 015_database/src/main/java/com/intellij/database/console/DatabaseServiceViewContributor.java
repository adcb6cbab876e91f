/*
 * Feeds open database sessions and their file-backed clients into the Services view as nodes
 * grouped under the data source's ancestry in the database tree. listenSessions subscribes once to
 * the application-wide session manager and session state topics. Each callback turns a session or
 * client change into a ServiceEvent and posts it, on the UI thread, to the project's
 * ServiceEventListener topic. The view then asks back through getServices, getGroups and the
 * descriptor factories to rebuild nodes. When the "database.services.hide.session.node" registry
 * flag is on, a session with exactly one client is drawn as that client's node, and the listeners
 * post extra change, add and remove events whenever the client count crosses one. selectNode and
 * extractNode adjust activation and focus by DatabaseSettings before asking ServiceViewManager to
 * show a node.
 */
package com.intellij.database.console;

import com.intellij.database.DatabaseBundle;
import com.intellij.database.console.client.DatabaseSessionClientWithFile;
import com.intellij.database.console.client.SessionClientHolder;
import com.intellij.database.console.client.VisibleDatabaseSessionClient;
import com.intellij.database.console.session.DatabaseLogView;
import com.intellij.database.console.session.DatabaseSession;
import com.intellij.database.console.session.DatabaseSessionManager;
import com.intellij.database.console.session.DatabaseSessionManagerListener;
import com.intellij.database.console.session.DatabaseSessionStateListener;
import com.intellij.database.console.session.DatabaseSessionViewService;
import com.intellij.database.console.session.SessionsUiUtil;
import com.intellij.database.console.session.SessionsUtil;
import com.intellij.database.dataSource.DatabaseConnectionPoint;
import com.intellij.database.dataSource.LocalDataSource;
import com.intellij.database.explorer.ColorBunch;
import com.intellij.database.explorer.structure.DvTreeStructureService;
import com.intellij.database.model.basic.BasicNode;
import com.intellij.database.psi.DbDataSource;
import com.intellij.database.psi.DbDataSourceImpl;
import com.intellij.database.psi.DbElement;
import com.intellij.database.psi.DbPresentationCore;
import com.intellij.database.run.session.LogView;
import com.intellij.database.run.session.LogViewHolder;
import com.intellij.database.run.session.Session;
import com.intellij.database.run.session.VisibleSession;
import com.intellij.database.settings.DatabaseSettings;
import com.intellij.database.util.DbImplUtilCore;
import com.intellij.database.util.DbUIUtil;
import com.intellij.database.view.DataSourceNode;
import com.intellij.database.view.DatabaseColorManager;
import com.intellij.database.view.DatabaseNodeWrappingService;
import com.intellij.execution.services.ServiceEventListener;
import com.intellij.execution.services.ServiceViewComponentWrapper;
import com.intellij.execution.services.ServiceViewDescriptor;
import com.intellij.execution.services.ServiceViewGroupingContributor;
import com.intellij.execution.services.ServiceViewItemState;
import com.intellij.execution.services.ServiceViewLocatableDescriptor;
import com.intellij.execution.services.ServiceViewManager;
import com.intellij.execution.services.ServiceViewNonActivatingDescriptor;
import com.intellij.execution.services.ServiceViewOptions;
import com.intellij.execution.services.ServiceViewProvidingContributor;
import com.intellij.execution.services.ServiceViewToolWindowDescriptor;
import com.intellij.execution.services.ServiceViewUIUtils;
import com.intellij.execution.services.SimpleServiceViewDescriptor;
import com.intellij.ide.impl.DataManagerImpl;
import com.intellij.ide.projectView.PresentationData;
import com.intellij.navigation.ItemPresentation;
import com.intellij.openapi.actionSystem.ActionGroup;
import com.intellij.openapi.actionSystem.ActionManager;
import com.intellij.openapi.actionSystem.ActionUpdateThread;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.CommonDataKeys;
import com.intellij.openapi.actionSystem.DataProvider;
import com.intellij.openapi.actionSystem.DataSink;
import com.intellij.openapi.actionSystem.DefaultActionGroup;
import com.intellij.openapi.actionSystem.PlatformCoreDataKeys;
import com.intellij.openapi.actionSystem.PlatformDataKeys;
import com.intellij.openapi.actionSystem.Presentation;
import com.intellij.openapi.actionSystem.UiDataProvider;
import com.intellij.openapi.application.AccessToken;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.application.ReadAction;
import com.intellij.openapi.application.TransactionGuard;
import com.intellij.openapi.fileEditor.FileEditorManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.ColoredItem;
import com.intellij.openapi.util.NlsContexts;
import com.intellij.openapi.util.registry.Registry;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.wm.ToolWindow;
import com.intellij.openapi.wm.ToolWindowType;
import com.intellij.openapi.wm.ex.ToolWindowManagerEx;
import com.intellij.pom.Navigatable;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiNamedElement;
import com.intellij.ui.Gray;
import com.intellij.ui.TextIcon;
import com.intellij.ui.content.Content;
import com.intellij.util.ArrayUtil;
import com.intellij.util.ObjectUtils;
import com.intellij.util.SlowOperations;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.util.messages.MessageBusConnection;
import com.intellij.util.ui.UIUtil;

import icons.DatabaseIcons;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;

import javax.swing.Icon;
import javax.swing.JComponent;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.concurrency.Promise;
import org.jetbrains.concurrency.Promises;

/**
 * Top-level contributor whose services are SessionContributor wrappers and whose groups are PSI
 * elements; it also orders sessions by their position in DatabaseSessionManager's list.
 */
public final class DatabaseServiceViewContributor
  implements ServiceViewGroupingContributor<DatabaseServiceViewContributor.SessionContributor, PsiElement>,
             Comparator<DatabaseServiceViewContributor.SessionContributor> {

  /**
   * One descriptor for the root contributor node, returned by every getViewDescriptor call.
   */
  private final @NotNull ServiceViewDescriptor myContributorDescriptor = new DatabaseContributorDescriptor();

  /**
   * In unit-test mode nothing is subscribed, so no view events are ever posted there.
   */
  public static void listenSessions() {
    if (ApplicationManager.getApplication().isUnitTestMode()) return;
    MessageBusConnection connection = ApplicationManager.getApplication().getMessageBus().connect();
    connection.subscribe(DatabaseSessionManager.getTopic(), new SessionsListener());
    connection.subscribe(DatabaseSession.getTopic(), new SessionStateListener());
    // Progress updates reuse SessionStateListener.changed, so each update posts a SERVICE_CHANGED
    // for the whole session and its node is redrawn with the current progress icon and time spent.
    connection.subscribe(DatabaseSession.getTopic(), new SessionProgressListener() {
      @Override
      public void updateProgress(@NotNull DatabaseSessionStateListener.ChangeEvent event) {
        SessionStateListener.changed(event.getSession());
      }
    });
  }

  /**
   * Posts a RESET for this contributor so the view re-queries every session; on a disposed project
   * the event reaches InactiveListener and is dropped.
   */
  public static void refreshView(@NotNull Project project) {
    DbUIUtil.invokeLaterIfNeeded(() -> {
      ServiceEventListener listener = listener(project);
      listener.handle(ServiceEventListener.ServiceEvent.createEvent(ServiceEventListener.EventType.RESET,
                                                                    ObjectUtils.NULL,
                                                                    DatabaseServiceViewContributor.class));
    });
  }

  @Override
  public @NotNull ServiceViewDescriptor getViewDescriptor(@NotNull Project project) {
    return myContributorDescriptor;
  }

  @Override
  public @NotNull List<SessionContributor> getServices(@NotNull Project project) {
    // Each call wraps the current sessions in new SessionContributor objects; their equals and
    // hashCode go through the session, so the view can match them to existing nodes.
    return ContainerUtil.map(DatabaseSessionManager.getSessions(project), SessionContributor::new);
  }

  @Override
  public @NotNull ServiceViewDescriptor getServiceDescriptor(@NotNull Project project, @NotNull SessionContributor service) {
    // The same rule as SessionContributor.getViewDescriptor picks either a session node or a
    // folded single-client node.
    return resolveDescriptorForNode(service.asService());
  }

  @Override
  public int compare(SessionContributor o1, SessionContributor o2) {
    DatabaseSession session1 = o1.asService();
    DatabaseSession session2 = o2.asService();
    List<DatabaseSession> sessions = DatabaseSessionManager.getSessions(session1.getProject());
    return sessions.indexOf(session1) - sessions.indexOf(session2);
  }

  @Override
  public @NotNull List<PsiElement> getGroups(@NotNull SessionContributor service) {
    DatabaseSession session = service.asService();
    Project project = session.getProject();
    List<PsiElement> result = new ArrayList<>();
    PsiElement group = DbImplUtilCore.getDbDataSource(project, session.getTarget().getDataSource());
    while (group != null) {
      result.add(group);
      group = getParentImpl(group);
    }
    return ContainerUtil.reverse(result);
  }

  @Deprecated(forRemoval = true)
  public static @Nullable PsiElement getParentImpl(@NotNull PsiElement o) {
    if (!o.isValid()) return null;
    Project project = o.getProject();
    DatabaseNodeWrappingService ws = project.getService(DatabaseNodeWrappingService.class);
    DvTreeStructureService structure = project.getService(DvTreeStructureService.class);
    BasicNode delegate = ws.unwrap(o);
    BasicNode parent = delegate == null ? null : structure.parentOf(delegate);
    return parent == null ? null : ws.wrap(parent);
  }

  @Override
  public synchronized @NotNull ServiceViewDescriptor getGroupDescriptor(@NotNull PsiElement group) {
    return group instanceof DbDataSource
           ? new DbDataSourceViewDescriptor((DbDataSource)group)
           : new GroupViewDescriptor(group);
  }

  private static @NotNull String getServicesToolWindowId(@NotNull Project project) {
    @SuppressWarnings("deprecation")
    String toolWindowId = ServiceViewManager.getInstance(project).getToolWindowId(DatabaseServiceViewContributor.class);
    // Falls back to "Services" when the manager reports no tool window id for this contributor.
    return toolWindowId == null ? "Services" : toolWindowId;
  }

  private static @Nullable ToolWindow getServicesToolWindow(@NotNull Project project) {
    return ToolWindowManagerEx.getInstanceEx(project).getToolWindow(getServicesToolWindowId(project));
  }

  private static void showServicesStripeButton(@NotNull Project project) {
    // Deferred with invokeLater; it only makes the stripe button visible and neither opens nor
    // focuses the window.
    ApplicationManager.getApplication().invokeLater(() -> {
      ToolWindow servicesToolWindow = getServicesToolWindow(project);
      if (servicesToolWindow != null) {
        servicesToolWindow.setShowStripeButton(true);
      }
    });
  }

  /**
   * The cases have no break, so each mode accepts its own output types and those of every case
   * below it. For example, in ERRORS_RESULTSETS mode, ERROR matches at its own case and RESULT_SET
   * falls through and matches at the next, while QUERY_OUTPUT reaches the end and returns false. A
   * mode with no case takes the default branch and denies every non-null type.
   */
  private static boolean allowActivation(@Nullable LogView.OutputType outputType) {
    // null means the output type is unknown; activation is allowed then
    if (outputType == null) return true;

    switch (DatabaseSettings.getSettings().showServicesMode) {
      default:
        return false;
      case ALL:
        if (outputType == LogView.OutputType.LOG || outputType == LogView.OutputType.INFO) {
          return true;
        }
      case QUERYOUTPUT_ERRORS_RESULTSETS:
        if (outputType == LogView.OutputType.QUERY_OUTPUT) {
          return true;
        }
      case ERRORS_RESULTSETS:
        if (outputType == LogView.OutputType.ERROR) {
          return true;
        }
      case RESULTSETS:
        if (outputType == LogView.OutputType.RESULT_SET) {
          return true;
        }
    }
    return false;
  }

  /**
   * Keeps activate only when the settings allow it. When a caller asked for activation but the
   * settings deny it, the stripe button is still shown so the window stays reachable.
   */
  private static boolean updateActivateAccordingToSettings(boolean activate,
                                                           @NotNull Project project,
                                                           @Nullable LogView.OutputType outputType) {
    boolean allowActivation = allowActivation(outputType);
    // we should explicitly show the stripe button if the service should not be activated
    if (activate && !allowActivation) {
      showServicesStripeButton(project);
    }
    return activate && allowActivation;
  }

  /**
   * Focus is forced only when the setting is on and the Services window floats as a separate
   * window whose component doesn't already have focus.
   */
  private static boolean requireRequestFocusing(@NotNull Project project) {
    if (!DatabaseSettings.getSettings().focusOnServicesInWindowMode) {
      return false;
    }

    ToolWindow servicesToolWindow = getServicesToolWindow(project);
    return servicesToolWindow != null &&
           servicesToolWindow.getType() == ToolWindowType.WINDOWED &&
           !servicesToolWindow.getComponent().hasFocus();
  }

  private static boolean updateRequestFocusAccordingToSettings(boolean requestFocus, @NotNull Project project) {
    // Settings can only add a focus request: a caller's true is kept whatever the settings say.
    return requestFocus || requireRequestFocusing(project);
  }

  /**
   * Returns a rejected promise when ServiceViewManager hasn't been created for the project, so
   * selecting never creates it. Both flags pass through the settings first. In the single-client,
   * flag-on case the session itself is selected, because resolveDescriptorForNode draws that
   * client as the session node.
   */
  public static @NotNull Promise<Void> selectNode(@NotNull Project project,
                                                  @NotNull VisibleDatabaseSessionClient client,
                                                  boolean activate,
                                                  boolean requestFocus,
                                                  @Nullable LogView.OutputType outputType) {
    if (project.getServiceIfCreated(ServiceViewManager.class) == null) return Promises.rejectedPromise();
    activate = updateActivateAccordingToSettings(activate, project, outputType);
    requestFocus = updateRequestFocusAccordingToSettings(requestFocus, project);

    DatabaseSession session = client.getSession();
    // a single client is shown in place of its session node
    Object service = session.getClientsWithFile().length == 1 &&
                     Registry.is("database.services.hide.session.node")
                     ? session
                     : client;
    return ServiceViewManager.getInstance(project).select(service, DatabaseServiceViewContributor.class, activate, requestFocus);
  }

  /**
   * Applies the same settings and manager check as the client overload, but selects the session as
   * given, with no single-client substitution.
   */
  public static @NotNull Promise<Void> selectNode(@NotNull Project project,
                                                  @NotNull VisibleSession<?> session,
                                                  boolean activate,
                                                  boolean requestFocus,
                                                  @Nullable LogView.OutputType outputType) {
    if (project.getServiceIfCreated(ServiceViewManager.class) == null) return Promises.rejectedPromise();
    activate = updateActivateAccordingToSettings(activate, project, outputType);
    requestFocus = updateRequestFocusAccordingToSettings(requestFocus, project);
    return ServiceViewManager.getInstance(project).select(session, DatabaseServiceViewContributor.class, activate, requestFocus);
  }

  /**
   * Opens the client's node as a separate tab through ServiceViewManager.extract, but only when
   * the manager already exists for the project.
   */
  public static void extractNode(@NotNull Project project, @NotNull VisibleDatabaseSessionClient client) {
    if (project.getServiceIfCreated(ServiceViewManager.class) == null) {
      Promises.rejectedPromise();
    }
    else {
      ServiceViewManager.getInstance(project).extract(client, DatabaseServiceViewContributor.class);
    }
  }

  private static @NotNull ServiceEventListener listener(@NotNull DatabaseSession session) {
    return listener(session.getProject());
  }

  /**
   * A disposed project gets the no-op InactiveListener, so events posted after disposal are
   * dropped rather than sent to its message bus. clientAttached compares against this instance to
   * skip all work.
   */
  private static @NotNull ServiceEventListener listener(@NotNull Project project) {
    ServiceEventListener listener = project.isDisposed()
                                    ? InactiveListener.INSTANCE
                                    : project.getMessageBus().syncPublisher(ServiceEventListener.TOPIC);
    return listener;
  }

  /**
   * With the flag on and exactly one client, the session node is drawn as that client with
   * hasSessionParentNode false, so its name may include the session title.
   * SessionContributor.getServices and selectNode test the same condition and must stay in step
   * with it.
   */
  private static @NotNull ServiceViewDescriptor resolveDescriptorForNode(DatabaseSession session) {
    DatabaseSessionClientWithFile[] clients = session.getClientsWithFile();
    return clients.length == 1 && Registry.is("database.services.hide.session.node")
           ? new ClientViewDescriptor(clients[0], session, false)
           : new SessionViewDescriptor(session);
  }

  private static void sessionOpened(@NotNull DatabaseSession session) {
    // Posts SERVICE_ADDED with a new SessionContributor and no parent. The view matches it to
    // getServices entries by session equality.
    DbUIUtil.invokeLaterIfNeeded(() -> {
      SessionContributor target = new SessionContributor(session);
      ServiceEventListener.ServiceEvent event =
        ServiceEventListener.ServiceEvent.createServiceAddedEvent(target, DatabaseServiceViewContributor.class, null);
      listener(session).handle(event);
    });
  }

  /**
   * Descriptor of the root node. It is marked non-activating, gives the tool window id, icon and
   * stripe title used when the contributor has its own tool window, and supplies the delete
   * provider used to remove selected nodes.
   */
  private static class DatabaseContributorDescriptor extends SimpleServiceViewDescriptor
    implements ServiceViewNonActivatingDescriptor, ServiceViewToolWindowDescriptor, UiDataProvider {

    DatabaseContributorDescriptor() {
      super(DatabaseBundle.message("sessions.services.tool.window.title"), DatabaseIcons.Dbms, "Database Sessions");
    }

    @Override
    public void uiDataSnapshot(@NotNull DataSink sink) {
      sink.set(PlatformDataKeys.DELETE_ELEMENT_PROVIDER, DatabaseServiceViewDeleteElementProvider.INSTANCE);
    }

    @Override
    public @NotNull String getToolWindowId() {
      // The tool window id is the descriptor id "Database Sessions" passed to the constructor.
      return getId();
    }

    @Override
    public @NotNull Icon getToolWindowIcon() {
      return DatabaseIcons.ToolWindowConsole;
    }

    @Override
    public @NotNull String getStripeTitle() {
      // The stripe title is the localized bundle title; requireNonNull fails at once if the
      // presentation text is null.
      return Objects.requireNonNull(getPresentation().getPresentableText());
    }
  }

  /**
   * One wrapper per session. It lists the session's file-backed clients as child services, ordered
   * by their index in the session's client array.
   */
  static class SessionContributor implements ServiceViewProvidingContributor<DatabaseSessionClientWithFile, DatabaseSession>,
                                             Comparator<DatabaseSessionClientWithFile> {
    private final @NotNull DatabaseSession mySession;

    SessionContributor(@NotNull DatabaseSession session) {
      mySession = session;
    }

    @Override
    public @NotNull DatabaseSession asService() {
      return mySession;
    }

    @Override
    public @NotNull ServiceViewDescriptor getViewDescriptor(@NotNull Project project) {
      return resolveDescriptorForNode(mySession);
    }

    @Override
    public @NotNull List<DatabaseSessionClientWithFile> getServices(@NotNull Project project) {
      DatabaseSessionClientWithFile[] clients = mySession.getClientsWithFile();
      // With the registry flag, a single client is folded into the session node by
      // resolveDescriptorForNode, so no child is listed; otherwise the clients are listed as they are.
      return clients.length == 1 && Registry.is("database.services.hide.session.node") ? Collections.emptyList() : Arrays.asList(clients);
    }

    @Override
    public @NotNull ServiceViewDescriptor getServiceDescriptor(@NotNull Project project, @NotNull DatabaseSessionClientWithFile service) {
      // Clients reached here are listed under a visible session node, so hasSessionParentNode is
      // true and the name is the client title alone.
      return new ClientViewDescriptor(service, mySession, true);
    }

    @Override
    public int compare(DatabaseSessionClientWithFile o1, DatabaseSessionClientWithFile o2) {
      DatabaseSessionClientWithFile[] clients = mySession.getClientsWithFile();
      return ArrayUtil.indexOf(clients, o1) - ArrayUtil.indexOf(clients, o2);
    }

    @Override
    public boolean equals(Object o) {
      if (this == o) return true;
      if (o == null || getClass() != o.getClass()) return false;
      return mySession.equals(((SessionContributor)o).mySession);
    }

    @Override
    public int hashCode() {
      return mySession.hashCode();
    }
  }

  /**
   * Shared base for session and client nodes. It builds the content panel from the LogView on
   * first use, caches the toolbar group, builds the tree presentation from the abstract hooks and
   * colors the node by the data source's color bunch.
   */
  private static abstract class BaseViewDescriptor implements ServiceViewDescriptor, ServiceViewLocatableDescriptor, ColoredItem, UiDataProvider {
    /**
     * Wraps the LogView content component; it is created on the first getContentComponent call and
     * reused after that.
     */
    private ServiceViewComponentWrapper myContentComponent;

    @Override
    public @Nullable JComponent getContentComponent() {
      if (!isValid()) return null;
      if (myContentComponent == null) {
        LogView<?> view = getView();
        if (ServiceViewUIUtils.isNewServicesUIEnabled()) {
          ActionGroup actions = getToolbarActions();
          view.getUi().getOptions().setTopLeftToolbar(actions, "ServicesToolbar");
        }
        myContentComponent = new ServiceViewComponentWrapper(view.getContent().getComponent());
      }
      return myContentComponent;
    }

    /**
     * Cached group; it is set only when the group was built while a view existed.
     */
    private DefaultActionGroup toolbarActions;

    @Override
    public @NotNull DefaultActionGroup getToolbarActions() {
      if (toolbarActions != null) return toolbarActions;

      DefaultActionGroup group = new DefaultActionGroup();
      ActionManager actionManager = ActionManager.getInstance();
      group.add(actionManager.getAction("Console.DbmsOutput"));
      group.add(TransactionControlAction.getInstance());
      group.add(actionManager.getAction("Console.Jdbc.Common"));

      LogView<?> view = getViewIfAny();
      // Without a view, the base group is returned uncached, so a later call, once the view
      // exists, can add the DatabaseLogView actions.
      if (view == null) {
        return group;
      }
      if (view instanceof DatabaseLogView) {
        group.addSeparator();
        List<AnAction> leftToolbarActions = ((DatabaseLogView)view).getActions();
        for (AnAction action : leftToolbarActions) {
          group.add(action);
        }
      }

      toolbarActions = group;
      return group;
    }

    @Override
    public @NotNull PresentationData getPresentation() {
      PresentationData pData = new PresentationData();
      pData.setPresentableText(getName());
      pData.setLocationString(getDescriptionText());
      pData.setIcon(getIcon());
      return pData;
    }

    @Override
    public void uiDataSnapshot(@NotNull DataSink sink) {
      LogView<?> any = getViewIfAny();
      if (any == null) return;
      Content content = any.getContent();

      JComponent component = content.getComponent();
      if (component instanceof UiDataProvider provider) {
        provider.uiDataSnapshot(sink);
        return;
      }
      DataProvider provider = DataManagerImpl.getDataProviderEx(content.getComponent());
      if (provider == null) return;
      sink.uiDataSnapshot(provider);
    }

    @Override
    public @Nullable Color getColor() {
      LocalDataSource ds = getSession().getTarget().getDataSource();
      ColorBunch bunch = DatabaseColorManager.getEffectiveColorBunch(getSession().getProject(), ds);
      return bunch != null ? bunch.getBackgroundColor() : null;
    }

    /**
     * getViewIfAny serves callers that handle a null view (toolbar, data snapshot); getView serves
     * the content panel, which needs one.
     */
    protected abstract boolean isValid();

    protected abstract @Nullable Icon getIcon();

    protected abstract @NotNull @Nls String getName();

    protected abstract @Nullable @NlsContexts.DetailedDescription String getDescriptionText();

    protected abstract @Nullable LogView<?> getViewIfAny();

    protected abstract @NotNull LogView<?> getView();

    /**
     * The owning session, used by the base color lookup.
     */
    abstract @NotNull DatabaseSession getSession();
  }

  /**
   * Node for a session shown in its own right, either with clients as children or with none folded
   * in.
   */
  private static class SessionViewDescriptor extends BaseViewDescriptor {
    private final DatabaseSession mySession;

    SessionViewDescriptor(@NotNull DatabaseSession session) {
      mySession = session;
    }

    @Override
    @NotNull DatabaseSession getSession() {
      return mySession;
    }

    /**
     * The toolbar's entries, then a separator, rename and close, in a new group each call, so the
     * cached toolbar group is left as it is.
     */
    @Override
    public @Nullable ActionGroup getPopupActions() {
      DefaultActionGroup actions = new DefaultActionGroup(getToolbarActions().getChildActionsOrStubs());
      actions.addSeparator();
      ActionManager actionManager = ActionManager.getInstance();
      actions.add(actionManager.getAction("Session.Rename"));
      actions.add(actionManager.getAction("Session.Close"));
      return actions;
    }

    @Override
    protected boolean isValid() {
      return mySession.isValid();
    }

    @Override
    protected @NotNull Icon getIcon() {
      return SessionsUiUtil.getIcon(mySession);
    }

    @Override
    public boolean isVisible() {
      if (mySession.isInternal() && !DatabaseSettings.getSettings().showInternalSessions) {
        return false;
      }
      return super.isVisible();
    }

    @Override
    protected @NotNull String getName() {
      return mySession.getTitle();
    }

    @Override
    protected @Nullable String getDescriptionText() {
      // The session's time spent from SessionsUtil becomes the location string next to the name.
      return SessionsUtil.getTimeSpent(mySession);
    }

    @Override
    public @NotNull ItemPresentation getCustomPresentation(@NotNull ServiceViewOptions options, @NotNull ServiceViewItemState state) {
      return getPresentation();
    }

    @Override
    public @Nullable Runnable getRemover() {
      Project project = mySession.getProject();
      return DatabaseServiceViewDeleteElementProvider.RemoveHelper.SESSION.canRemove(project, mySession) ? () -> {
        if (DatabaseServiceViewDeleteElementProvider.RemoveHelper.SESSION.canRemove(project, mySession)) {
          DatabaseServiceViewDeleteElementProvider.RemoveHelper.SESSION.remove(project, mySession);
        }
      } : null;
    }

    @Override
    public @NotNull ItemPresentation getContentPresentation() {
      PresentationData result = new PresentationData();
      result.setPresentableText(SessionsUtil.getQualifiedSessionTitle(mySession));
      result.setIcon(getIcon());
      return result;
    }

    @Override
    protected @Nullable LogView<?> getViewIfAny() {
      return DatabaseSessionViewService.getInstance().getViewIfAny(mySession);
    }

    @Override
    protected @NotNull LogView<DatabaseSession> getView() {
      return DatabaseSessionViewService.getInstance().getView(mySession);
    }

    @Override
    public @Nullable Color getColor() {
      return super.getColor();
    }

    @Override
    public void uiDataSnapshot(@NotNull DataSink sink) {
      sink.set(Session.SESSION_KEY, mySession);
    }
  }

  /**
   * Presentation is computed once, under a read action, when the descriptor is built. A DbElement
   * gives its presentable name, a named PSI element its name, and anything else no text; the icon
   * comes from the element. getGroupDescriptor builds a new descriptor per call, so later changes
   * appear only when the view asks again.
   */
  private static class GroupViewDescriptor implements ServiceViewDescriptor, UiDataProvider {
    private final PsiElement myElement;
    private final ItemPresentation myPresentation;

    GroupViewDescriptor(@NotNull PsiElement element) {
      myElement = element;
      myPresentation = ReadAction.compute(() -> {
        String presentableText = myElement instanceof DbElement
                                 ? DbPresentationCore.getPresentableName((DbElement)myElement, true)
                                 : myElement instanceof PsiNamedElement
                                   ? ((PsiNamedElement)myElement).getName()
                                   : null;
        return new PresentationData(presentableText, null, myElement.getIcon(0), null);
      });
    }

    @Override
    public @NotNull ItemPresentation getPresentation() {
      return myPresentation;
    }

    @Override
    public void uiDataSnapshot(@NotNull DataSink sink) {
      // Exposes the group element as the selected PSI element array, so PSI-based actions act on
      // it.
      sink.set(PlatformCoreDataKeys.PSI_ELEMENT_ARRAY, new PsiElement[]{myElement});
    }
  }

  /**
   * Node for a data source group. It is colored by the data source, removable, and shows a
   * DataSourceInfoTool panel.
   */
  private static class DbDataSourceViewDescriptor implements ServiceViewDescriptor, ColoredItem, UiDataProvider {
    private final DbDataSource myDataSource;
    /**
     * Built on the first getContentComponent call and reused after that.
     */
    private ServiceViewComponentWrapper myContentComponent;

    DbDataSourceViewDescriptor(@NotNull DbDataSource dataSource) {
      myDataSource = dataSource;
    }

    @Override
    public @Nullable Color getColor() {
      // Looks up the color bunch from the data source alone, unlike the base descriptor, which
      // passes the project and a local data source.
      ColorBunch bunch = DatabaseColorManager.getEffectiveColorBunch(myDataSource);
      return bunch != null ? bunch.getBackgroundColor() : null;
    }

    @Override
    public @Nullable Runnable getRemover() {
      // Uses the same pattern as the session remover, with the removability check done both when
      // offering the remover and again when running it.
      return DatabaseServiceViewDeleteElementProvider.RemoveHelper.DATA_SOURCE.canRemove(myDataSource.getProject(), myDataSource) ? () -> {
        if (DatabaseServiceViewDeleteElementProvider.RemoveHelper.DATA_SOURCE.canRemove(myDataSource.getProject(), myDataSource)) {
          DatabaseServiceViewDeleteElementProvider.RemoveHelper.DATA_SOURCE.remove(myDataSource.getProject(), myDataSource);
        }
      } : null;
    }

    @Override
    public JComponent getContentComponent() {
      // Only a DbDataSourceImpl can back the info tool; any other implementation gets no content
      // panel.
      if (!(myDataSource instanceof DbDataSourceImpl)) return null;
      if (myContentComponent == null) {
        DbDataSourceImpl dataSource = (DbDataSourceImpl)myDataSource;
        // The info tool receives its own toolbar group from getToolbarActions, fixed when the
        // panel is first built.
        DataSourceInfoTool infoTool = new DataSourceInfoTool(dataSource, getToolbarActions());
        myContentComponent = new ServiceViewComponentWrapper(infoTool.getComponent());
      }
      return myContentComponent;
    }

    @Override
    public @NotNull DefaultActionGroup getToolbarActions() {
      DefaultActionGroup group = new DefaultActionGroup();
      ActionManager manager = ActionManager.getInstance();
      group.add(manager.getAction("Jdbc.OpenConsole.Any"));
      group.add(manager.getAction("DatabaseView.PropertiesAction"));
      group.add(manager.getAction("DatabaseView.DeactivateAction"));
      return group;
    }

    @Override
    public @Nullable ActionGroup getPopupActions() {
      // Appending to this group leaves the toolbar untouched only because getToolbarActions
      // returns a new group each time.
      DefaultActionGroup actions = getToolbarActions();
      actions.addSeparator();
      actions.add(ActionManager.getInstance().getAction("Session.CloseAll"));
      return actions;
    }

    @Override
    public @NotNull ItemPresentation getPresentation() {
      PresentationData data = new PresentationData();
      // The icon is read under a read action; the name is read directly.
      data.setIcon(ReadAction.compute(() -> myDataSource.getIcon()));
      data.setPresentableText(myDataSource.getName());
      return data;
    }

    @Override
    public void uiDataSnapshot(@NotNull DataSink sink) {
      sink.set(PlatformCoreDataKeys.PSI_ELEMENT_ARRAY, new PsiElement[]{myDataSource});
    }
  }

  /**
   * Node for a client file, either as a child of its session node or, with the flag on, standing
   * in for a single-client session. hasSessionParentNode records which of the two, and it affects
   * the name and icon. Navigating opens the client's file.
   */
  private static class ClientViewDescriptor extends BaseViewDescriptor implements Navigatable {
    private final DatabaseSessionClientWithFile myClient;
    /**
     * The session given at creation, used for the title comparison and the color; getSession and
     * getIcon read the client's current session instead.
     */
    private final DatabaseSession mySession;
    private final boolean hasSessionParentNode;

    ClientViewDescriptor(@NotNull DatabaseSessionClientWithFile client, @NotNull DatabaseSession session, boolean hasSessionParentNode) {
      myClient = client;
      mySession = session;
      this.hasSessionParentNode = hasSessionParentNode;
    }

    @Override
    protected @Nullable Icon getIcon() {
      DatabaseSession session = myClient.getSession();
      DatabaseSession.State state = session.getState();
      DatabaseSession.State.Work work = state.getWorkFor(myClient);
      Icon progressIcon = work == null ? null : SessionsUtil.getProgressIcon(work, session, false, false);
      try (AccessToken ignore = SlowOperations.knownIssue("DBE-23679")) {
        Icon iconWithoutConnectivity = ObjectUtils.chooseNotNull(progressIcon, ReadAction.compute(() -> myClient.getIcon()));
        return SessionsUiUtil.getIconForConsole(session, iconWithoutConnectivity, hasSessionParentNode);
      }
    }

    @Override
    protected boolean isValid() {
      return myClient.isValid();
    }

    @Override
    protected @Nullable LogView<?> getViewIfAny() {
      return DatabaseSessionViewService.getInstance().getClientViewIfAny(myClient);
    }

    @Override
    protected @NotNull String getName() {
      String s = shouldShowSessionName()
                 ? DatabaseBundle.message("sessions.services.client.name", myClient.getTitle(), mySession.getTitle())
                 : myClient.getTitle();
      return s;
    }

    private boolean shouldShowSessionName() {
      String fileName = myClient.getVirtualFile().getNameWithoutExtension();
      return !hasSessionParentNode && !fileName.equals(mySession.getTitle());
    }

    @Override
    protected @Nullable String getDescriptionText() {
      DatabaseSession session = myClient.getSession();
      DatabaseSession.State state = session.getState();
      DatabaseSession.State.Work work = state.getWorkFor(myClient);
      return work == null ? null : SessionsUtil.getTimeSpent(work, session);
    }

    @Override
    public @NotNull ItemPresentation getContentPresentation() {
      PresentationData result = new PresentationData();
      result.setPresentableText(SessionsUtil.getQualifiedClientTitle(myClient));
      result.setIcon(getIcon());
      return result;
    }

    @Override
    public void navigate(boolean requestFocus) {
      VirtualFile virtualFile = getVirtualFile();
      DatabaseSession session = getSession();
      Project project = session.getProject();
      FileEditorManager manager = FileEditorManager.getInstance(project);
      TransactionGuard.submitTransaction(session, () -> manager.openFile(virtualFile, requestFocus, true));
    }

    @Override
    public boolean canNavigateToSource() {
      return getVirtualFile().isValid();
    }

    @Override
    public boolean canNavigate() {
      return canNavigateToSource();
    }

    @Override
    public @Nullable Navigatable getNavigatable() {
      return this;
    }

    @Override
    @NotNull DatabaseSession getSession() {
      return myClient.getSession();
    }

    @Override
    public @Nullable Runnable getRemover() {
      Project project = myClient.getSession().getProject();
      return DatabaseServiceViewDeleteElementProvider.RemoveHelper.CLIENT.canRemove(project, myClient) ? () -> {
        if (DatabaseServiceViewDeleteElementProvider.RemoveHelper.CLIENT.canRemove(project, myClient)) {
          DatabaseServiceViewDeleteElementProvider.RemoveHelper.CLIENT.remove(project, myClient);
        }
      } : null;
    }

    /**
     * Works on a copy of the cached toolbar group, so the toolbar is left as it is; the existence
     * check keeps an action the toolbar already shows from appearing twice.
     */
    @Override
    public @Nullable ActionGroup getPopupActions() {
      DefaultActionGroup actions = new DefaultActionGroup(getToolbarActions().getChildActionsOrStubs());
      actions.addSeparator();
      addActionIfNotPresent("Console.Jdbc.ChooseSession", actions);
      addActionIfNotPresent("Console.Jdbc.ChooseDataSource", actions);
      return actions;
    }

    /**
     * Skips an id with no registered action, and an action already in the group.
     */
    private static void addActionIfNotPresent(String id, DefaultActionGroup actions) {
      ActionManager actionManager = ActionManager.getInstance();
      AnAction action = actionManager.getAction(id);
      if (action != null && !actions.containsAction(action)) {
        actions.add(action);
      }
    }

    @Override
    protected @NotNull LogView<?> getView() {
      return ((LogViewHolder<?>)myClient).getView();
    }

    public @NotNull VirtualFile getVirtualFile() {
      return myClient.getVirtualFile();
    }

    @Override
    public @Nullable Color getColor() {
      Project project = myClient.getSession().getProject();
      DataSourceNode dsn = mySession.getConnectionPoint().getDataSource().node;
      ColorBunch bunch = DatabaseColorManager.getEffectiveColorBunch(project, dsn);
      return bunch != null ? bunch.getBackgroundColor() : null;
    }

    @Override
    public void uiDataSnapshot(@NotNull DataSink sink) {
      sink.set(SessionClientHolder.CLIENT_KEY, myClient);
      sink.set(CommonDataKeys.VIRTUAL_FILE, getVirtualFile());
    }
  }

  /**
   * Turns the session manager's open and close callbacks into added and removed events, posted on
   * the UI thread.
   */
  private static class SessionsListener implements DatabaseSessionManagerListener {
    @Override
    public void sessionOpened(@NotNull DatabaseSession session) {
      DatabaseServiceViewContributor.sessionOpened(session);
    }

    @Override
    public void sessionClosed(@NotNull DatabaseSession session) {
      // The removed event names the session object itself as the service, while the added event
      // carries a SessionContributor wrapper.
      DbUIUtil.invokeLaterIfNeeded(() -> {
        ServiceEventListener.ServiceEvent event =
          ServiceEventListener.ServiceEvent.createEvent(ServiceEventListener.EventType.SERVICE_REMOVED,
                                                        session,
                                                        DatabaseServiceViewContributor.class);
        listener(session).handle(event);
      });
    }
  }

  /**
   * Turns every session-level change into SERVICE_CHANGED on the session. Client attach, detach
   * and reattach post the add, remove and change events that keep the single-client folding
   * consistent with getServices.
   */
  private static class SessionStateListener implements DatabaseSessionStateListener {
    @Override
    public void renamed(@NotNull DatabaseSession session) {
      changed(session);
    }

    @Override
    public void connected(@NotNull DatabaseSession session) {
      changed(session);
    }

    @Override
    public void disconnected(@NotNull DatabaseSession session) {
      changed(session);
    }

    @Override
    public void stateChanged(@NotNull ChangeEvent event) {
      // PUBLISHED state changes post nothing, so they cause no redraw.
      if (event.getType() == ChangeEvent.EventType.PUBLISHED) return;
      changed(event.getSession());
    }

    /**
     * Static and shared with the progress listener that listenSessions registers.
     */
    private static void changed(@NotNull DatabaseSession session) {
      DbUIUtil.invokeLaterIfNeeded(() -> {
        ServiceEventListener.ServiceEvent event =
          ServiceEventListener.ServiceEvent.createEvent(ServiceEventListener.EventType.SERVICE_CHANGED,
                                                        session,
                                                        DatabaseServiceViewContributor.class);
        listener(session).handle(event);
      });
    }

    @Override
    public void clientAttached(@NotNull VisibleDatabaseSessionClient client) {
      if (!(client instanceof DatabaseSessionClientWithFile)) return;
      DbUIUtil.invokeLaterIfNeeded(() -> {
        DatabaseSession session = client.getSession();
        ServiceEventListener l = listener(session);
        if (l == InactiveListener.INSTANCE) return;
        if (Registry.is("database.services.hide.session.node")) {
          DatabaseSessionClientWithFile[] clients = session.getClientsWithFile();
          int count = clients.length;
          if (count == 1) {
            l.handle(ServiceEventListener.ServiceEvent.createEvent(ServiceEventListener.EventType.SERVICE_CHANGED, session, DatabaseServiceViewContributor.class));
          }
          else if (count == 2) {
            l.handle(ServiceEventListener.ServiceEvent.createEvent(ServiceEventListener.EventType.SERVICE_CHANGED, session, DatabaseServiceViewContributor.class));
            // Both clients are added, because with one client getServices listed no child, so the
            // earlier client has no child node yet.
            for (DatabaseSessionClientWithFile c : clients) {
              //noinspection unchecked
              l.handle(ServiceEventListener.ServiceEvent.createServiceAddedEvent(c, DatabaseServiceViewContributor.class, session));
            }
          }
          else {
            l.handle(ServiceEventListener.ServiceEvent.createServiceAddedEvent(client, DatabaseServiceViewContributor.class, session));
          }
        }
        else {
          l.handle(ServiceEventListener.ServiceEvent.createServiceAddedEvent(client, DatabaseServiceViewContributor.class, session));
        }

        // With showOutputInTab set, the node is opened as a separate tab before it is selected;
        // the selection asks for focus without activation, both subject to the settings.
        if (DatabaseSettings.getSettings().showOutputInTab) {
          extractNode(session.getProject(), client);
        }
        selectNode(session.getProject(), client, false, true, null);
      });
    }

    @Override
    public void clientDetached(@NotNull VisibleDatabaseSessionClient client) {
      if (!(client instanceof DatabaseSessionClientWithFile)) return;
      DbUIUtil.invokeLaterIfNeeded(() -> {
        ServiceEventListener listener = listener(client.getSession());
        listener.handle(ServiceEventListener.ServiceEvent.createEvent(ServiceEventListener.EventType.SERVICE_REMOVED,
                                                                      client,
                                                                      DatabaseServiceViewContributor.class));

        if (Registry.is("database.services.hide.session.node")) {
          DatabaseSessionClientWithFile[] clients = client.getSession().getClientsWithFile();
          if (clients.length == 1) {
            listener.handle(ServiceEventListener.ServiceEvent.createEvent(ServiceEventListener.EventType.SERVICE_CHANGED, client.getSession(), DatabaseServiceViewContributor.class));
            //noinspection unchecked
            listener.handle(ServiceEventListener.ServiceEvent.createEvent(ServiceEventListener.EventType.SERVICE_REMOVED,
                                                                          clients[0],
                                                                          DatabaseServiceViewContributor.class));
          }
          else if (clients.length == 0) {
            listener.handle(ServiceEventListener.ServiceEvent.createEvent(ServiceEventListener.EventType.SERVICE_CHANGED, client.getSession(), DatabaseServiceViewContributor.class));
          }
        }
      });
    }

    @Override
    public void clientReattached(@NotNull VisibleDatabaseSessionClient client, @NotNull DatabaseSession from, @NotNull DatabaseSession to) {
      if (!(client instanceof DatabaseSessionClientWithFile fileClient)) return;
      if (Registry.is("database.services.hide.session.node")) {
        DbUIUtil.invokeLaterIfNeeded(() -> {
          ServiceEventListener listener = listener(from);
          listener.handle(ServiceEventListener.ServiceEvent.createEvent(ServiceEventListener.EventType.SERVICE_CHANGED, from, DatabaseServiceViewContributor.class));
          listener.handle(ServiceEventListener.ServiceEvent.createEvent(ServiceEventListener.EventType.SERVICE_CHANGED, to, DatabaseServiceViewContributor.class));
          selectNode(to.getProject(), fileClient, false, true, null);
        });
      }
    }
  }

  /**
   * Popup group drawn as a "Tx" text icon that wraps the registered Console.Transaction.TxSettings
   * action and hands update, update thread and perform to it.
   */
  private static class TransactionControlAction extends DefaultActionGroup {
    /**
     * Created on first use and shared by every session and client toolbar group.
     */
    private static AnAction ourInstance;
    private final AnAction myDelegate;
    private final TextIcon myIcon;

    /**
     * The text icon uses the label color, a transparent background and the toolbar font; the
     * description is copied from the delegate's template.
     */
    TransactionControlAction() {
      setPopup(true);
      myDelegate = ActionManager.getInstance().getAction("Console.Transaction.TxSettings");
      myIcon = new TextIcon("Tx", UIUtil.getLabelForeground(), Gray.TRANSPARENT, 0);
      myIcon.setFont(UIUtil.getToolbarFont());
      Presentation presentation = getTemplatePresentation();
      presentation.setIcon(myIcon);
      presentation.setDescription(myDelegate.getTemplatePresentation().getDescription());
    }

    @Override
    public @NotNull ActionUpdateThread getActionUpdateThread() {
      return myDelegate.getActionUpdateThread();
    }

    @Override
    public void update(@NotNull AnActionEvent e) {
      myDelegate.update(e);
      Presentation presentation = e.getPresentation();
      // When the delegate is enabled the group performs on click rather than only opening its
      // popup. In a context menu the icon is dropped, so only text shows.
      presentation.setPerformGroup(presentation.isEnabled());
      presentation.setIcon(e.isFromContextMenu() ? null : myIcon);
    }

    @Override
    public void actionPerformed(@NotNull AnActionEvent e) {
      myDelegate.actionPerformed(e);
    }

    private static @NotNull AnAction getInstance() {
      if (ourInstance == null) {
        ourInstance = new TransactionControlAction();
      }
      return ourInstance;
    }
  }

  /**
   * No-op listener for disposed projects; clientAttached compares against INSTANCE by identity.
   */
  private static class InactiveListener implements ServiceEventListener {
    static final ServiceEventListener INSTANCE = new InactiveListener();

    @Override
    public void handle(@NotNull ServiceEvent event) {
    }
  }
}
