/*
 * Shows the data sources of the database configuration editor as a grouped list (global, project,
 * DDL and imported sections, then an errors entry) and supplies the toolbar and context-menu
 * actions that edit them. getAllDataSources merges the facade's sources with
 * settings.newDataSources and drops myRemovedObjects, and refillSidePanel rebuilds the list from
 * that set. Every creation path (add menu, copy, URL, cloud, path) ends in onDataSourceCreated,
 * which registers a wrapper as new, rebuilds the list and navigates to it. The nested actions find
 * this tab through the SIDE_PANEL data key and change the configurables of the selected items.
 * onApply closes files of removed sources before the base class applies the removals.
 */
package com.intellij.database.view.ui;

import com.intellij.database.DatabaseBundle;
import com.intellij.database.Dbms;
import com.intellij.database.access.DatabaseCredentials;
import com.intellij.database.actions.AddDataSourceFromCloud;
import com.intellij.database.actions.AddDataSourceFromPath;
import com.intellij.database.actions.AddDataSourceFromUrl;
import com.intellij.database.actions.DatabaseViewActions;
import com.intellij.database.actions.DbDeleteProvider;
import com.intellij.database.dataSource.AbstractDataSourceConfigurable;
import com.intellij.database.dataSource.DataSourceConfigurable;
import com.intellij.database.dataSource.DataSourceStorage;
import com.intellij.database.dataSource.DataSourceStorageScope;
import com.intellij.database.dataSource.DatabaseAuthProvider;
import com.intellij.database.dataSource.DatabaseDriver;
import com.intellij.database.dataSource.DatabaseDriverManager;
import com.intellij.database.dataSource.LocalDataSource;
import com.intellij.database.dataSource.LocalDataSourceManager;
import com.intellij.database.dataSource.srcStorage.DbSrcUtils;
import com.intellij.database.introspection.DBIntrospectionOptions;
import com.intellij.database.introspection.DBIntrospectorFeatures;
import com.intellij.database.model.DasDataSource;
import com.intellij.database.model.RawDataSource;
import com.intellij.database.model.properties.Level;
import com.intellij.database.psi.DataSourceManager;
import com.intellij.database.psi.DbDataSource;
import com.intellij.database.psi.DbDataSourceImpl;
import com.intellij.database.psi.DbPresentation;
import com.intellij.database.psi.DbPsiFacade;
import com.intellij.database.psi.DbPsiFacadeImpl;
import com.intellij.database.util.DbUIUtil;
import com.intellij.icons.AllIcons;
import com.intellij.openapi.actionSystem.ActionGroup;
import com.intellij.openapi.actionSystem.ActionManager;
import com.intellij.openapi.actionSystem.ActionPlaces;
import com.intellij.openapi.actionSystem.ActionUpdateThread;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.CommonShortcuts;
import com.intellij.openapi.actionSystem.DefaultActionGroup;
import com.intellij.openapi.actionSystem.Separator;
import com.intellij.openapi.actionSystem.ex.ActionUtil;
import com.intellij.openapi.options.ConfigurationException;
import com.intellij.openapi.project.DumbAware;
import com.intellij.openapi.project.DumbAwareAction;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.popup.JBPopupFactory;
import com.intellij.openapi.ui.popup.ListPopup;
import com.intellij.openapi.util.NlsActions;
import com.intellij.openapi.util.NlsContexts;
import com.intellij.sql.database.SqlDataSource;
import com.intellij.ui.AnActionButtonUpdater;
import com.intellij.ui.navigation.BackAction;
import com.intellij.ui.navigation.ForwardAction;
import com.intellij.ui.navigation.Place;
import com.intellij.util.Function;
import com.intellij.util.IconUtil;
import com.intellij.util.ObjectUtils;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.util.containers.JBIterable;

import icons.DatabaseIcons;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.function.Consumer;

import javax.swing.Icon;
import javax.swing.JComponent;

import org.jetbrains.annotations.ApiStatus;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.annotations.VisibleForTesting;

@ApiStatus.Internal
public final class DataSourcesSideTab extends DatabaseConfigSideTab {
  /**
   * Configurable behind the trailing errors entry; its change callback, set in the constructor,
   * resizes and repaints the list.
   */
  DataSourceErrorsConfigurable myErrorsConfigurable;
  /**
   * Assigned in configureActionGroups, so it is null until the action groups have been built.
   */
  AnAction myAddAction;

  public DataSourcesSideTab(@NotNull DatabaseConfigEditorImpl editor) {
    super(DatabaseBundle.message("tab.title.data.sources"), editor);
    // The lambda reads myErrorsConfigurable when it runs, not when it is created. It repaints the
    // list, sizes the panel to the width of the errors entry and then refreshes the editor's
    // current validation problem.
    myErrorsConfigurable = new DataSourceErrorsConfigurable(myEditor, () -> {
      Place place = getPlace(myErrorsConfigurable);
      mySidePanel.getList().revalidate();
      mySidePanel.getList().repaint();
      mySidePanel.setMinimumWidth(mySidePanel.getItemWidth(place));
      editor.updateCurrentValidationProblem();
    });
  }

  /**
   * A LinkedHashSet keeps stored sources first and new ones after, and it holds a source only once
   * even if it is in both collections. Removing myRemovedObjects last hides sources deleted in
   * this session; for example, stored {A, B}, new {C} and removed {B} give [A, C].
   */
  Collection<DbDataSource> getAllDataSources(DatabaseConfigEditorImpl.DataSourceSettings settings) {
    Set<DbDataSource> result = new LinkedHashSet<>(settings.facade.getDataSources());
    result.addAll(settings.newDataSources);
    result.removeAll(myRemovedObjects);
    return result;
  }

  @Override
  public void refillSidePanel(@NotNull DatabaseConfigEditorImpl.DataSourceSettings settings, boolean keepSelection) {
    try {
      // remove not-valid items
      Set<SidePanelItem<?, ?>> addedItems = new HashSet<>();
      // The selection is captured before clear(), because after clearing there would be nothing
      // left to read it from.
      Set<SidePanelItem<?, ?>> selection = keepSelection ? getSelectedItems().toSet() : null;

      // Marking the selection model as adjusting groups the clear, re-add and restore into one
      // change for listeners. The finally block always resets it, even if the rebuild throws.
      mySidePanel.getList().getSelectionModel().setValueIsAdjusting(true);
      mySidePanel.clear();
      // The order of these titles must match the index returned by the classifier below: 0 global,
      // 1 project, 2 DDL, 3 imported.
      List<@NlsContexts.Separator String> sections = Arrays.asList(DatabaseBundle.message("separator.global.data.sources"),
                                                                   DatabaseBundle.message("separator.project.data.sources"),
                                                                   DatabaseBundle.message("separator.ddl.data.sources"),
                                                                   DatabaseBundle.message("separator.imported.data.sources"));
      List<List<SidePanelItem.DataSourceItem>> items = sectionize(getAllDataSources(settings),
                                                                  item -> createItem(item),
                                                                  item -> {
                                                                    SidePanelItem.DataSourceItem o = item;
                                                                    // Checks run in order, so a global source lands in
                                                                    // section 0 even if it is also imported. A
                                                                    // non-imported project source goes to 2 when its
                                                                    // delegate is an SqlDataSource, otherwise to 1.
                                                                    return o.isGlobal() ? 0 :
                                                                           o.isImported() ? 3 :
                                                                           o.getObject().getDelegate() instanceof SqlDataSource ? 2 : 1;
                                                                  });
      for (int i = 0; i < items.size(); i++) {
        mySidePanel.addSeparator(sections.get(i));
        List<SidePanelItem.DataSourceItem> list = items.get(i);
        // Sorting happens per section, so names are ordered within a group but groups keep their
        // fixed order.
        list.sort(Comparator.comparing(SidePanelItem.DataSourceItem::getName, DbPresentation.NAMES_COMPARATOR));
        for (SidePanelItem<?, ?> item : list) {
          // Records each item put back in the panel, so the pruning loop below can tell which
          // cached items are stale.
          addedItems.add(addToSidePanel(item));
        }
      }

      // The errors entry always comes last, after its own separator.
      mySidePanel.addSeparator("---");
      SidePanelItem.ErrorsItem errorsItem = createItem(myErrorsConfigurable);
      addedItems.add(addToSidePanel(errorsItem));
      // The minimum width is taken from the errors entry, which is the same sizing the errors
      // callback in the constructor repeats.
      mySidePanel.setMinimumWidth(mySidePanel.getItemWidth(getPlace(myErrorsConfigurable)));
      if (keepSelection) {
        // Selection is restored only after every item is back in the panel, so the previously
        // selected items can be found again.
        restoreSelection(selection);
      }
      // Iterates over a copy of the values so the loop stays independent of removals made to the
      // map. Any cached item not re-added in this pass, such as one for a deleted source, is
      // dropped.
      for (SidePanelItem<?, ?> item : new ArrayList<>(mySidePanelItems.values())) {
        if (!addedItems.contains(item)) removeSidePanelItem(item);
      }
    }
    finally {
      mySidePanel.getList().getSelectionModel().setValueIsAdjusting(false);
    }
  }

  @Override
  public boolean isMine(Object obj) {
    // Any DasDataSource belongs to this tab, including raw sources that are not DbDataSource
    // wrappers; getSidePanelItem handles both kinds.
    return obj instanceof DasDataSource;
  }

  @NotNull
  public SidePanelItem.DataSourceItem createItem(@NotNull DbDataSource obj) {
    // Reuses the cached item so its configurable and pending edits survive a rebuild. A new item
    // needs a DbDataSourceImpl, so any other DbDataSource implementation fails the cast.
    SidePanelItem.DataSourceItem item = (SidePanelItem.DataSourceItem)getSidePanelItem(obj);
    if (item == null) item = new SidePanelItem.DataSourceItem(myEditor, (DbDataSourceImpl)obj);
    SidePanelItem.DataSourceItem o = createItem(item);
    return o;
  }

  @NotNull
  public SidePanelItem.ErrorsItem createItem(@NotNull DataSourceErrorsConfigurable obj) {
    // Same reuse-or-create pattern as the data source overload, keyed by the errors configurable.
    SidePanelItem.ErrorsItem item = (SidePanelItem.ErrorsItem)getSidePanelItem(obj);
    if (item == null) item = new SidePanelItem.ErrorsItem(myEditor, obj);
    SidePanelItem.ErrorsItem o = createItem(item);
    return o;
  }

  @Override
  public void disposeUi() {
    super.disposeUi();
    // The errors configurable is disposed here in addition to the base disposal.
    myErrorsConfigurable.disposeUIResources();
  }


  @Override
  public void copy(@NotNull SidePanelItem<?, ?> obj) {
    // Selections other than data sources, such as the errors entry, are ignored.
    SidePanelItem.DataSourceItem item = ObjectUtils.tryCast(obj, SidePanelItem.DataSourceItem.class);
    if (item == null) return;

    DbDataSource dataSource = item.getObject();
    AbstractDataSourceConfigurable<?,?> configurable = (AbstractDataSourceConfigurable<?, ?>)item.getConfigurable();
    copy(dataSource, configurable);
  }

  @VisibleForTesting
  public DasDataSource copy(DbDataSource mine, AbstractDataSourceConfigurable<?, ?> configurable) {
    RawDataSource ds;
    DatabaseCredentials credentials;
    if (configurable instanceof DataSourceConfigurable) {
      ds = ((DataSourceConfigurable)configurable).getTempDataSourceForConnection();
      credentials = myEditor.getSecretService();
    }
    else if (configurable != null) {
      ds = configurable.getTempDataSource();
      credentials = myEditor.getSecretService();
    }
    else {
      ds = mine.getDelegate();
      credentials = DatabaseCredentials.getInstance();
    }
    // The copy's name is produced by the editor from the source's current name, which may be the
    // edited one.
    String newName = myEditor.generateObjectName(null, ds.getName());
    DataSourceManager<RawDataSource> dbManager = myEditor.getSettings().facade.getDataSourceManager(mine);
    // The manager that owns the original performs the copy, so the copy has the same kind as the
    // original.
    RawDataSource databaseSystem = dbManager.copyDataSource(newName, ds);

    // Credentials are carried over only for local sources, and are written to the editor's secret
    // service whatever the source of the originals.
    if (ds instanceof LocalDataSource) {
      DatabaseAuthProvider.copyAllCredentials((LocalDataSource)ds, credentials, (LocalDataSource)databaseSystem, myEditor.getSecretService());
    }
    // Registering the copy adds it to the list and selects it, exactly as for a freshly created
    // source.
    onDataSourceCreated(myEditor.getSettings().facade, dbManager, databaseSystem);
    return databaseSystem;
  }

  @Override
  public boolean canCopy(@NotNull SidePanelItem<?, ?> obj) {
    return obj instanceof SidePanelItem.DataSourceItem;
  }

  @NotNull
  public JBIterable<SidePanelItem.DataSourceItem> getSelectedDataSources() {
    // Narrows the selection to data source items and leaves out the errors entry.
    return getSelectedItems().filter(SidePanelItem.DataSourceItem.class);
  }

  @NotNull
  public JBIterable<SidePanelItem.DataSourceItem> getSelectedLocalDataSources() {
    // Keeps only items whose actual local data source is available; the scope, driver,
    // introspection and source-loading actions work on this subset.
    return getSelectedDataSources().filter(o -> o.extractActualLocalDataSource() != null);
  }

  @Override
  public Icon getIcon() {
    return DatabaseIcons.Dbms;
  }

  @Override
  public void configureActionGroups(DefaultActionGroup left,
                                    DefaultActionGroup right,
                                    DefaultActionGroup context,
                                    JComponent target) {
    ActionManager actionManager = ActionManager.getInstance();
    // The add action is kept in a field; the other actions are only referenced by the groups.
    myAddAction = new AddAction();
    myAddAction.registerCustomShortcutSet(CommonShortcuts.getNewForDialogs(), target);
    AnAction removeAction = new RemoveAction();
    removeAction.registerCustomShortcutSet(CommonShortcuts.getDelete(), target);
    AnAction copyAction = new CopyAction();
    copyAction.registerCustomShortcutSet(CommonShortcuts.getDuplicate(), target);
    AnAction editDefaultsAction = new GoToDriverAction();
    // The go-to-driver action reuses the shortcut of GotoDeclaration, and the revert action below
    // reuses that of ChangesView.Revert. Both shortcuts are bound only on the target component.
    editDefaultsAction.registerCustomShortcutSet(actionManager.getAction("GotoDeclaration").getShortcutSet(), target);
    AnAction forwardAction = new ForwardAction(myEditor.myRootPanel, myEditor);
    AnAction backAction = new BackAction(myEditor.myRootPanel, myEditor);
    AnAction scopeAction = new DataSourceScopeAction();
    AnAction revertAction = new ResetAction();
    revertAction.registerCustomShortcutSet(actionManager.getAction("ChangesView.Revert").getShortcutSet(), target);
    AnAction setIntrospectionLevelAction = new SetIntrospectionLevelAction();
    AnAction sourceLoading = new SourceLoadingAction();
    // The toolbar gets add, remove, copy, go-to-driver and scope. Driver choice, revert,
    // introspection level and source loading are only in the context menu.
    left.addAll(myAddAction, removeAction, copyAction, editDefaultsAction, scopeAction);
    right.addAll(backAction, forwardAction);
    context.add(myAddAction);
    context.add(removeAction);
    context.add(copyAction);
    context.add(scopeAction);
    context.addSeparator();
    context.add(editDefaultsAction);
    context.add(new ChooseDriverGroup());
    context.addSeparator();
    context.add(revertAction);
    context.add(setIntrospectionLevelAction);
    context.add(sourceLoading);
  }

  @Override
  public boolean canRemove(@NotNull SidePanelItem<?, ?> obj) {
    return obj instanceof SidePanelItem.DataSourceItem;
  }

  /**
   * Driver identity is compared through each item's actual local data source, so a driver changed
   * in an unsaved configurable counts. A source with no item yet in the panel counts as not using
   * any driver.
   */
  public boolean isUsed(@NotNull DatabaseDriver driver) {
    for (DbDataSource ds : getAllDataSources(myEditor.getSettings())) {
      if (!myRemovedObjects.contains(ds)) {
        SidePanelItem.DataSourceItem item = ObjectUtils.tryCast(getSidePanelItem(ds), SidePanelItem.DataSourceItem.class);
        LocalDataSource dataSource = item == null ? null : item.extractActualLocalDataSource();
        DatabaseDriver dsDriver = dataSource == null ? null : dataSource.getDatabaseDriver();
        if (dsDriver == driver) return true;
      }
    }
    return false;
  }

  @Override
  public void onApply() throws ConfigurationException {
    // Files of removed data sources are closed before super.onApply performs the removals; facade
    // caches are cleared afterwards so they reflect the applied state.
    DbDeleteProvider.closeAllFilesBeforeDataSourceRemoval(myEditor.getSettings().facade.getProject(),
                                                          JBIterable.from(myRemovedObjects).filter(DbDataSourceImpl.class)
                                                            .addAllTo(new LinkedHashSet<>()));
    super.onApply();
    myEditor.getSettings().facade.clearCaches();
  }

  @Override
  protected void ensureNewObjectDropped(Object delegate) {
    // A source created in this session and then deleted only needs to leave newDataSources;
    // nothing stored has to change.
    if (delegate instanceof DbDataSource) {
      myEditor.getSettings().newDataSources.remove(delegate);
    }
  }

  @Override
  protected void removeObject(Object delegate) {
    // Removal goes through the element's manager only if the facade still lists a source with the
    // same delegate, compared by identity. The loop stops at the first match.
    if (delegate instanceof DbDataSource element) {
      for (DbDataSource ds : myEditor.getSettings().facade.getDataSources()) {
        if (ds.getDelegate() == element.getDelegate()) {
          myEditor.getSettings().facade.getDataSourceManager(element).removeDataSource(element.getDelegate());
          break;
        }
      }
    }
  }

  @Override
  @Nullable
  public SidePanelItem<?, ?> getSidePanelItem(@Nullable Object obj) {
    // Wrappers and non-source objects use the base lookup. A raw DasDataSource is matched to the
    // data source item whose wrapper's delegate is that same instance, so a RawDataSource returned
    // by copy can find its item.
    if (!(obj instanceof DasDataSource) || obj instanceof DbDataSource) return super.getSidePanelItem(obj);
    return ContainerUtil.find(mySidePanelItems.values(), item ->
      item instanceof SidePanelItem.DataSourceItem && ((DbDataSource)((SidePanelItem<?, ?>)item).getObject()).getDelegate() == obj);
  }

  /**
   * The order matters: the wrapper joins newDataSources so the refill lists it, the editor is
   * created for its item before the list is rebuilt, and navigateTo runs last when the item
   * already exists. The rebuild drops the old selection because navigation selects the new source.
   */
  void onDataSourceCreated(@NotNull DbPsiFacade facade, @NotNull DataSourceManager<?> manager, @NotNull RawDataSource dataSource) {
    DbDataSource dbDataSource = ((DbPsiFacadeImpl)facade).createDataSourceWrapperElement(dataSource, manager);
    myEditor.getSettings().newDataSources.add(dbDataSource);
    myEditor.putUserData(DatabaseConfigEditor.SELECTED_TAB_KEY, null);
    DatabaseConfigEditorImpl.createEditorIfNeeded(createItem(dbDataSource));
    refillSidePanel(myEditor.getSettings(), false);
    myEditor.navigateTo(dbDataSource, true);
  }

  /**
   * Builds the add menu: sources for drivers new in this session, a separator, sources for known
   * drivers, a separator, create actions of the other managers, then URL, cloud and path entries.
   * A non-null callback receives each created source after it has been registered.
   */
  public List<AnAction> getAddActions(@Nullable Consumer<DasDataSource> callback) {
    List<AnAction> actions = new ArrayList<>();
    DatabaseConfigEditorImpl.DataSourceSettings settings = myEditor.getSettings();
    DbPsiFacade facade = settings.facade;
    LocalDataSourceManager defaultManager = LocalDataSourceManager.getInstance(facade.getProject());
    // Removed drivers map to null and are dropped by filterMap. The others map to the editor's
    // edited copy when there is one, so new sources use the unsaved driver settings.
    Function<DatabaseDriver, DatabaseDriver> toTemp = o -> isRemoved(o) ? null : myEditor.getTempTargetOrTarget(o);
    Consumer<LocalDataSource> consumer = ds -> handleCreated(facade, defaultManager, ds, callback);
    JBIterable<DatabaseDriver> newDrivers = JBIterable.from(settings.newDrivers).filterMap(toTemp);
    JBIterable<DatabaseDriver> existingDrivers = JBIterable.from(DatabaseDriverManager.getInstance().getDrivers()).filterMap(toTemp);
    actions.addAll(defaultManager.getCreateDataSourceActions(newDrivers.toList(), consumer::accept));
    actions.add(Separator.getInstance());
    actions.addAll(defaultManager.getCreateDataSourceActions(existingDrivers.toList(), consumer::accept));

    actions.add(Separator.getInstance());
    for (DataSourceManager<?> manager : DataSourceManager.getManagers(facade.getProject())) {
      // The default manager is skipped because its actions come from the driver lists above.
      // Managers that offer no create action add nothing.
      if (manager != defaultManager) ContainerUtil.addIfNotNull(actions, getCreateActions(callback, facade, manager));
    }

    DatabaseViewActions.DataSourceFactory factory = (f, m, ds) -> handleCreated(f, m, ds, callback);
    actions.add(new AddDataSourceFromUrl(factory));
    // Unlike its neighbours, the cloud entry gets no factory from this tab.
    actions.add(new AddDataSourceFromCloud());
    actions.add(new AddDataSourceFromPath.FromDialog(factory));
    return actions;
  }

  private @Nullable <T extends RawDataSource> AnAction getCreateActions(@Nullable Consumer<? super T> callback,
                                                                        DbPsiFacade facade,
                                                                        DataSourceManager<T> manager) {
    return manager.getCreateDataSourceAction(ds -> handleCreated(facade, manager, ds, callback));
  }

  /**
   * Registration always runs before the callback, so the callback sees a source that is already
   * listed and selected.
   */
  private <T extends RawDataSource> void handleCreated(DbPsiFacade f, DataSourceManager<T> m, T ds, @Nullable Consumer<? super T> callback) {
    onDataSourceCreated(f, m, ds);
    if (callback != null) callback.accept(ds);
  }

  @Nullable
  public static DataSourcesSideTab getDataSourcesTab(@Nullable AnActionEvent e) {
    // The tab is read from the SIDE_PANEL data key; the result is null when there is no event or
    // when the panel is another tab.
    if (e == null) return null;
    return ObjectUtils.tryCast(e.getData(SIDE_PANEL), DataSourcesSideTab.class);
  }

  /**
   * Opens the driver of the selected local data source in the editor.
   */
  private static class GoToDriverAction extends DumbAwareAction implements AnActionButtonUpdater {
    GoToDriverAction() {
      super(DatabaseBundle.message("action.DatabaseConfigEditor.go.to.driver.text"), null, AllIcons.General.Settings);
    }

    @Override
    public @NotNull ActionUpdateThread getActionUpdateThread() {
      return ActionUpdateThread.EDT;
    }

    @Override
    public void update(@NotNull AnActionEvent e) {
      // Visibility depends only on being in this tab; enablement also needs exactly one selected
      // source that has a driver.
      boolean enabled = isEnabled(e);
      e.getPresentation().setEnabled(enabled);
      e.getPresentation().setVisible(getDataSourcesTab(e) != null);
    }

    @Override
    public void actionPerformed(@NotNull AnActionEvent e) {
      DataSourcesSideTab dataSourcesTab = getDataSourcesTab(e);
      if (dataSourcesTab == null) return;
      JBIterable<SidePanelItem.DataSourceItem> dataSources = dataSourcesTab.getSelectedDataSources();
      // Acts on the first selected data source only, which update guarantees is the only one.
      LocalDataSource ds = dataSources.first() == null ? null : dataSources.first().extractActualLocalDataSource();
      if (ds == null) return;
      dataSourcesTab.myEditor.navigateTo(ds.getDatabaseDriver(), false);
    }

    @Override
    public boolean isEnabled(@NotNull AnActionEvent e) {
      DataSourcesSideTab dataSourcesTab = getDataSourcesTab(e);
      if (dataSourcesTab == null) return false;
      JBIterable<SidePanelItem.DataSourceItem> dataSources = dataSourcesTab.getSelectedDataSources();
      if (dataSources.size() != 1) return false;
      LocalDataSource ds = Objects.requireNonNull(dataSources.first()).extractActualLocalDataSource();
      return ds != null && ds.getDatabaseDriver() != null;
    }
  }

  /**
   * Moves selected local data sources between application (IDE) scope and project scope; its text
   * and icon show the direction.
   */
  private static class DataSourceScopeAction extends DumbAwareAction {
    DataSourceScopeAction() {
      super(DatabaseBundle.message("action.DatabaseConfigEditor.data.source.scope.text"), null, AllIcons.ToolbarDecorator.Import);
    }

    @Override
    public @NotNull ActionUpdateThread getActionUpdateThread() {
      return ActionUpdateThread.EDT;
    }

    /**
     * Returns true only if every selected local source is global; an empty selection or a missing
     * tab also gives true, so the action then reads "move to project".
     */
    boolean isIDEScopeSelected(@NotNull AnActionEvent e) {
      DataSourcesSideTab dataSourcesTab = getDataSourcesTab(e);
      boolean isIDEScope = true;
      if (dataSourcesTab != null) {
        for (SidePanelItem.DataSourceItem item : dataSourcesTab.getSelectedLocalDataSources()) {
          isIDEScope &= item.isGlobal();
        }
      }
      return isIDEScope;
    }

    @Override
    public void update(@NotNull AnActionEvent e) {
      DataSourcesSideTab dataSourcesTab = getDataSourcesTab(e);
      if (dataSourcesTab == null) {
        e.getPresentation().setEnabledAndVisible(false);
      }
      else {
        // Enabled when at least one selected local source could move to the scope opposite its
        // own; passing null asks canMoveToScope to derive that target.
        e.getPresentation().setEnabled(!dataSourcesTab
                                         .getSelectedLocalDataSources()
                                         .filter(item -> canMoveToScope(e.getProject(), item, null))
                                         .isEmpty());
      }
      boolean ideScope = isIDEScopeSelected(e);

      e.getPresentation().setText(
        ideScope ? DatabaseBundle.message("action.DatabaseConfigEditor.move.to.project.text")
                 : DatabaseBundle.message("action.DatabaseConfigEditor.make.global.text"));
      e.getPresentation().setIcon(ideScope ? AllIcons.ToolbarDecorator.Import : AllIcons.ToolbarDecorator.Export);
    }


    @Override
    public void actionPerformed(@NotNull AnActionEvent e) {
      // The direction is computed once before the loop, so a mixed selection is moved in one
      // direction. Project is the target when all are global, otherwise application.
      boolean isIDEScope = isIDEScopeSelected(e);
      DataSourcesSideTab dataSourcesTab = getDataSourcesTab(e);
      if (dataSourcesTab == null) return;
      for (SidePanelItem.DataSourceItem item : dataSourcesTab.getSelectedLocalDataSources()) {
        // Sources already in the target scope, or blocked by a same-id source there, are skipped.
        if (!canMoveToScope(e.getProject(), item, !isIDEScope)) continue;
        DataSourceConfigurable configurable = ObjectUtils.tryCast(
          DatabaseConfigEditorImpl.createEditorIfNeeded(item), DataSourceConfigurable.class);
        if (configurable != null) {
          configurable.setStorageScope(
            isIDEScope ? DataSourceStorageScope.DSSS_PROJECT : DataSourceStorageScope.DSSS_APPLICATION);
        }
      }
    }

    /**
     * With applicationWide null, the target is the opposite of the source's current scope. The
     * move is refused when the target storage (application storage for a null project, project
     * storage otherwise) already holds a different source with the same unique id in that scope.
     */
    private static boolean canMoveToScope(Project project, SidePanelItem.DataSourceItem item, Boolean applicationWide) {
      LocalDataSource ds = ObjectUtils.tryCast(item.getObject().getDelegate(), LocalDataSource.class);
      if (ds == null) return false;
      String id = ds.getUniqueId();
      if (applicationWide == null) {
        applicationWide = ds.getStorageScope() != DataSourceStorageScope.DSSS_APPLICATION;
      }
      DataSourceStorage storage = DbSrcUtils.getDataSourceStorage(applicationWide ? null : project);
      for (LocalDataSource source : storage.getDataSources()) {
        // == is left-associative, so this compares (scope is DSSS_APPLICATION) with
        // applicationWide and then requires the same id on another instance.
        if (source.getStorageScope() == DataSourceStorageScope.DSSS_APPLICATION == applicationWide &&
            id.equals(source.getUniqueId()) && source != ds) {
          return false;
        }
      }
      return true;
    }
  }

  /**
   * Popup group with one choice per source-loading mode, applied to all selected local sources.
   */
  private static class SourceLoadingAction extends ActionGroup {
    private final AnAction[] mySetActions = {
      new SetValueAction(DatabaseBundle.message("action.DatabaseConfigEditor.none.text"), DBIntrospectionOptions.SourceLoading.NO_SOURCES),
      new SetValueAction(DatabaseBundle.message("action.DatabaseConfigEditor.except.system.schemas.text"),
                         DBIntrospectionOptions.SourceLoading.USER_SOURCES),
      new SetValueAction(DatabaseBundle.message("action.DatabaseConfigEditor.all.schemas.text"),
                         DBIntrospectionOptions.SourceLoading.USER_AND_SYSTEM_SOURCES)
    };

    @Override
    public @NotNull ActionUpdateThread getActionUpdateThread() {
      return ActionUpdateThread.EDT;
    }

    SourceLoadingAction() {
      super(DatabaseBundle.message("action.DatabaseConfigEditor.load.sources.text"),
            DatabaseBundle.message("action.DatabaseConfigEditor.which.sources.to.load.description"),
            AllIcons.Actions.Download);
      setPopup(true);
    }

    @Override
    public AnAction @NotNull [] getChildren(@Nullable AnActionEvent e) {
      return mySetActions;
    }

    /**
     * Enabled only when the selection is non-empty and every item has a configurable whose data
     * source's DBMS supports multilevel introspection. An item without a configurable, or with a
     * null DBMS, turns the whole group off.
     */
    @Override
    public void update(@NotNull AnActionEvent e) {
      DataSourcesSideTab dataSourcesTab = getDataSourcesTab(e);
      JBIterable<SidePanelItem.DataSourceItem> dsItems = dataSourcesTab != null ? dataSourcesTab.getSelectedLocalDataSources() : null;
      boolean enabled = dsItems != null && !dsItems.isEmpty();
      if (enabled) {
        for (SidePanelItem.DataSourceItem item : dsItems) {
          Dbms dbms = item.getConfigurable() != null ? ((AbstractDataSourceConfigurable<?, ?>)item.getConfigurable()).getDataSource().getDbms() : null;

          if (dbms != null && !DBIntrospectorFeatures.supportsMultilevelIntrospection(dbms)) continue;
          enabled = false;
          break;
        }

      }
      e.getPresentation().setEnabledAndVisible(enabled);
    }

    private static class SetValueAction extends DumbAwareAction {
      private final DBIntrospectionOptions.SourceLoading myMode;

      SetValueAction(@NotNull @NlsActions.ActionText String text, @NotNull DBIntrospectionOptions.SourceLoading mode) {
        super(text);
        myMode = mode;
      }

      @Override
      public void actionPerformed(@NotNull AnActionEvent e) {
        DataSourcesSideTab dataSourcesTab = getDataSourcesTab(e);
        if (dataSourcesTab == null) return;
        for (SidePanelItem.DataSourceItem item : dataSourcesTab.getSelectedLocalDataSources()) {
          // Each selected local source whose configurable is a DataSourceConfigurable gets the
          // same mode; other configurables are skipped.
          DataSourceConfigurable configurable = ObjectUtils.tryCast(item.createConfigurable(),
                                                                                            DataSourceConfigurable.class);
          if (configurable != null) {
            configurable.setSourceLoading(myMode);
          }
        }
      }
    }
  }

  /**
   * Popup group that sets the introspection level (L1 to L3) on all selected local sources.
   */
  private static class SetIntrospectionLevelAction extends ActionGroup {
    private final AnAction[] mySetActions = {
      new SetValueAction(Level.L1, DatabaseBundle.message("database.introspection.level.1.name"), DatabaseIcons.Level1),
      new SetValueAction(Level.L2, DatabaseBundle.message("database.introspection.level.2.name"), DatabaseIcons.Level2),
      new SetValueAction(Level.L3, DatabaseBundle.message("database.introspection.level.3.name"), DatabaseIcons.Level3)
    };

    SetIntrospectionLevelAction() {
      super(DatabaseBundle.message("dataSourceSideTab.introspectionLevel.action.group.setDefaultLevel.text"),
            DatabaseBundle.message("dataSourceSideTab.introspectionLevel.action.group.setDefaultLevel.description"), null);
      setPopup(true);

    }

    @Override
    public @NotNull ActionUpdateThread getActionUpdateThread() {
      return ActionUpdateThread.EDT;
    }

    @Override
    public AnAction @NotNull [] getChildren(@Nullable AnActionEvent e) {
      return mySetActions;
    }

    @Override
    public void update(@NotNull AnActionEvent e) {
      DataSourcesSideTab dataSourcesTab = getDataSourcesTab(e);
      JBIterable<SidePanelItem.DataSourceItem> dsItems = dataSourcesTab != null ? dataSourcesTab.getSelectedLocalDataSources() : null;
      boolean enabled = dsItems != null && !dsItems.isEmpty();
      if (enabled) {
        for (SidePanelItem.DataSourceItem item : dsItems) {
          // Unlike the source-loading group, this check uses the DBMS of the item's object, not of
          // its configurable's data source.
          Dbms dbms = item.getObject().getDbms();
          if (!DBIntrospectorFeatures.supportsMultilevelIntrospection(dbms)) {
            enabled = false;
            break;
          }
        }
      }
      e.getPresentation().setEnabledAndVisible(enabled);
    }

    private static class SetValueAction extends DumbAwareAction {
      private final Level myLevel;

      SetValueAction(@NotNull Level level, @NotNull @NlsActions.ActionText String text, @Nullable Icon icon) {
        super(text, null, icon);
        myLevel = level;
      }

      @Override
      public void actionPerformed(@NotNull AnActionEvent e) {
        DataSourcesSideTab dataSourcesTab = getDataSourcesTab(e);
        if (dataSourcesTab == null) return;
        for (SidePanelItem.DataSourceItem item : dataSourcesTab.getSelectedLocalDataSources()) {
          DataSourceConfigurable configurable = ObjectUtils.tryCast(item.createConfigurable(),
                                                                                            DataSourceConfigurable.class);
          if (configurable != null) {
            // Applied through the configurable, so the change stays pending like any other edit in
            // the editor.
            configurable.setIntrospectionLevel(myLevel);
          }
        }
      }
    }
  }

  /**
   * Context-menu popup offering the drivers available to the selected local sources; picking one
   * sets it on all of them.
   */
  private static class ChooseDriverGroup extends ActionGroup implements DumbAware {
    ChooseDriverGroup() {
      super(DatabaseBundle.message("action.DatabaseConfigEditor.change.driver.text"),
            DatabaseBundle.message("action.DatabaseConfigEditor.change.data.source.driver.description"), null);
      getTemplatePresentation().setPopupGroup(true);
    }

    @Override
    public @NotNull ActionUpdateThread getActionUpdateThread() {
      return ActionUpdateThread.EDT;
    }

    @Override
    public void update(@NotNull AnActionEvent e) {
      DataSourcesSideTab dataSourcesTab = getDataSourcesTab(e);
      if (dataSourcesTab == null) {
        e.getPresentation().setEnabledAndVisible(false);
        return;
      }
      JBIterable<SidePanelItem.DataSourceItem> dataSources = dataSourcesTab.getSelectedLocalDataSources();
      JBIterable<DatabaseDriver> drivers = dataSourcesTab.myEditor.myDrSideTab.getDrivers(
        dataSources.filterMap(SidePanelItem.DataSourceItem::extractActualLocalDataSource));
      e.getPresentation().setVisible(!dataSources.isEmpty());
      // Visible whenever local sources are selected, but enabled only when there are at least two
      // candidate drivers; take(2) stops counting after two.
      e.getPresentation().setEnabled(drivers.take(2).size() > 1);
    }

    @Override
    public AnAction @NotNull [] getChildren(@Nullable AnActionEvent e) {
      DataSourcesSideTab dataSourcesTab = getDataSourcesTab(e);
      if (dataSourcesTab == null) return AnAction.EMPTY_ARRAY;
      JBIterable<SidePanelItem.DataSourceItem> dataSources = dataSourcesTab.getSelectedLocalDataSources();
      // Candidate drivers are mapped to the editor's edited copies; fewer than two leaves the
      // popup empty, matching the check in update.
      List<DatabaseDriver> drivers = dataSourcesTab.myEditor.myDrSideTab.getDrivers(
        dataSources.filterMap(SidePanelItem.DataSourceItem::extractActualLocalDataSource))
        .filterMap(d -> dataSourcesTab.myEditor.getTempTargetOrTarget(d))
        .toList();
      if (drivers.size() < 2) return AnAction.EMPTY_ARRAY;
      // The selection is captured when the menu is built and restored after the drivers are set,
      // so the same items stay selected.
      Set<SidePanelItem<?,?>> selection = dataSourcesTab.getSelectedItems().toSet();
      List<AnAction> res = new ArrayList<>();
      for (DatabaseDriver driver : drivers) {
        res.add(new DumbAwareAction(driver.getName(), null, driver.getIcon(0)) {
          @Override
          public void actionPerformed(@NotNull AnActionEvent e) {
            for (SidePanelItem.DataSourceItem item : dataSources) {
              DataSourceConfigurable configurable = ObjectUtils.tryCast(
                DatabaseConfigEditorImpl.createEditorIfNeeded(item), DataSourceConfigurable.class);
              if (configurable == null) continue;
              configurable.setDriver(driver);
            }
            dataSourcesTab.restoreSelection(selection);
          }
        });
      }
      return res.toArray(AnAction.EMPTY_ARRAY);
    }
  }

  /**
   * The "Add" entry: clicking it opens a searchable popup of getAddActions instead of a plain
   * submenu.
   */
  private static final class AddAction extends ActionGroup implements DumbAware {
    private AddAction() {
      super(DatabaseBundle.message("action.DatabaseConfigEditor.add.text"), null, IconUtil.getAddIcon());
      setPopup(true);
      // Together with SUPPRESS_SUBMENU, this makes the group run actionPerformed on click rather
      // than expand inline.
      getTemplatePresentation().setPerformGroup(true);
      getTemplatePresentation().putClientProperty(ActionUtil.SUPPRESS_SUBMENU, true);
      getTemplatePresentation().putClientProperty(ActionUtil.ALWAYS_VISIBLE_GROUP, true);
    }

    @Override
    public void actionPerformed(@NotNull AnActionEvent e) {
      // The popup has an empty title, uses speed search, hides disabled actions and shows up to 20
      // rows.
      ListPopup popup = JBPopupFactory.getInstance().createActionGroupPopup(
        "",
        this,
        e.getDataContext(),
        JBPopupFactory.ActionSelectionAid.SPEEDSEARCH,
        false,
        null,
        20,
        null,
        ActionPlaces.getPopupPlace("database"));

      DbUIUtil.showPopup(popup, null, e);
    }

    @Override
    public AnAction @NotNull [] getChildren(@Nullable AnActionEvent e) {
      DataSourcesSideTab dataSourcesTab = getDataSourcesTab(e);
      if (dataSourcesTab == null) return AnAction.EMPTY_ARRAY;
      // No callback is passed; the created source is still registered and selected by
      // onDataSourceCreated.
      List<AnAction> actions = dataSourcesTab.getAddActions(null);
      return actions.toArray(AnAction.EMPTY_ARRAY);
    }
  }
}
