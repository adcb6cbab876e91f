/*
 * Supplies the Database view's actions and action groups, plus the static helpers they share. The
 * helpers find the target folder from the current selection, build "create data source" actions
 * that put that folder on the new source and open the data source dialog, and keep
 * most-recently-used name lists in project properties. Each action class decides visibility and
 * enablement in update, mostly from the ranks of the selected tree nodes and the data context, and
 * then acts in actionPerformed by opening a popup or a dialog. DataSourceActionBase turns a
 * selection into a list of DataSourceNode values and passes it to subclasses such as MoveToGroup
 * and DeactivateAction. The kind filter popup edits the view's set of hidden kind codes and fires
 * a change so the tree re-filters.
 */
package com.intellij.database.actions;

import com.intellij.database.BasicModelRegistry;
import com.intellij.database.DatabaseBundle;
import com.intellij.database.Dbms;
import com.intellij.database.access.DatabaseCredentials;
import com.intellij.database.access.DatabaseCredentialsUi;
import com.intellij.database.console.JdbcDriverManager;
import com.intellij.database.console.session.SessionsUtil;
import com.intellij.database.dataSource.AbstractDataSource;
import com.intellij.database.dataSource.DataSourceSyncManager;
import com.intellij.database.dataSource.DataSourceUiUtil;
import com.intellij.database.dataSource.DatabaseAuthProvider;
import com.intellij.database.dataSource.DatabaseDriver;
import com.intellij.database.dataSource.DatabaseDriverManager;
import com.intellij.database.dataSource.LocalDataSource;
import com.intellij.database.explorer.forest.DvForestService;
import com.intellij.database.explorer.forest.DvNiceFolder;
import com.intellij.database.explorer.structure.DvMutableViewOptions;
import com.intellij.database.explorer.structure.DvTreeFilesLayer;
import com.intellij.database.explorer.structure.DvTreeNodeRank;
import com.intellij.database.explorer.structure.DvTreeNodeRankFun;
import com.intellij.database.explorer.structure.DvViewOptionsChange;
import com.intellij.database.model.DasDataSource;
import com.intellij.database.model.ObjectKind;
import com.intellij.database.model.RawDataSource;
import com.intellij.database.model.basic.BasicModel;
import com.intellij.database.model.basic.BasicNode;
import com.intellij.database.psi.DataSourceManager;
import com.intellij.database.psi.DbDataSource;
import com.intellij.database.psi.DbElement;
import com.intellij.database.psi.DbPresentationCore;
import com.intellij.database.psi.DbPsiFacade;
import com.intellij.database.psi.DbPsiFacadeImpl;
import com.intellij.database.statistic.DatabaseExplorerOptionsCollectors;
import com.intellij.database.util.DbImplUtilCore;
import com.intellij.database.util.DbUIUtil;
import com.intellij.database.util.DbUtil;
import com.intellij.database.util.DbeTierUtil;
import com.intellij.database.util.common.CollectionFun;
import com.intellij.database.view.DataSourceNode;
import com.intellij.database.view.DatabaseContextFun;
import com.intellij.database.view.DatabaseView;
import com.intellij.database.view.DatabaseViewPanel;
import com.intellij.database.view.ui.DataSourceManagerDialog;
import com.intellij.execution.runners.ExecutionUtil;
import com.intellij.icons.AllIcons;
import com.intellij.ide.DeleteProvider;
import com.intellij.ide.TitledHandler;
import com.intellij.ide.actions.DeleteAction;
import com.intellij.ide.actions.NewFileActionWithCategory;
import com.intellij.ide.actions.NonTrivialActionGroup;
import com.intellij.ide.ui.newItemPopup.NewItemPopupUtil;
import com.intellij.ide.ui.newItemPopup.NewItemSimplePopupPanel;
import com.intellij.ide.util.ElementsChooser;
import com.intellij.ide.util.PropertiesComponent;
import com.intellij.openapi.actionSystem.ActionGroup;
import com.intellij.openapi.actionSystem.ActionManager;
import com.intellij.openapi.actionSystem.ActionPlaces;
import com.intellij.openapi.actionSystem.ActionToolbar;
import com.intellij.openapi.actionSystem.ActionUpdateThread;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.actionSystem.DefaultActionGroup;
import com.intellij.openapi.actionSystem.PlatformCoreDataKeys;
import com.intellij.openapi.actionSystem.Presentation;
import com.intellij.openapi.actionSystem.Separator;
import com.intellij.openapi.actionSystem.ex.ActionUtil;
import com.intellij.openapi.actionSystem.impl.ActionToolbarImpl;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.application.ModalityState;
import com.intellij.openapi.project.DumbAware;
import com.intellij.openapi.project.DumbAwareAction;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.popup.JBPopup;
import com.intellij.openapi.ui.popup.JBPopupFactory;
import com.intellij.openapi.ui.popup.ListPopup;
import com.intellij.openapi.ui.popup.ListSeparator;
import com.intellij.openapi.ui.popup.PopupStep;
import com.intellij.openapi.ui.popup.util.BaseListPopupStep;
import com.intellij.openapi.util.Disposer;
import com.intellij.openapi.util.NlsSafe;
import com.intellij.openapi.util.registry.Registry;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.sql.database.SqlDataSource;
import com.intellij.ui.GotItTooltip;
import com.intellij.ui.ToolbarActionTracker;
import com.intellij.util.Consumer;
import com.intellij.util.IconUtil;
import com.intellij.util.ObjectUtils;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.util.containers.JBIterable;
import com.intellij.util.ui.EmptyIcon;
import com.intellij.util.ui.UIUtil;

import icons.DatabaseIcons;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import javax.swing.BoxLayout;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

import org.jetbrains.annotations.ApiStatus;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.annotations.PropertyKey;

/**
 * Static helpers and nested action classes only; the private constructor keeps the class from
 * being instantiated.
 */
public final class DatabaseViewActions {
  private DatabaseViewActions() {
  }

  /**
   * Callback shape for creating a local data source; it receives the facade, the manager that owns
   * local sources, and the new source.
   */
  public interface DataSourceFactory {
    void create(@NotNull DbPsiFacade facade,
                @NotNull DataSourceManager<LocalDataSource> dataSourceManager,
                @NotNull LocalDataSource dataSource);
  }

  /**
   * Returns the folder path a new data source should go into, or null for the top level. Order of
   * precedence: the first selected folder node, then the group of the first selected data source
   * node, then the group of the data source that owns the first selected node with a model. For
   * example, selecting only a table inside a source grouped under "prod/eu" resolves through the
   * model lookup to "prod/eu".
   */
  public static @Nullable String getFolderPath(@NotNull AnActionEvent e) {
    DataContext context = e.getDataContext();
    // Creation started from any toolbar place ignores the selection and always targets the top
    // level.
    if (e.getPlace().endsWith("Toolbar")) return null;
    JBIterable<@NotNull BasicNode> selectedNodes = DatabaseContextFun.getSelectedNodes(context);
    if (selectedNodes.isEmpty()) {
      return null;
    }

    // A folder anywhere in the selection wins, even when data source nodes come before it.
    DvNiceFolder folder = selectedNodes.filter(DvNiceFolder.class).first();
    if (folder != null) return folder.getPath();

    DataSourceNode dsn = selectedNodes.filter(DataSourceNode.class).first();
    if (dsn != null) return dsn.getGroupName();

    // filterMap drops nodes whose model is null, so first() yields the model of the first node
    // that has one, or null if none do.
    BasicModel model = selectedNodes.filterMap(node -> node.getModel()).first();
    if (model != null) {
      // The registry maps the model back to its data source node; if no node is found, the result
      // is null (top level).
      dsn = BasicModelRegistry.instance().getDataSourceNode(model);
      if (dsn != null) return dsn.getGroupName();
    }

    return null;
  }

  /**
   * Wraps the manager's own create action. The callback stamps folderPath as the new source's
   * group (null means top level) and then opens the data source dialog through
   * onDataSourceCreated, which passes the wrapped source to consumer once that dialog's callback
   * runs. A null action from the manager is returned as is, because null fails the instanceof
   * check.
   */
  public static @Nullable AnAction getCreateDataSourceAction(@NotNull DataSourceManager<?> manager,
                                                             @NotNull Project project,
                                                             @Nullable String folderPath,
                                                             boolean standalone,
                                                             @Nullable Consumer<DbDataSource> consumer) {
    AnAction action = manager.getCreateDataSourceAction(dataSource -> {
      // Both casts assume the manager hands back an AbstractDataSource; any other type throws
      // ClassCastException here.
      RawDataSource rawDataSource = (RawDataSource)dataSource;
      ((AbstractDataSource)rawDataSource).setGroupName(folderPath);
      onDataSourceCreated(DbPsiFacade.getInstance(project), manager, rawDataSource, consumer);
    });
    // In standalone mode, a group-shaped create action is flattened so its items appear inline
    // instead of as a submenu, and a separator follows it to set it apart from the next entries.
    if (standalone && action instanceof ActionGroup) {
      ((ActionGroup)action).setPopup(false);
      return new DefaultActionGroup(action, Separator.getInstance());
    }
    return action;
  }

  /**
   * Overload without a consumer; its shape matches the method references passed by the
   * AddDataSourceFrom* constructors below.
   */
  private static void onDataSourceCreated(@NotNull DbPsiFacade facade, @NotNull DataSourceManager<?> manager, @NotNull RawDataSource dataSource) {
    onDataSourceCreated(facade, manager, dataSource, null);
  }

  /**
   * Wraps the raw source in a DbDataSource and opens the data source dialog for it. The cast
   * requires the facade to be a DbPsiFacadeImpl. When consumer is non-null, the dialog gets a
   * callback that hands it the same wrapper; otherwise it gets null.
   */
  private static void onDataSourceCreated(@NotNull DbPsiFacade facade,
                                          @NotNull DataSourceManager<?> manager,
                                          @NotNull RawDataSource dataSource,
                                          @Nullable Consumer<DbDataSource> consumer) {
    DbDataSource newElement = ((DbPsiFacadeImpl)facade).createDataSourceWrapperElement(dataSource, manager);
    DataSourceManagerDialog.showDialog(facade, newElement, null, null, consumer != null ? () -> consumer.consume(newElement) : null);
  }

  /**
   * Convenience overload that records a single name.
   */
  public static void addToLRUNames(@NotNull Project project, int lruItems, @NotNull String key, @NotNull String name) {
    addToLRUNames(project, lruItems, key, Collections.singletonList(name));
  }

  /**
   * Moves the given names to the front of the per-project list stored under key and trims the list
   * to lruItems entries. Example: stored [a, b, c], names [c, d], lruItems 3: removeAll gives [a,
   * b], the insert gives [c, d, a, b], and trimming stores [c, d, a]. A negative lruItems clamps
   * to 0 and stores an empty list. Duplicates inside names are kept as given.
   */
  public static void addToLRUNames(@NotNull Project project, int lruItems, @NotNull String key, @NotNull List<String> names) {
    PropertiesComponent props = PropertiesComponent.getInstance(project);
    // Copying into an ArrayList lets removeAll and the front insert run whatever list type getList
    // returns; a missing key becomes an empty list.
    List<String> list = new ArrayList<>(ObjectUtils.notNull(props.getList(key), Collections.emptyList()));
    list.removeAll(names);
    list.addAll(0, names);
    // most recent names are at the front, keep those
    List<String> lru = list.subList(0, Math.min(Math.max(0, lruItems), list.size()));
    props.setList(key, lru);
  }

  /**
   * Reads the list written by addToLRUNames; an unknown key yields an empty list.
   */
  public static @NotNull List<String> getLRUNames(@NotNull Project project, @NotNull String key) {
    return Objects.requireNonNullElse(PropertiesComponent.getInstance(project).getList(key), Collections.emptyList());
  }


  /**
   * Builds the popup content for the kind filter: a checklist of object kinds plus All, None and
   * Invert buttons. A marked item means the kind is shown and an unmarked one means hidden. Each
   * toggle edits the view's hidden-kind codes directly and fires a change.
   */
  private static @NotNull JComponent createKindChooser(@NotNull DatabaseView databaseView) {
    DvMutableViewOptions options = databaseView.getMutableViewOptions();
    List<DbDataSource> dataSources = DbPsiFacade.getInstance(databaseView.getProject()).getDataSources();
    List<ObjectKind> kinds = new ArrayList<>();
    // With no data sources there is no meta model to ask, so every database kind is offered.
    if (dataSources.isEmpty()) {
      kinds.addAll(ObjectKind.getDatabaseKinds());
    }
    else {
      // The first unique() avoids flattening the same meta model twice when several sources share
      // it; the second removes kinds that different meta models have in common.
      JBIterable.from(dataSources)
        .transform(dataSource -> DbImplUtilCore.getMetaModel(dataSource))
        .unique()
        .flatten(metaModel -> metaModel.getKinds())
        .unique()
        .addAllTo(kinds);
    }
    // These structural kinds are never offered, so this chooser can never hide them.
    kinds.removeAll(Arrays.asList(ObjectKind.NONE, ObjectKind.UNKNOWN_OBJECT, ObjectKind.ROOT, ObjectKind.DATABASE, ObjectKind.SCHEMA));
    // Sorted by enum constant name, not by the displayed label, so the on-screen order can differ
    // from the alphabetical order of the labels.
    kinds.sort(Comparator.comparing(ObjectKind::name));

    ElementsChooser<ObjectKind> chooser = new ElementsChooser<>(kinds, true) {
      @Override
      protected String getItemText(@NotNull ObjectKind value) {
        // Dbms.UNKNOWN gives a generic label, not one tied to any particular data source's
        // dialect.
        return StringUtil.capitalizeWords(DbPresentationCore.getPresentableName(value, Dbms.UNKNOWN), true);
      }

      @Override
      protected Icon getItemIcon(@NotNull ObjectKind value) {
        // Kinds without an icon get an empty 16-pixel icon so the text stays aligned.
        return ObjectUtils.notNull(DbPresentationCore.getIcon(value), EmptyIcon.ICON_16);
      }

    };
    // Initial marks come from the hidden set, which stores kind codes rather than the enum values.
    for (ObjectKind kind : kinds) {
      chooser.setElementMarked(kind, !options.getHiddenKinds().contains(kind.code()));
    }
    // The mark listener keeps the hidden set in step with the checklist: marking removes the code
    // and unmarking adds it. fireChanged then makes view listeners re-filter the tree, and the
    // statistic records only the number of hidden kinds.
    chooser.addElementsMarkListener((item, marked) -> {
      ObjectKind element = item;
      if (marked) {
        options.getHiddenKinds().remove(element.code());
      }
      else {
        options.getHiddenKinds().add(element.code());
      }
      options.fireChanged(new DvViewOptionsChange(false, true, true, false, null));
      DatabaseExplorerOptionsCollectors.logHiddenKindsChanged(options.getHiddenKinds().size());
    });
    // The chooser is non-focusable, to match FilterAction, which builds its popup without focus.
    chooser.setFocusable(false);
    JPanel panel = new JPanel();
    panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
    panel.add(chooser);

    // The buttons below change the chooser's marks in bulk: mark all, clear all, or invert.
    JPanel buttons = new JPanel();
    JButton all = new JButton(DatabaseBundle.message("kinds.filter.all"));
    all.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
        chooser.setAllElementsMarked(true);
      }
    });
    buttons.add(all);
    JButton none = new JButton(DatabaseBundle.message("kinds.filter.none"));
    none.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
        chooser.setAllElementsMarked(false);
      }
    });
    buttons.add(none);
    JButton invert = new JButton(DatabaseBundle.message("kinds.filter.invert"));
    invert.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
        chooser.invertSelection();
      }
    });
    buttons.add(invert);
    panel.add(buttons);
    return panel;
  }

  /**
   * Returns false only for a context menu outside the Database view whose place name lacks
   * "database" (case-insensitive). The Database view, the main menu, action search and any
   * non-context-menu invocation all return true.
   */
  public static boolean isDataSourceActionsEnabled(AnActionEvent e) {
    return e.getData(DatabaseView.DATABASE_VIEW_KEY) != null
        || ActionPlaces.isMainMenuOrActionSearch(e.getPlace())
        || !e.isFromContextMenu()
        || StringUtil.containsIgnoreCase(e.getPlace(), "database");
  }

  /**
   * Opens the data source dialog on a new default driver, built with the current driver list
   * available to it.
   */
  static class AddDriver extends DumbAwareAction {

    @Override
    public @NotNull ActionUpdateThread getActionUpdateThread() {
      return ActionUpdateThread.BGT;
    }

    @Override
    public void update(@NotNull AnActionEvent e) {
      // Shown only with a project and in places where data source actions are enabled.
      e.getPresentation().setEnabledAndVisible(e.getProject() != null && isDataSourceActionsEnabled(e));
    }

    @Override
    public void actionPerformed(@NotNull AnActionEvent e) {
      Project project = e.getProject();
      if (project == null) return;

      Collection<? extends DatabaseDriver> existing = DatabaseDriverManager.getInstance().getDrivers();
      DatabaseDriver driver = DataSourceUiUtil.createDefaultDatabaseDriver(existing);
      DataSourceManagerDialog.showDialog(DbPsiFacade.getInstance(project), driver, null);
    }
  }

  /**
   * The "add" group. Its icon depends on whether it is drawn in a toolbar, and each update may
   * attach a one-time promotional tooltip.
   */
  public static class AddActionGroupPopup extends DefaultActionGroup implements DumbAware {
    @Override
    public @NotNull ActionUpdateThread getActionUpdateThread() {
      return ActionUpdateThread.BGT;
    }

    @Override
    public void update(@NotNull AnActionEvent e) {
      e.getPresentation().setIcon(e.isFromActionToolbar() ? IconUtil.getAddIcon() : AllIcons.General.Add);
      installCloudExplorerPromo(e);
    }

    /**
     * Attaches the cloud explorer "got it" tooltip to the presentation, subject to three
     * conditions: the registry flag is on, no got-it tooltip is already assigned, and a Database
     * view is present. The tooltip is set to show once and is disposed together with the view.
     */
    private static void installCloudExplorerPromo(AnActionEvent e) {
      if (!Registry.is("database.datasource.cloud.provider")) {
        return;
      }
      Presentation presentation = e.getPresentation();
      // update runs repeatedly, so this client-property check stops a new tooltip from being built
      // and assigned on every pass.
      if (presentation.getClientProperty(ToolbarActionTracker.Companion.getPRESENTATION_GOT_IT_KEY()) != null) {
        return;
      }

      DatabaseView view = e.getData(DatabaseView.DATABASE_VIEW_KEY);
      if (view == null) return;

      @PropertyKey(resourceBundle = "messages.DatabaseBundle") String promoId = "database.cloud.explorer.promo";
      GotItTooltip tooltip = new GotItTooltip(promoId, DatabaseBundle.message(promoId), null)
        .withHeader(DatabaseBundle.message("database.cloud.explorer.header.promo"))
        .withIcon(IconUtil.brighter(DatabaseIcons.CloudService, 4))
        .withShowCount(1);
      tooltip.assignTo(presentation, GotItTooltip.RIGHT_MIDDLE);

      Disposer.register(view, tooltip);
    }
  }

  /**
   * Holder group for the "new" menu; visible whenever there is a project. It reports the category
   * "Database" to callers of NewFileActionWithCategory.
   */
  public static class NewGroup extends DefaultActionGroup implements DumbAware, NewFileActionWithCategory {
    @Override
    public @NotNull ActionUpdateThread getActionUpdateThread() {
      return ActionUpdateThread.BGT;
    }

    @Override
    public void update(@NotNull AnActionEvent e) {
      e.getPresentation().setVisible(e.getProject() != null);
    }

    @Override
    public @NotNull String getCategory() {
      return "Database";
    }
  }

  /**
   * The "add data source" group behaves in two ways. In menus, getChildren expands it with
   * submenu-style actions. When performed as a group, actionPerformed shows a speed-search popup
   * built from standalone, flattened actions.
   */
  public static class AddDataSourcesGroup extends DefaultActionGroup implements DumbAware {
    public AddDataSourcesGroup() {
      // Marks the template presentation always visible so the group is not hidden when it has no
      // children.
      getTemplatePresentation().putClientProperty(ActionUtil.ALWAYS_VISIBLE_GROUP, true);
    }

    @Override
    public @NotNull ActionUpdateThread getActionUpdateThread() {
      return ActionUpdateThread.BGT;
    }

    @Override
    public void update(@NotNull AnActionEvent e) {
      e.getPresentation().setEnabledAndVisible(e.getProject() != null);
      // setPerformGroup(true) makes a click on the group run actionPerformed instead of only
      // expanding it.
      e.getPresentation().setPerformGroup(true);
    }

    @Override
    public void actionPerformed(@NotNull AnActionEvent e) {
      Project project = e.getProject();
      if (project == null) return;
      // Both paths use the folder resolved from the same event. The popup place is derived from
      // the event's place, so the child actions see a popup variant of where the click happened.
      JBPopup popup = JBPopupFactory.getInstance()
        .createActionGroupPopup(getTemplateText(),
                                new DefaultActionGroup(getActions(project, DatabaseViewActions.getFolderPath(e), true)),
                                e.getDataContext(),
                                JBPopupFactory.ActionSelectionAid.SPEEDSEARCH,
                                false,
                                null,
                                20,
                                null,
                                ActionPlaces.getPopupPlace(e.getPlace()));
      popup.showInBestPositionFor(e.getDataContext());
    }

    @Override
    public AnAction @NotNull [] getChildren(@Nullable AnActionEvent e) {
      Project project = e == null ? null : e.getProject();
      if (project == null) return super.getChildren(e);
      return getActions(project, DatabaseViewActions.getFolderPath(e), false).toArray(AnAction.EMPTY_ARRAY);
    }

    /**
     * Merges the managers' create actions with the registered children. HEAD actions go first;
     * TAIL actions go just before the first CreateDataSourceFromSettings child, or at the end if
     * there is none. Example: head [H], tail [T], children [A, B, Settings, C] gives [H, A, B, T,
     * Settings, C]; without Settings it gives [H, A, B, C, T]. Managers with any other position
     * contribute nothing, since the switch has no default.
     */
    protected @NotNull List<AnAction> getActions(@NotNull Project project, @Nullable String folderPath, boolean standalone) {
      ActionManager actionManager = ActionManager.getInstance();
      List<DataSourceManager<?>> managers = DataSourceManager.getManagers(project);
      List<AnAction> headActions = new ArrayList<>();
      List<AnAction> tailActions = new ArrayList<>();
      for (DataSourceManager<?> manager : managers) {
        switch (manager.getActionPreferedPosition()) {
          case HEAD:
            headActions.add(getCreateDataSourceAction(manager, project, folderPath, standalone, null));
            break;
          case TAIL:
            tailActions.add(getCreateDataSourceAction(manager, project, folderPath, standalone, null));
            break;
        }
      }
      List<AnAction> childActions = List.of(super.getChildren(actionManager));
      JBIterable<AnAction> result = JBIterable.from(headActions);
      int indexOfSeparator = -1;
      for (int i = 0; i < childActions.size(); i++) {
        AnAction action = childActions.get(i);
        // Only the first matching child sets the split point; any later instances stay in the
        // trailing part.
        if (action instanceof CreateDataSourceFromSettings) { // hard coded
          indexOfSeparator = i;
          break;
        }
      }
      if (indexOfSeparator > -1) {
        result = result.append(childActions.subList(0, indexOfSeparator))
          .append(tailActions)
          .append(childActions.subList(indexOfSeparator, childActions.size()));
      }
      else {
        result = result.append(childActions).append(tailActions);
      }
      return result.toList();
    }
  }

  /**
   * Moves the selected data sources into a folder picked from existing paths, into a new folder
   * typed by the user, or back to the top level.
   */
  public static final class MoveToGroup extends DataSourceActionBase {

    @Override
    public void update(final @NotNull AnActionEvent e) {

      boolean visible = false;
      boolean enabled = false;

      DataContext dc = e.getDataContext();
      // Visible only when the selection includes a data source row (TL_ROOT). If data source rows
      // are all that is selected, the action is enabled. If a folder is also selected, it stays
      // disabled. Otherwise it is enabled only when the number of data sources related to the
      // selection equals the number selected explicitly, so other selected nodes cannot pull in
      // data sources the user did not pick.
      Set<DvTreeNodeRank> ranks = DatabaseContextFun.getSelectedTreeNodeRanks(dc);
      if (ranks.contains(DvTreeNodeRank.TL_ROOT)) {
        visible = true;
        //all selected rows represents data sources
        if (ranks.size() == 1) {
          enabled = true;
        }
        //check for any folder in selection and disable operation in this case
        else if (!ranks.contains(DvTreeNodeRank.TL_FOLDER)) {
          //user selected all related by folder selection data sources
          int relatedDataSources = DatabaseContextFun.getSelectionRelatedDataSources(dc).size();
          int explicitlySelectedDataSources = DatabaseContextFun.getSelectedDataSources(dc).size();
          enabled = explicitlySelectedDataSources == relatedDataSources;
        }
      }

      Presentation p = e.getPresentation();
      p.setVisible(visible);
      p.setEnabled(enabled);
    }

    @Override
    protected boolean isEnabledFor(@NotNull Project project, @NotNull DbDataSource source) {
      return true;
    }

    @Override
    protected void performActionImpl(@NotNull Project project,
                                     @NotNull List<DataSourceNode> dataSourceNodes,
                                     @NotNull AnActionEvent e) {

      // The choice list is "new group", then "top level", then every existing folder path. The
      // consumer maps each choice: top level assigns a null group, "new group" prompts for a name,
      // and anything else is used as the group path itself.
      final DvForestService forestService = project.getService(DvForestService.class);
      List<String> collectedPaths = forestService.listAllFolderPaths();
      String newGroup = new String(DatabaseBundle.message("new.group"));
      String topGroup = new String(DatabaseBundle.message("root.group"));
      Consumer<String> action = o -> {
        if (Objects.equals(o, topGroup)) {
          assignGroup(project, null, dataSourceNodes);
        }
        else if (Objects.equals(o, newGroup)) {
          // Pre-fills the prompt with the first non-empty group name among the selected sources;
          // askForGroupName then adds a trailing '/' to it.
          String initial =
            JBIterable.from(dataSourceNodes).filterMap(dsn -> StringUtil.nullize(dsn.dataSource.getGroupName())).first();
          askForGroupName(project, initial, groupName -> {
            // A null name from the prompt leaves the groups unchanged.
            if (groupName != null) {
              assignGroup(project, groupName, dataSourceNodes);
            }
          });
        }
        else {
          assignGroup(project, o, dataSourceNodes);
        }
      };
      // With no folders yet every data source is already at the top level, so the name prompt opens
      // directly.
      if (collectedPaths.isEmpty()) {
        action.consume(newGroup);
        return;
      }
      ArrayList<String> paths = new ArrayList<>(collectedPaths.size() + 2);
      paths.add(newGroup);
      paths.add(topGroup);
      paths.addAll(collectedPaths);
      BaseListPopupStep<String> step = new BaseListPopupStep<>(DatabaseBundle.message("move.to.group"), paths) {
        @Override
        public boolean isSpeedSearchEnabled() {
          return true;
        }

        @Override
        public @NotNull String getTextFor(@NlsSafe String o) {
          return o;
        }

        @Override
        public Icon getIconFor(String value) {
          return DatabaseIcons.ObjectGroup;
        }

        @Override
        public ListSeparator getSeparatorAbove(String value) {
          // Compares by value with indexOf, so the result depends only on the entry's position in
          // the list.
          List<String> values = getValues();
          int index = values.indexOf(value);
          // Puts a separator between the leading "new group" entry at index 0 and the top-level
          // and existing folder entries.
          return index == 1 ? new ListSeparator() : null;
        }

        @Override
        public PopupStep<?> onChosen(String o, boolean finalChoice) {
          // The chosen action runs on a later event-queue turn, after the list popup has finished
          // handling the choice, and is dropped if the project is disposed first.
          ApplicationManager.getApplication().invokeLater(() -> action.consume(o), ModalityState.current(), project.getDisposed());
          return FINAL_CHOICE;
        }
      };
      JBPopup popup = JBPopupFactory.getInstance().createListPopup(step, 20);
      DbUIUtil.showPopup(popup, null, e);
    }

    /**
     * Shows the name prompt centered in the current window. Null becomes empty, and a non-blank
     * initial value without a trailing '/' gets one, so typing adds a subfolder. For example,
     * "prod" becomes "prod/", while "prod/", "" and blank text stay as they are.
     */
    public static void askForGroupName(@NotNull Project project, @Nullable String initial, @NotNull Consumer<String> consumer) {
      initial = StringUtil.notNullize(initial);
      initial = StringUtil.isEmptyOrSpaces(initial) || StringUtil.endsWithChar(initial, '/') ? initial : initial + '/';
      createLightWeightPopup(initial, consumer).showCenteredInCurrentWindow(project);
    }

    /**
     * The consumer runs only on apply, with the raw field text, before the popup closes;
     * dismissing the popup never calls it. Selecting all the text makes typing replace the
     * pre-filled value.
     */
    private static JBPopup createLightWeightPopup(@NotNull String initial, @NotNull Consumer<String> consumer) {
      NewItemSimplePopupPanel contentPanel = new NewItemSimplePopupPanel();
      JTextField nameField = contentPanel.getTextField();
      nameField.setText(initial);
      nameField.selectAll();
      JBPopup popup = NewItemPopupUtil.createNewItemPopup(DatabaseBundle.message("group.name.title.2"), contentPanel, nameField);
      popup.setAdText(DatabaseBundle.message("group.name.message"), SwingConstants.LEFT);
      contentPanel.setApplyAction(event -> {
        consumer.consume(nameField.getText());
        popup.closeOk(event);
      });
      return popup;
    }

    /**
     * Sets groupName on each selected source through its owning manager; null means top level.
     * Nodes whose source is not an AbstractDataSource, or has no manager, are skipped. The view is
     * then refreshed and every passed node is reselected, skipped ones included.
     */
    public static void assignGroup(@NotNull Project project, @Nullable String groupName, @NotNull List<DataSourceNode> dataSourceNodes) {
      for (DataSourceNode dsn : dataSourceNodes) {
        AbstractDataSource ds = ObjectUtils.tryCast(dsn.dataSource, AbstractDataSource.class);
        if (ds == null) continue;
        DataSourceManager<AbstractDataSource> dataSourceManager = DataSourceManager.byDataSource(project, ds);
        if (dataSourceManager == null) continue;
        dataSourceManager.setGroupName(ds, groupName);
      }
      DatabaseView.refreshViewAndSelect(project, dataSourceNodes);
    }
  }

  /**
   * Duplicates the single selected data source under a unique name and opens the dialog for the
   * copy.
   */
  static final class CopyAction extends DumbAwareAction {
    @Override
    public @NotNull ActionUpdateThread getActionUpdateThread() {
      return ActionUpdateThread.BGT;
    }

    @Override
    public void update(@NotNull AnActionEvent e) {
      JBIterable<RawDataSource> selectedDSs = DatabaseContextFun.getSelectedDataSources(e.getDataContext());
      // In a context menu the action is shown only when data sources are selected; elsewhere it is
      // always shown. It is enabled only for exactly one selected source.
      boolean visible = selectedDSs.isNotEmpty() || !e.isFromContextMenu();
      boolean enabled = selectedDSs.size() == 1;

      e.getPresentation().setEnabled(enabled);
      e.getPresentation().setVisible(visible);
    }

    @Override
    public void actionPerformed(@NotNull AnActionEvent e) {
      JBIterable<RawDataSource> selectedDSs = DatabaseContextFun.getSelectedDataSources(e.getDataContext());
      // single() yields null unless exactly one source is selected, which matches the enablement
      // rule in update.
      RawDataSource ds = selectedDSs.single();
      if (ds == null) return;

      Project project = e.getProject();
      if (project == null) return;

      DatabaseView view = e.getData(DatabaseView.DATABASE_VIEW_KEY);
      if (view == null) return;

      // Copy data source config
      DbPsiFacade facade = DbPsiFacade.getInstance(project);
      // The new name is generated from the original's name so it does not clash with existing
      // sources.
      final String newName = DbUtil.generateUniqueDataSourceName(project, ds.getName());
      DataSourceManager<RawDataSource> dbManager = facade.getDataSourceManager(ds);
      if (dbManager == null) return;
      RawDataSource dsCopy = dbManager.copyDataSource(newName, ds);

      // The copy's credentials go into a separate UI credentials object handed to the dialog, not
      // into the global store. They are copied only when both the original and the copy are local
      // sources.
      DatabaseCredentials credentials = DatabaseCredentialsUi.newUIInstance();
      if (ds instanceof LocalDataSource && dsCopy instanceof LocalDataSource) {
        DatabaseAuthProvider.copyAllCredentials((LocalDataSource)ds, DatabaseCredentials.getInstance(), (LocalDataSource)dsCopy, credentials);
      }

      // Wraps the copy exactly as onDataSourceCreated does, so the dialog edits it like a newly
      // created source.
      DbDataSource newElement = ((DbPsiFacadeImpl)facade).createDataSourceWrapperElement(dsCopy, dbManager);
      DataSourceManagerDialog.showDialog(facade, newElement, credentials);
    }
  }

  /**
   * The four adapters below pass the consumer-less onDataSourceCreated, so a source created from a
   * URL or a path also opens the data source dialog.
   */
  static class AddDataSourceFromUrlAction extends AddDataSourceFromUrl {
    AddDataSourceFromUrlAction() {
      super(DatabaseViewActions::onDataSourceCreated);
    }
  }

  static class AddDataSourceFromPathAction extends AddDataSourceFromPath.FromDialog {
    AddDataSourceFromPathAction() {
      super(DatabaseViewActions::onDataSourceCreated);
    }
  }

  static class AddDataSourceHereAction extends AddDataSourceFromPath.Here {
    AddDataSourceHereAction() {
      super(DatabaseViewActions::onDataSourceCreated);
    }
  }

  static class AddDataSourceFromThatAction extends AddDataSourceFromPath.FromThat {
    AddDataSourceFromThatAction() {
      super(DatabaseViewActions::onDataSourceCreated);
    }
  }

  /**
   * Opens the kind filter popup. Its icon gains a live indicator whenever at least one kind is
   * hidden.
   */
  static class FilterAction extends DumbAwareAction {
    @Override
    public @NotNull ActionUpdateThread getActionUpdateThread() {
      return ActionUpdateThread.BGT;
    }

    @Override
    public void update(@NotNull AnActionEvent e) {
      DatabaseView databaseView = e.getData(DatabaseView.DATABASE_VIEW_KEY);
      // active only affects the icon; enablement and visibility depend only on the Database view
      // being present.
      boolean active = databaseView != null && !databaseView.getViewOptions().getHiddenKinds().isEmpty();
      e.getPresentation().setEnabledAndVisible(databaseView != null);
      Icon icon = getTemplatePresentation().getIcon();
      e.getPresentation().setIcon(active ? ExecutionUtil.getLiveIndicator(icon) : icon);
    }

    @Override
    public void actionPerformed(@NotNull AnActionEvent e) {
      DatabaseView databaseView = e.getData(DatabaseView.DATABASE_VIEW_KEY);
      if (databaseView == null) return;
      Project project = databaseView.getProject();
      JComponent chooser = createKindChooser(databaseView);
      // Size is remembered per project under a dimension-service key, with a 200x200 minimum; the
      // popup does not take focus.
      JBPopup popup = JBPopupFactory.getInstance().createComponentPopupBuilder(chooser, null).setFocusable(false).setRequestFocus(false)
        .setResizable(true).setMinSize(new Dimension(200, 200))
        .setDimensionServiceKey(project, "DatabaseViewActions_Filter", false)
        .createPopup();

      // Popup position is chosen in order: the eye button in the view's toolbar, then the mouse
      // position of the triggering event, and otherwise the center of the current window. Both the
      // eye button and mouse-position lookups need the view's panel.
      Point screenPoint = null;
      DatabaseViewPanel databaseViewPanel = databaseView.getPanelIfAny();
      if (databaseViewPanel != null) {
        ActionToolbar toolbar = databaseViewPanel.myToolbar;
        if (toolbar instanceof ActionToolbarImpl) {
          DatabaseViewEyeGroup.EyeButton theButton =
            UIUtil.uiTraverser(((ActionToolbarImpl)toolbar).getComponent()).traverse().filter(DatabaseViewEyeGroup.EyeButton.class).first();
          if (theButton != null) {
            screenPoint = theButton.getGroupPopupLocation();
          }
        }
        if (screenPoint == null) {
          InputEvent inputEvent = e.getInputEvent();
          if (inputEvent instanceof MouseEvent) {
            screenPoint = ((MouseEvent)inputEvent).getLocationOnScreen();
          }
        }
      }
      if (screenPoint != null) {
        popup.showInScreenCoordinates(databaseViewPanel, screenPoint);
      }
      else {
        popup.showCenteredInCurrentWindow(project);
      }
    }
  }

  /**
   * Tools group that opens as its own popup when performed. Its checks run only if the base update
   * left it visible.
   */
  public static class ToolsPopupGroup extends NonTrivialActionGroup implements DumbAware {
    private static final Set<DvTreeNodeRank> APPLICABLE_TREE_NODE_RANKS =
      EnumSet.of(DvTreeNodeRank.TL_ROOT,
                 DvTreeNodeRank.TL_NAMESPACE,
                 DvTreeNodeRank.TL_FAMILY,
                 DvTreeNodeRank.TL_ELEMENT);

    @Override
    public void update(@NotNull AnActionEvent e) {
      super.update(e);

      if (e.getPresentation().isVisible()) {
        Set<DvTreeNodeRank> ranks = DatabaseContextFun.getSelectedTreeNodeRanks(e.getDataContext());
        // Applicable when the selection includes a data source, namespace, family or element node.
        boolean applicable = CollectionFun.intersects(ranks, APPLICABLE_TREE_NODE_RANKS);
        boolean enabled = applicable && e.getData(DatabaseView.DATABASE_VIEW_KEY) != null;
        // Visibility requires enablement and is limited to the Database view popup, the main menu
        // and action search. setPerformGroup(applicable) lets a click open the popup.
        boolean visible = enabled && ("DatabaseViewPopup".equals(e.getPlace()) || ActionPlaces.isMainMenuOrActionSearch(e.getPlace()));
        e.getPresentation().setEnabled(enabled);
        e.getPresentation().setVisible(visible);
        e.getPresentation().setPerformGroup(applicable);
      }
    }

    @Override
    public void actionPerformed(@NotNull AnActionEvent e) {
      // Shows this group in an alpha-numbered popup with place "DatabaseViewPopup"; the update
      // above keeps the group visible for that place.
      ListPopup popup = JBPopupFactory.getInstance()
        .createActionGroupPopup(DatabaseBundle.message("group.DatabaseView.Tools.text"),
                                this,
                                e.getDataContext(),
                                JBPopupFactory.ActionSelectionAid.ALPHA_NUMBERING,
                                false,
                                null,
                                20,
                                null,
                                "DatabaseViewPopup");

      popup.showInBestPositionFor(e.getDataContext());
    }
  }

  /**
   * Visible only when the selection includes a data source, namespace, family or element node.
   */
  public static class DiagramsPopupGroup extends NonTrivialActionGroup implements DumbAware {
    private static final Set<DvTreeNodeRank> APPLICABLE_TREE_NODE_RANKS =
      EnumSet.of(DvTreeNodeRank.TL_ROOT,
                 DvTreeNodeRank.TL_NAMESPACE,
                 DvTreeNodeRank.TL_FAMILY,
                 DvTreeNodeRank.TL_ELEMENT);

    @Override
    public void update(@NotNull AnActionEvent e) {
      super.update(e);

      if (e.getPresentation().isVisible()) {
        Set<DvTreeNodeRank> ranks = DatabaseContextFun.getSelectedTreeNodeRanks(e.getDataContext());
        boolean applicable = CollectionFun.intersects(ranks, APPLICABLE_TREE_NODE_RANKS);
        e.getPresentation().setVisible(applicable);
      }
    }
  }

  /**
   * Same kind of visibility gate as the groups above, but family nodes alone do not qualify.
   */
  public static class NavigationActionGroup extends NonTrivialActionGroup implements DumbAware {
    private static final Set<DvTreeNodeRank> APPLICABLE_TREE_NODE_RANKS =
      EnumSet.of(DvTreeNodeRank.TL_ROOT,
                 DvTreeNodeRank.TL_NAMESPACE,
                 DvTreeNodeRank.TL_ELEMENT);

    @Override
    public void update(@NotNull AnActionEvent e) {
      super.update(e);

      if (e.getPresentation().isVisible()) {
        boolean applicable = false;

        DataContext dc = e.getDataContext();
        Set<DvTreeNodeRank> ranks = DatabaseContextFun.getSelectedTreeNodeRanks(dc);
        // The loop is a plain intersection test: true once any selected rank is in the set.
        for (DvTreeNodeRank rank : ranks) {
          applicable = applicable || APPLICABLE_TREE_NODE_RANKS.contains(rank);
        }

        e.getPresentation().setVisible(applicable);
      }
    }
  }

  /**
   * Visible only for a single selected node ranked namespace, element or external; any multi-node
   * selection hides it.
   */
  public static class FindUsagesActionGroup extends NonTrivialActionGroup implements DumbAware {
    private static final Set<DvTreeNodeRank> APPLICABLE_TREE_NODE_RANKS =
      EnumSet.of(DvTreeNodeRank.TL_NAMESPACE,
                 DvTreeNodeRank.TL_ELEMENT,
                 DvTreeNodeRank.TL_EXTERNAL);

    @Override
    public void update(@NotNull AnActionEvent e) {
      super.update(e);

      if (e.getPresentation().isVisible()) {
        boolean applicable = false;

        DataContext dc = e.getDataContext();
        BasicNode singleNode = DatabaseContextFun.getSelectedSingleNode(dc);
        if (singleNode != null) {
          DvTreeNodeRank rank = DvTreeNodeRankFun.getTreeNodeRank(singleNode);
          applicable = APPLICABLE_TREE_NODE_RANKS.contains(rank);
        }

        e.getPresentation().setVisible(applicable);
      }
    }
  }

  /**
   * Delete action that drops database objects through the Database view's drop provider.
   */
  public static class DropAction extends DeleteAction {
    private static final Set<DvTreeNodeRank> MODEL_STUFF_RANKS =
      Set.of(DvTreeNodeRank.TL_NAMESPACE,
             DvTreeNodeRank.TL_FAMILY,
             DvTreeNodeRank.TL_ELEMENT,
             DvTreeNodeRank.TL_UNKNOWN);

    @Override
    public void update(@NotNull AnActionEvent e) {
      DataContext context = e.getDataContext();
      Presentation presentation = e.getPresentation();

      DeleteProvider deleteProvider = context.getData(DatabaseView.DROP_ELEMENT_PROVIDER);
      if (deleteProvider != null) {
        // A selection that mixes data source rows with namespace, family, element or unknown nodes
        // is never enabled. For example, a data source plus a table gives two ranks, so the action
        // is disabled and also hidden.
        Set<DvTreeNodeRank> ranks = DatabaseContextFun.getSelectedTreeNodeRanks(context);
        boolean hasDS = ranks.contains(DvTreeNodeRank.TL_ROOT);
        boolean hasModelStuff = ContainerUtil.intersects(ranks, MODEL_STUFF_RANKS);
        boolean enabled = (!hasDS || !hasModelStuff) && deleteProvider.canDeleteElement(context);
        if (enabled) {
          presentation.setEnabledAndVisible(true);
          // A titled handler supplies its own text; otherwise a selection with data sources gets
          // text and a description with the related data source count.
          if (deleteProvider instanceof TitledHandler) {
            presentation.setText(((TitledHandler)deleteProvider).getActionTitle());
          }
          else if (hasDS) {
            int numberOfDataSources = DatabaseContextFun.getSelectionRelatedDataSources(context).size();
            presentation.setText(DatabaseBundle.message("action.DatabaseView.DropAction.forDataSource.text", numberOfDataSources));
            presentation.setDescription(DatabaseBundle.message("action.DatabaseView.DropAction.forDataSource.description", numberOfDataSources));
          }
          // If any selected element, with groups expanded, is not a data source, the paid-tier
          // adjustment is applied to the presentation.
          JBIterable<DbElement> selection = DatabaseContextFun.getSelectedDbElementsExpandingGroups(context);
          if (selection.find(element -> !(element instanceof DasDataSource)) != null) {
            DbeTierUtil.adjustPaidTier(e);
          }
        }
        else {
          presentation.setEnabled(false);
          // Disabled actions stay visible unless data sources are mixed with other ranks.
          if (hasDS && ranks.size() > 1) {
            presentation.setVisible(false);
          }
        }
      }
      else if (e.getPlace().equals("DatabaseViewPopup")) {
        presentation.setEnabledAndVisible(false);
      }
      else {
        super.update(e);
      }
    }

    /**
     * Supplies the drop provider from the same data key update reads, so performing goes through
     * that provider.
     */
    protected @Nullable DeleteProvider getDeleteProvider(DataContext dataContext) {
      return DatabaseView.DROP_ELEMENT_PROVIDER.getData(dataContext);
    }
  }

  /**
   * Diagnostics group. update maps checkAvailability onto the presentation and makes the group a
   * submenu; actionPerformed shows it as its own popup.
   */
  public static class DiagnosticsGroup extends NonTrivialActionGroup implements DumbAware {
    @Override
    public void update(@NotNull AnActionEvent e) {
      super.update(e);

      if (e.getPresentation().isVisible()) {
        ActionAvailability availability = checkAvailability(e);
        BasicElementActionFun.setAvailability(e, availability);
        e.getPresentation().setPopupGroup(true);
      }
    }

    /**
     * Hidden outside the database tree. Also hidden, except in internal mode, for an empty
     * selection or one made only of folders. Since ranks is a set, several folder nodes still give
     * size 1. Every other case is enabled.
     */
    private static ActionAvailability checkAvailability(@NotNull AnActionEvent e) {
      DataContext ctx = e.getDataContext();
      if (!DatabaseContextFun.fromDatabaseTree(ctx)) return ActionAvailability.ACTION_HIDDEN;

      final Set<DvTreeNodeRank> ranks = DatabaseContextFun.getSelectedTreeNodeRanks(ctx);
      if (ranks.isEmpty() || ranks.size() == 1 && ranks.contains(DvTreeNodeRank.TL_FOLDER)) {
        boolean internal = ApplicationManager.getApplication().isInternal();
        if (!internal) {
          return ActionAvailability.ACTION_HIDDEN;
        }
      }

      return ActionAvailability.ACTION_ENABLED;
    }

    @Override
    public void actionPerformed(@NotNull AnActionEvent e) {
      ListPopup popup = JBPopupFactory.getInstance()
        .createActionGroupPopup(DatabaseBundle.message("group.DatabaseView.Diagnostics.text"),
                                this,
                                e.getDataContext(),
                                JBPopupFactory.ActionSelectionAid.ALPHA_NUMBERING,
                                false,
                                null,
                                20,
                                null,
                                "DatabaseViewPopup");

      popup.showInBestPositionFor(e.getDataContext());
    }
  }

  /**
   * Import and export group, visible only when the selection includes a data source, namespace,
   * family or element node.
   */
  public static class ImportExportPopupGroup extends NonTrivialActionGroup implements DumbAware {
    private static final Set<DvTreeNodeRank> APPLICABLE_TREE_NODE_RANKS =
      EnumSet.of(DvTreeNodeRank.TL_ROOT,
                 DvTreeNodeRank.TL_NAMESPACE,
                 DvTreeNodeRank.TL_FAMILY,
                 DvTreeNodeRank.TL_ELEMENT);

    @Override
    public void update(@NotNull AnActionEvent e) {
      super.update(e);
      if (e.getPresentation().isVisible()) {
        Set<DvTreeNodeRank> ranks = DatabaseContextFun.getSelectedTreeNodeRanks(e.getDataContext());
        boolean applicable = CollectionFun.intersects(ranks, APPLICABLE_TREE_NODE_RANKS);
        e.getPresentation().setVisible(applicable);
      }
    }
  }

  /**
   * Visible only when the single selected node is a query file from the files layer.
   */
  public static class RefactorActionGroup extends NonTrivialActionGroup implements DumbAware {
    @Override
    public void update(@NotNull AnActionEvent e) {
      super.update(e);

      if (!e.getPresentation().isVisible()) return;

      DataContext dc = e.getDataContext();
      BasicNode singleNode = DatabaseContextFun.getSelectedSingleNode(dc);
      boolean visible = singleNode instanceof DvTreeFilesLayer.QueryFile;
      e.getPresentation().setVisible(visible);
    }
  }

  /**
   * Base class for actions on data sources. update checks the selected PSI elements;
   * actionPerformed resolves DataSourceNode values and passes them to performActionImpl, and only
   * when that list is non-empty.
   */
  @ApiStatus.Internal
  public abstract static class DataSourceActionBase extends DumbAwareAction {
    @Override
    public @NotNull ActionUpdateThread getActionUpdateThread() {
      return ActionUpdateThread.BGT;
    }

    protected abstract boolean isEnabledFor(@NotNull Project project, @NotNull DbDataSource source);

    protected abstract void performActionImpl(@NotNull Project project,
                                              @NotNull List<DataSourceNode> dataSourceNodes,
                                              @NotNull AnActionEvent e);

    @Override
    public void update(@NotNull final AnActionEvent e) {
      Project project = getEventProject(e);
      // Only DbElement instances among the selected PSI elements count.
      JBIterable<DbElement> elements = JBIterable.of(e.getData(PlatformCoreDataKeys.PSI_ELEMENT_ARRAY)).filter(DbElement.class);
      boolean enabled = false;
      boolean strict = false;
      // Each distinct data source is visited once, keyed by unique id. strict becomes true when a
      // selected element is a data source itself. isEnabledFor stops being called once one source
      // passes. For example, two tables from one source give one check and strict stays false,
      // which hides the action in a context menu.
      if (project != null && !elements.isEmpty()) {
        Set<String> visited = new HashSet<>();
        for (DbElement element : elements) {
          DbDataSource dataSource = element.getDataSource();
          if (!visited.add(dataSource.getUniqueId())) continue;
          strict |= element == dataSource;
          if (!enabled && isEnabledFor(project, dataSource)) {
            enabled = true;
          }
        }
      }
      boolean inPopup = e.isFromContextMenu();
      e.getPresentation().setEnabled(enabled);
      // Outside context menus the action is always visible; inside them it is visible only when a
      // data source itself is selected.
      e.getPresentation().setVisible(!inPopup || strict);
    }

    @Override
    public void actionPerformed(@NotNull final AnActionEvent e) {
      Project project = getEventProject(e);
      if (project == null) return;

      List<DataSourceNode> dataSourceNodes;
      // From the tree, the data sources related to the selection are used. Elsewhere, each
      // element's data source delegate is mapped to its registry node and duplicates are removed.
      if (DatabaseContextFun.fromDatabaseTree(e.getDataContext())) {
        dataSourceNodes = DatabaseContextFun.getSelectionRelatedDataSources(e.getDataContext());
      }
      else {
        JBIterable<DbElement> elements = JBIterable.of(e.getData(PlatformCoreDataKeys.PSI_ELEMENT_ARRAY)).filter(DbElement.class);
        BasicModelRegistry registry = BasicModelRegistry.instance();
        dataSourceNodes = elements.map(element -> element.getDataSource().getDelegate())
          .map(dataSource -> registry.getDataSourceNode(dataSource))
          .unique()
          .toList();
      }

      if (dataSourceNodes.isEmpty()) return;
      performActionImpl(project, dataSourceNodes, e);
    }
  }

  /**
   * Stops activity on selected data sources: synchronization for SQL sources, open sessions for
   * local ones.
   */
  static final class DeactivateAction extends DataSourceActionBase {
    @Override
    protected boolean isEnabledFor(@NotNull Project project, @NotNull DbDataSource dataSource) {
      // The check uses the delegate of the wrapper: SQL sources are enabled while synchronization
      // is active, local sources while the JDBC driver manager reports active configurations, and
      // every other type is disabled.
      DasDataSource delegate = dataSource.getDelegate();
      if (delegate instanceof SqlDataSource) {
        return isEnabledFor((SqlDataSource)delegate);
      }
      if (delegate instanceof LocalDataSource) {
        return isEnabledFor(project, (LocalDataSource)delegate);
      }
      return false;
    }

    private static boolean isEnabledFor(@NotNull Project project, LocalDataSource local) {
      JdbcDriverManager manager = JdbcDriverManager.getDriverManager(project);
      return !manager.getActiveConfigurations(local).isEmpty();
    }

    private static boolean isEnabledFor(SqlDataSource sqlDs) {
      return DataSourceSyncManager.getInstance().isActive(sqlDs);
    }

    @Override
    protected void performActionImpl(@NotNull Project project, @NotNull List<DataSourceNode> dataSourceNodes, @NotNull AnActionEvent e) {
      // Nodes whose source is neither SQL nor local are ignored.
      for (DataSourceNode dsn : dataSourceNodes) {
        RawDataSource ds = dsn.dataSource;
        if (ds instanceof SqlDataSource) {
          deactivate(((SqlDataSource)ds));
        }
        else if (ds instanceof LocalDataSource) {
          deactivate(project, ((LocalDataSource)ds));
        }
      }
    }

    private static void deactivate(SqlDataSource delegate) {
      DataSourceSyncManager.getInstance().stopSynchronization(delegate);
    }

    private static void deactivate(@NotNull Project project, LocalDataSource localDataSource) {
      // Session deactivation runs asynchronously, so the sessions may still be closing when this
      // method returns.
      SessionsUtil.deactivateDataSourceAsync(project, localDataSource, null);
    }
  }
}
