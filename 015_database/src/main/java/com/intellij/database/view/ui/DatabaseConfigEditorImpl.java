/*
 * Hosts the database settings dialog: enabled side tabs for data sources, connection templates,
 * cloud connections, drivers and DDL mappings sit in a left vertical tab strip, and the selected
 * SidePanelItem's lazily created Configurable fills the right panel. Selection runs through
 * navigateTo, which swaps the right panel, records history and refreshes the two
 * ValidationComponents from the item's own error and from the shared problems collector. Activity
 * on one item is passed on to dependent items, such as driver edits to the data sources that use
 * that driver. Applying asks every enabled tab to apply, refills the tabs and then runs the
 * Progressive tasks that onChangesApplied collected during that window in one background task.
 * DataSourceSettings carries the facade and the new, not yet saved objects that the editor and its
 * tabs share.
 */
package com.intellij.database.view.ui;

import com.intellij.CommonBundle;
import com.intellij.database.DatabaseBundle;
import com.intellij.database.access.DatabaseCredentials;
import com.intellij.database.access.DatabaseCredentialsUi;
import com.intellij.database.cloud.explorer.CloudConnectionData;
import com.intellij.database.cloud.jba.DataSourceTemplate;
import com.intellij.database.connection.throwable.info.ErrorInfo;
import com.intellij.database.console.JdbcEngineUtils;
import com.intellij.database.dataSource.AbstractDataSourceConfigurable;
import com.intellij.database.dataSource.AbstractDatabaseConfigurable;
import com.intellij.database.dataSource.DataSourceConfigurable;
import com.intellij.database.dataSource.DataSourceUiUtil;
import com.intellij.database.dataSource.DatabaseDriver;
import com.intellij.database.dataSource.DatabaseDriverImpl;
import com.intellij.database.dataSource.DatabaseDriverManager;
import com.intellij.database.dataSource.DdlMapping;
import com.intellij.database.dataSource.LocalDataSource;
import com.intellij.database.dataSource.artifacts.DatabaseArtifactManager;
import com.intellij.database.dataSource.validation.DataSourceProblem;
import com.intellij.database.dataSource.validation.DataSourceProblemsCollector;
import com.intellij.database.dataSource.validation.DataSourceProblemsProvider;
import com.intellij.database.dataSource.validation.FixWithProgress;
import com.intellij.database.dataSource.validation.NamedProgressive;
import com.intellij.database.model.DasDataSource;
import com.intellij.database.model.RawDataSource;
import com.intellij.database.psi.DataSourceManager;
import com.intellij.database.psi.DbDataSource;
import com.intellij.database.psi.DbElement;
import com.intellij.database.psi.DbPsiFacade;
import com.intellij.database.util.DbUIUtil;
import com.intellij.database.util.DbUtil;
import com.intellij.database.view.ui.cloud.explorer.CloudConfigurable;
import com.intellij.database.view.ui.cloud.explorer.CloudConnectionSideTab;
import com.intellij.database.view.ui.cloud.jba.ConnectionTemplatesSideTab;
import com.intellij.icons.AllIcons;
import com.intellij.openapi.actionSystem.ActionToolbar;
import com.intellij.openapi.actionSystem.ActionUpdateThread;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.actionSystem.DataSink;
import com.intellij.openapi.actionSystem.UiDataProvider;
import com.intellij.openapi.actionSystem.impl.ActionButton;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.application.ModalityKt;
import com.intellij.openapi.application.ModalityState;
import com.intellij.openapi.application.impl.InternalUICustomization;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.options.Configurable;
import com.intellij.openapi.options.ConfigurationException;
import com.intellij.openapi.options.SettingsEditor;
import com.intellij.openapi.progress.ProgressIndicator;
import com.intellij.openapi.progress.Progressive;
import com.intellij.openapi.progress.Task;
import com.intellij.openapi.project.DumbAwareAction;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.Messages;
import com.intellij.openapi.ui.OnePixelDivider;
import com.intellij.openapi.ui.Splitter;
import com.intellij.openapi.util.ActionCallback;
import com.intellij.openapi.util.Comparing;
import com.intellij.openapi.util.Computable;
import com.intellij.openapi.util.Condition;
import com.intellij.openapi.util.Disposer;
import com.intellij.openapi.util.Key;
import com.intellij.openapi.util.ModificationTracker;
import com.intellij.openapi.util.NlsContexts;
import com.intellij.openapi.util.NlsSafe;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.Ref;
import com.intellij.openapi.util.SimpleModificationTracker;
import com.intellij.openapi.util.UserDataHolderBase;
import com.intellij.openapi.util.text.HtmlChunk;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.wm.IdeFocusManager;
import com.intellij.ui.ComponentUtil;
import com.intellij.ui.JBColor;
import com.intellij.ui.OnePixelSplitter;
import com.intellij.ui.ScrollPaneFactory;
import com.intellij.ui.SimpleColoredComponent;
import com.intellij.ui.UserActivityWatcher;
import com.intellij.ui.components.JBTabbedPane;
import com.intellij.ui.components.labels.LinkLabel;
import com.intellij.ui.components.panels.NonOpaquePanel;
import com.intellij.ui.components.panels.VerticalLayout;
import com.intellij.ui.navigation.History;
import com.intellij.ui.navigation.Place;
import com.intellij.ui.tabs.JBTabs;
import com.intellij.ui.tabs.JBTabsBorder;
import com.intellij.ui.tabs.JBTabsPosition;
import com.intellij.ui.tabs.TabInfo;
import com.intellij.ui.tabs.impl.DefaultTabPainterAdapter;
import com.intellij.ui.tabs.impl.JBDefaultTabPainter;
import com.intellij.ui.tabs.impl.JBTabsImpl;
import com.intellij.ui.tabs.impl.TabListOptions;
import com.intellij.ui.tabs.impl.TabPainterAdapter;
import com.intellij.ui.tabs.impl.themes.DefaultTabTheme;
import com.intellij.util.Function;
import com.intellij.util.IconUtil;
import com.intellij.util.ObjectUtils;
import com.intellij.util.Processor;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.util.containers.JBIterable;
import com.intellij.util.ui.HTMLEditorKitBuilder;
import com.intellij.util.ui.JBUI;
import com.intellij.util.ui.UIUtil;
import com.intellij.util.ui.update.UiNotifyConnector;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Graphics;
import java.awt.LayoutManager;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.function.Consumer;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JViewport;
import javax.swing.SwingConstants;
import javax.swing.border.CompoundBorder;
import javax.swing.event.HyperlinkEvent;

import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineScopeKt;

import org.jetbrains.annotations.ApiStatus;
import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.annotations.VisibleForTesting;

/**
 * This editor shows all configurable entities of the project, grouped in special side panel.
 */
@SuppressWarnings("unchecked")
@ApiStatus.Internal
public final class DatabaseConfigEditorImpl extends SettingsEditor<DatabaseConfigEditorImpl.DataSourceSettings> implements DatabaseConfigEditor, Place.Navigator {
  private static final Logger LOG = Logger.getInstance(DatabaseConfigEditorImpl.class);

  /**
   * Credential store returned by getSecretService; it comes from the settings when they supply
   * one, otherwise the constructor creates a fresh UI instance.
   */
  private final DatabaseCredentials myDatabaseCredentials;
  /**
   * Incremented by clearModifiedCache, so anyone holding getModificationTracker sees a new count
   * each time the items' modified flags are reset.
   */
  private final SimpleModificationTracker myModificationTracker = new SimpleModificationTracker();

  private final @NotNull DataSourceSettings mySettings;

  public final JPanel myRootPanel;
  private final JPanel myRightPanel;
  private final JPanel myInfoPanel;
  /**
   * Item whose editor fills the right panel; null means the right panel shows the "create a new
   * data source" placeholder instead.
   */
  private SidePanelItem<?,?> mySelectedItem;
  /**
   * Shows the first problem from myErrorsCollector for the selected item, unless the item displays
   * that problem itself.
   */
  private final ValidationComponent myValidationComponent;
  /**
   * Closeable; shows the error set on the selected item through showErrorNotification, and its
   * close link clears that error again.
   */
  private final ValidationComponent myErrorInfoComponent;

  /**
   * Holds validation problems per side-panel item; items join through ensureErrorProviderExistence
   * and update(item) re-evaluates one of them.
   */
  final DataSourceProblemsCollector<SidePanelItem<?, ?>> myErrorsCollector;

  private final UserDataHolderBase myUserDataHolder = new UserDataHolderBase();
  /**
   * True only while refillSidePanel runs, so stateChangedAsyncInner ignores the UI events that
   * repopulating the tabs produces.
   */
  private boolean myFilling = false;
  /**
   * Published to actions through MyRootPanel.uiDataSnapshot; the default one navigates through
   * this editor, and setHistory can replace it.
   */
  private com.intellij.ui.navigation.History myHistory = new History(this);

  /**
   * Assigned in createLeftPanel during construction; navigation methods depend on it being set.
   */
  private JBTabs mySidePanels;

  public final DataSourcesSideTab dsSideTab;
  final DriversSideTab myDrSideTab;
  final DdlMappingSideTab myMappingSideTab;
  private final CloudConnectionSideTab myCloudSideTab;
  final ConnectionTemplatesSideTab myConnectionTemplatesSideTab;
  
  /**
   * Non-null only inside applyEditorTo, between the tabs' onApply calls and the background run;
   * onChangesApplied appends to it.
   */
  private List<Progressive> myOnApplyTasks;
  /**
   * Created on first use by getCoroutineScope and cancelled when the editor is disposed.
   */
  private @Nullable CoroutineScope myCoroutineScope;
  
  public boolean isUsed(DatabaseDriver driver) {
    return dsSideTab.isUsed(driver);
  }

  /**
   * Fields are built in dependency order: each side tab receives this editor, the errors collector
   * needs dsSideTab's errors configurable, and createLeftPanel needs all tabs to exist. Filling
   * the tabs and choosing the first selection are postponed until the root panel is first shown.
   */
  DatabaseConfigEditorImpl(@NotNull DataSourceSettings settings) {
    int newDsAmount = settings.newDataSources.size();
    int newDrAmount = settings.newDrivers.size();
    // Logs only large setups; for example 12 new data sources and 3 new drivers logs both counts,
    // while 10 and 10 logs nothing.
    if (newDsAmount > 10 || newDrAmount > 10) LOG.info("Data Sources: " + newDsAmount + ", Drivers: " + newDrAmount);
    mySettings = settings;
    myDatabaseCredentials = mySettings.newCredentials == null ? DatabaseCredentialsUi.newUIInstance() : mySettings.newCredentials;
    myRootPanel = new MyRootPanel(new BorderLayout());
    // Marks the root panel so UserActivityWatcher does not watch it; ValidationComponent marks
    // itself the same way.
    UIUtil.putClientProperty(myRootPanel, UserActivityWatcher.DO_NOT_WATCH, true);
    myRightPanel = new NonOpaquePanel(new BorderLayout(0, 5));
    myValidationComponent = new ValidationComponent(false);
    myErrorInfoComponent = new ValidationComponent(true);
    myInfoPanel = new JPanel(new VerticalLayout(0));
    dsSideTab = new DataSourcesSideTab(this);
    myDrSideTab = new DriversSideTab(this);
    myMappingSideTab = new DdlMappingSideTab(this);
    myCloudSideTab = new CloudConnectionSideTab(this);
    myConnectionTemplatesSideTab = new ConnectionTemplatesSideTab(this);
    // Registered with this editor so the collector is disposed together with it.
    myErrorsCollector = new DataSourceProblemsCollector<>(dsSideTab.myErrorsConfigurable);
    Disposer.register(this, myErrorsCollector);
    Splitter mySplitter = new OnePixelSplitter(false, 0.3f);

    mySplitter.setFirstComponent(createLeftPanel());

    mySplitter.setSecondComponent(myRightPanel);
    mySplitter.setBorder(JBUI.Borders.customLine(JBColor.border(), 1, 0, 0, 0));

    myRootPanel.add(mySplitter, BorderLayout.CENTER);
    // Keeps the preferred size at least 980 by 600; a computed 700 by 650 becomes 980 by 650.
    Dimension d = myRootPanel.getPreferredSize();
    d.width = Math.max(d.width, 980);
    d.height = Math.max(d.height, 600);
    myRootPanel.setPreferredSize(d);

    // Lets data source configurables ask which drivers fit a given data source; the drivers tab
    // answers from its current, possibly edited, driver list.
    putUserData(DataSourceConfigurable.DRIVER_VARIANTS_PROVIDER, (Function<LocalDataSource, Collection<DatabaseDriver>>)
      dataSource -> myDrSideTab.getDrivers(JBIterable.of(dataSource)).toList());

    // First shown with no selection, which builds the placeholder panel, then resetTreeModel fills
    // every tab and navigates to settings.selection.
    UiNotifyConnector.doWhenFirstShown(myRootPanel, () -> {
      setSelectedEditor(null);
      resetTreeModel(mySettings);
    });
    DatabaseArtifactManager.getInstance().checkForUpdates();
    // On each artifact update v, a driver item is refreshed when its temp driver has artifacts and
    // v is null (any artifact) or matches one of them; refreshing reloads the configurable from
    // its temp copy, updates dependent data sources and drops the item's cached modified flag.
    ApplicationManager.getApplication().getMessageBus().connect(this).subscribe(DatabaseArtifactManager.TOPIC, v -> {
      ContainerUtil.process(myDrSideTab.getSidePanelItems(), new SidePanelItem.ItemsVisitor() {
        @Override
        boolean visit(SidePanelItem.DriverItem driverItem) {
          DatabaseDriverConfigurable configurable = driverItem.getConfigurable();
          DatabaseDriver driver = configurable == null ? null : configurable.getTempDriver();
          List<DatabaseDriver.ArtifactRef> artifacts = driver == null ? Collections.emptyList() : driver.getArtifacts();
          // A non-empty artifact list implies the driver and so the configurable were non-null,
          // which is why resetFromTemp below cannot see a null configurable.
          if (!artifacts.isEmpty() && (v == null || ContainerUtil.exists(artifacts, artifact -> DatabaseDriverImpl.matches(artifact, v)))) {
            configurable.resetFromTemp();
            updateDriverDependants(driver);
            driverItem.resetModifiedCache();
          }
          return true;
        }
      });
    });
  }


  /**
   * Does nothing when the data sources tab is disabled, since it then has no TabInfo in the strip.
   */
  public void navigateToDataSourcesTab() {
    if (dsSideTab.isEnable()) {
      mySidePanels.select(getInfo(dsSideTab), true);
    }
  }

  public void navigateToConnectionTemplates() {
    if (myConnectionTemplatesSideTab.isEnable()) {
      mySidePanels.select(getInfo(myConnectionTemplatesSideTab), true);
    }
  }

  /**
   * Visits items of all enabled tabs in getSideTabs order; stops and returns false as soon as the
   * processor returns false.
   */
  @SuppressWarnings("SSBasedInspection")
  private boolean processSidePanelItems(@NotNull Processor<SidePanelItem<?, ?>> processor) {
    return ContainerUtil.process(getSidePanelItems(), processor);
  }

  private JBIterable<SidePanelItem<?, ?>> getSidePanelItems() {
    return getSideTabs().flatten(DatabaseConfigSideTab::getSidePanelItems);
  }

  /**
   * Order matters: it fixes the strip order, which tab answers first in lookups, and that the
   * default tab is the first enabled one of data sources, templates, cloud, drivers, mappings.
   */
  private JBIterable<DatabaseConfigSideTab> getSideTabs() {
    return JBIterable.of(dsSideTab, myConnectionTemplatesSideTab, myCloudSideTab, myDrSideTab, myMappingSideTab)
      .filter(tab->tab.isEnable());
  }

  /**
   * The first enabled tab, in getSideTabs order, that maps the key to an item wins; null when no
   * tab does.
   */
  private @Nullable SidePanelItem<?, ?> getSidePanelItem(@Nullable Object key) {
    return getSideTabs().filterMap(tab -> tab.getSidePanelItem(key)).first();
  }

  /**
   * Matches by unique id because the given LocalDataSource may be a different instance from the
   * listed DbDataSource; when no item is found the update is dropped.
   */
  public void onDataSourceUpdated(@NotNull LocalDataSource dataSource) {
    DbDataSource dbDataSource = ContainerUtil.find(getDataSources(), ds -> ds.getUniqueId().equals(dataSource.getUniqueId()));
    SidePanelItem<?, ?> item = getSidePanelItem(dbDataSource);
    if (item == null) return;
    myErrorsCollector.update(item);
  }

  /**
   * Both the given driver and each data source's driver are mapped to their temp copies before
   * comparing, so data sources bound to the original or the edited driver match alike. Data
   * sources with a configurable get onDepActivity; those without one get a configurable created
   * only when the driver item is modified. Every matching data source is re-validated.
   */
  void updateDriverDependants(DatabaseDriver driver) {
    DatabaseDriver actualDriver = getTempTargetOrTarget(driver);
    SidePanelItem<?, ?> item = getSidePanelItem(driver);
    boolean modified = item != null && item.isModified();
    ContainerUtil.process(dsSideTab.getSidePanelItems(), new SidePanelItem.ItemsVisitor() {
      @Override
      boolean visit(SidePanelItem.DataSourceItem dataSourceItem) {
        LocalDataSource dataSource = dataSourceItem.extractActualLocalDataSource();
        DatabaseDriver dataSourceDriver = dataSource == null ? null : dataSource.getDatabaseDriver();
        if (dataSourceDriver != null && actualDriver == getTempTargetOrTarget(dataSourceDriver)) {
          AbstractDataSourceConfigurable configurable = (AbstractDataSourceConfigurable)dataSourceItem.getConfigurable();
          if (configurable != null) {
            configurable.onDepActivity();
          }
          else if (modified){
            createEditorIfNeeded(dataSourceItem);
          }
          myErrorsCollector.update(dataSourceItem);
        }
        return true;
      }
    });
  }

  /**
   * Re-validates the selected item, refreshes both validation displays and all tabs. When the
   * selected item is a driver, every data source using exactly that driver instance gets its
   * configurable created if needed and then actualizeDriver, so driver edits reach the data source
   * editors.
   */
  private void updateSidePanelImpl() {
    SidePanelItem<?, ?> item = mySelectedItem;
    if (item == null) return;
    myErrorsCollector.update(item);
    updateValidationProblem(mySelectedItem);
    getSideTabs().forEach((t)->t.revalidate());
    if (item.getObject() instanceof DatabaseDriver) {
      ContainerUtil.process(dsSideTab.getSidePanelItems(), new SidePanelItem.ItemsVisitor() {
        @Override
        boolean visit(SidePanelItem.DataSourceItem dsItem) {
          LocalDataSource source = dsItem.extractActualLocalDataSource();
          if (source != null && source.getDatabaseDriver() == item.getObject()) {
            DataSourceConfigurable conf = ObjectUtils.tryCast(createEditorIfNeeded(dsItem), DataSourceConfigurable.class);
            if (conf != null) {
              conf.actualizeDriver();
            }
            return true;
          }
          return true;
        }
      });
    }
  }

  /**
   * Activity on the selected item counts as an editor state change and triggers a full side-panel
   * refresh; activity on any other item only notifies its configurable. Data source and mapping
   * items then poke each other: data source activity reaches every mapping item and mapping
   * activity every data source item. Listeners of the editor are notified last.
   */
  public void onUiActivity(SidePanelItem<?, ?> item) {
    if (item == mySelectedItem) {
      stateChangedAsyncInner();
      updateSidePanelImpl();
    }
    else {
      Configurable configurable = item.getConfigurable();
      if (configurable instanceof AbstractDatabaseConfigurable) {
        ((AbstractDatabaseConfigurable)configurable).onUserActivity();
      }
    }
    item.accept(new SidePanelItem.ItemsVisitor() {
      @Override
      boolean visit(SidePanelItem.DataSourceItem dataSourceItem) {
        myMappingSideTab.getSidePanelItems().forEach(SidePanelItem::onDepActivity);
        return true;
      }

      @Override
      boolean visit(SidePanelItem.MappingItem mappingItem) {
        dsSideTab.getSidePanelItems().forEach(SidePanelItem::onDepActivity);
        return true;
      }
    });
    fireEditorStateChanged();
  }

  /**
   * Clears all cached modified flags so isModified is recomputed, notifies the selected
   * configurable and, for a driver, passes the change to dependent data sources via its temp
   * driver.
   */
  private void stateChangedAsyncInner() {
    if (myFilling) return;
    clearModifiedCache();
    Configurable configurable = mySelectedItem == null ? null : mySelectedItem.getConfigurable();
    if (configurable instanceof AbstractDatabaseConfigurable) {
      ((AbstractDatabaseConfigurable)configurable).onUserActivity();
    }
    if (configurable instanceof DatabaseDriverConfigurable) {
      updateDriverDependants(((DatabaseDriverConfigurable)configurable).getTempDriver());
    }
  }

  private @Nullable Place getPlace(@Nullable Object object) {
    SidePanelItem<?, ?> item = getSidePanelItem(object);
    return item == null ? null : item.getPlace();
  }

  /**
   * Re-resolves the item stored in the place by its object, so a Place recorded earlier leads to
   * the current item for that object, or to null when it no longer exists.
   */
  private @Nullable SidePanelItem<?, ?> getItem(@Nullable Place place) {
    SidePanelItem<?, ?> item = SidePanelItem.getItem(place);
    if (item != null) {
      item = getSidePanelItem(item.getObject());
    }
    return item;
  }

  @Override
  public void clearModifiedCache() {
    // Incremented before the per-item reset so tracker observers see the change even when there
    // are no items.
    myModificationTracker.incModificationCount();
    processSidePanelItems(item -> {
      item.resetModifiedCache();
      return true;
    });
  }

  @Override
  public void refresh() {
    updateSidePanelImpl();
  }

  @Override
  public @NotNull ModalityState getModalityState() {
    return ModalityState.stateForComponent(myRootPanel);
  }

  @Override
  public @NotNull Collection<DbDataSource> getDataSources() {
    return dsSideTab.getAllDataSources(mySettings);
  }

  public JBIterable<DdlMapping> getMappings() {
    return JBIterable.from(myMappingSideTab.getAllMappings(mySettings));
  }

  /**
   * Returns the description of the first problem the collector holds for the item; null when the
   * object has no item or the item has no problems.
   */
  @Override
  public String getProblem(Object o) {
    SidePanelItem<?, ?> item = getSidePanelItem(o);
    Set<DataSourceProblem> problems = item == null ? null : myErrorsCollector.getProblems(item);
    DataSourceProblem problem = item != null ? ContainerUtil.getFirstItem(problems) : null;
    return problem == null ? null : problem.getText().getDescription();
  }

  @Override
  public <T> @Nullable T getUserData(@NotNull Key<T> key) {
    return myUserDataHolder.getUserData(key);
  }

  @Override
  public <T> void putUserData(@NotNull Key<T> key, @Nullable T value) {
    myUserDataHolder.putUserData(key, value);
  }

  public void setHistory(com.intellij.ui.navigation.History history) {
    myHistory = history;
  }

  /**
   * Does nothing when the place resolves to the already selected item. Otherwise it swaps the
   * right panel, records history only when something ended up selected, and asks for focus once
   * the component is first shown. Other tabs lose their selection and the owning tab is selected.
   * It always returns ActionCallback.DONE, so callbacks added by callers run at once.
   */
  @Override
  public @NotNull ActionCallback navigateTo(@Nullable Place place, boolean requestFocus) {
    SidePanelItem<?, ?> item = getItem(place);
    if (item != mySelectedItem) {
      setSelectedEditor(item);
      if (mySelectedItem != null) {
        myHistory.pushQueryPlace();
        if (requestFocus) {
          Configurable configurable = mySelectedItem.getConfigurable();
          JComponent toFocus = configurable == null ? null : configurable.getPreferredFocusedComponent();
          if (toFocus != null) {
            UiNotifyConnector.doWhenFirstShown(toFocus, () ->
              IdeFocusManager.getInstance(mySettings.facade.getProject()).requestFocus(toFocus, false));
          }
        }
      }
      // With a null place this resolves to the tab currently selected in the strip, or to the
      // default tab.
      DatabaseConfigSideTab sideTab = getSideTab(place);
      for (DatabaseConfigSideTab other : getSideTabs()) {
        if (other != sideTab) other.resetSelection();
      }
      mySidePanels.select(getInfo(sideTab), false);
      sideTab.select(place);
    }
    return ActionCallback.DONE;
  }

  /**
   * Maps a side tab back to its TabInfo via the object stored in createLeftPanel; null when the
   * tab was not added.
   */
  private TabInfo getInfo(DatabaseConfigSideTab tab) {
    return ContainerUtil.find(mySidePanels.getTabs(), t -> t.getObject() == tab);
  }

  /**
   * Tries the object's place first; if there is none, asks which tab owns the object, and
   * otherwise falls back to the place lookup, which for a null place yields the selected or
   * default tab.
   */
  private @NotNull DatabaseConfigSideTab getSideTab(@Nullable Object object) {
    Place place = getPlace(object);
    if (place == null && object != null) {
      DatabaseConfigSideTab tab = getSideTabs().find(t -> t.isMine(object));
      if (tab != null) return tab;
    }
    return getSideTab(place);
  }
  /**
   * Falls back to the tab currently shown in the strip and then to the first enabled tab, so the
   * result is never null while any tab is enabled.
   */
  private @NotNull DatabaseConfigSideTab getSideTab(@Nullable Place place) {
    DatabaseConfigSideTab res = getSideTabs().find(t -> t.getItem(place) != null);
    if (res != null) return res;
    TabInfo selected = mySidePanels.getSelectedInfo();
    res = selected == null ? null : ObjectUtils.tryCast(selected.getObject(), DatabaseConfigSideTab.class);
    return res == null ? getDefaultSideTab() : res;
  }

  private @NotNull DatabaseConfigSideTab getDefaultSideTab() {
    // Throws when every side tab is disabled.
    return Objects.requireNonNull(getSideTabs().first());
  }

  @Override
  public void queryPlace(@NotNull Place place) {
    // Stores the current item in the place so history can navigate back to it.
    SidePanelItem.setItem(place, mySelectedItem);
  }

  /**
   * Focuses the selected editor only when it shows the object that settings.selection asked for;
   * otherwise focus goes to the default tab's list.
   */
  public JComponent getPreferredFocusedComponent() {
    if (mySettings.selection != null && mySelectedItem != null &&
        mySelectedItem.getObject() == mySettings.selection) {
      Configurable configurable = mySelectedItem.getConfigurable();
      JComponent toFocus = configurable == null ? null : configurable.getPreferredFocusedComponent();
      if (toFocus != null) return toFocus;
    }
    return getDefaultSideTab().getList();
  }

  @Override
  protected void disposeEditor() {
    super.disposeEditor();
    getSideTabs().forEach(d -> d.disposeUi());
    // Drops new data sources that are no longer valid from the shared settings, so reused settings
    // hold only valid entries.
    mySettings.newDataSources.removeIf(o -> !o.isValid());
  }

  public String getHelpTopic() {
    Configurable configurable = mySelectedItem == null ? null : mySelectedItem.getConfigurable();
    return configurable == null ? null : configurable.getHelpTopic();
  }

  public boolean isAnyEditorModified() {
    return getSideTabs().find(t -> t.isAnyEditorModified()) != null;
  }

  /**
   * Refills the tabs and reselects, then resets just the configurables of modified items; a
   * modified item is expected to already have a configurable, hence requireNonNull.
   */
  @Override
  protected void resetEditorFrom(@NotNull final DataSourceSettings settings) {
    resetTreeModel(settings);
    processSidePanelItems(item -> {
      if (item.isModified()) {
        Objects.requireNonNull(item.getConfigurable()).reset();
      }
      return true;
    });
    clearModifiedCache();
  }

  /**
   * myOnApplyTasks is opened before the tabs apply so onChangesApplied accepts tasks, and closed
   * after the refill so later calls throw. The queued tasks run in order on one background task; a
   * RuntimeException is logged and the next task still runs. The refill uses mySettings, not the
   * settings argument.
   */
  @Override
  protected void applyEditorTo(@NotNull final DataSourceSettings settings) throws ConfigurationException {
    myOnApplyTasks = new ArrayList<>();

    for (DatabaseConfigSideTab tab:getSideTabs()) {
      tab.onApply();
    }
    clearModifiedCache();
    refillSidePanel(mySettings, true);
    List<Progressive> queue = myOnApplyTasks;
    myOnApplyTasks = null;
    new Task.Backgroundable(mySettings.facade.getProject(), DatabaseBundle.message("progress.title.DatabaseConfigEditor.applying.changes.to.data.sources"), false){

      @Override
      public void run(final @NotNull ProgressIndicator indicator) {
        indicator.setIndeterminate(false);
        for (int i = 0; i < queue.size(); i++) {
          Progressive task = queue.get(i);
          // Progress is set before each task: with 4 tasks the fraction goes 0, 0.25, 0.5, 0.75.
          indicator.setFraction((double)i / queue.size());
          try {
            task.run(indicator);
          }
          catch (RuntimeException e) {
            LOG.warn(e);
          }
        }
      }
    }.queue();
    // Runs right after queuing, so the facade caches are cleared without waiting for the
    // background tasks.
    mySettings.facade.clearCaches();
  }

  /**
   * Fills from the given settings but navigates to the selection stored in mySettings, through the
   * Object overload of navigateTo.
   */
  private void resetTreeModel(DataSourceSettings settings) {
    refillSidePanel(settings, false);
    navigateTo(mySettings.selection, false);
  }

  @Override
  protected @NotNull JComponent createEditor() {
    return myRootPanel;
  }

  /**
   * Only items that implement DataSourceProblemsProvider are registered, and each one at most
   * once.
   */
  void ensureErrorProviderExistence(@NotNull SidePanelItem<?, ?> item) {
    DataSourceProblemsProvider provider = ObjectUtils.tryCast(item, DataSourceProblemsProvider.class);
    if (provider == null) return;
    if (!myErrorsCollector.contains(item)) {
      myErrorsCollector.add(item, provider);
    }
  }

  /**
   * myFilling is reset in finally so a failing tab does not leave the editor ignoring user
   * activity.
   */
  void refillSidePanel(@NotNull DataSourceSettings settings, boolean keepSelection) {
    myFilling = true;
    try {
      for (DatabaseConfigSideTab tab:getSideTabs()) {
        tab.refillSidePanel(settings, keepSelection);
      }
    }
    finally {
      myFilling = false;
    }
  }

  /**
   * Groups data sources as 2 and drivers as 1; every other object, including null, is 0.
   */
  public int getDataSourceGroup(@Nullable Object object) {
    switch (Kind.kindOf(object)) {
      case DATABASE:
        return 2;
      case DRIVER:
        return 1;
      default:
        return 0;
    }
  }

  /**
   * Builds the left tab strip. The painter comes from the UI customization when it provides one,
   * otherwise a default painter using the side panel background for both normal and inactive
   * colored tabs; the strip border is not painted. Each enabled tab is icon-only: icon scaled by
   * 1.2, label text removed, name as tooltip, and the tab itself stored as the TabInfo object so
   * getInfo and getSideTab can map back.
   */
  private JComponent createLeftPanel() {
    TabListOptions options =
      new TabListOptions(false, true, false, false, false, JBTabsPosition.left, false, false);
    mySidePanels = new JBTabsImpl(getProject(), getProject(), null, options) {
      @Override
      protected @NotNull TabPainterAdapter createTabPainterAdapter() {
        InternalUICustomization customization = InternalUICustomization.getInstance();
        if (customization != null) {
          TabPainterAdapter painter = customization.getCommonTabPainterAdapter();
          if (painter != null) return painter;
        }
        return new DefaultTabPainterAdapter(new JBDefaultTabPainter(new DefaultTabTheme() {
          @Override
          public Color getBackground() {
            return UIUtil.SIDE_PANEL_BACKGROUND;
          }

          @Override
          public @NotNull Color getInactiveColoredTabBackground() {
            return UIUtil.SIDE_PANEL_BACKGROUND;
          }
        }));
      }

      @Override
      protected @NotNull JBTabsBorder createTabBorder() {
        return new JBTabsBorder(this) {
          @Override
          public void paintBorder(Component c, Graphics g, int x, int y, int width, int height) {
          }
        };
      }
    };
    mySidePanels.getComponent().setOpaque(true);
    if (mySidePanels instanceof JBTabbedPane) {
      ((JBTabbedPane)mySidePanels).setTabComponentInsets(null);
    }

    mySidePanels.getComponent().setBackground(UIUtil.SIDE_PANEL_BACKGROUND);

    for (DatabaseConfigSideTab tab:getSideTabs()) {
      TabInfo info = new TabInfo(tab.getComponent());
      Icon icon = tab.getIcon();
      if (icon!=null) icon = IconUtil.scale(icon, null, 1.2f);
      info.setIcon(icon);
      info.setObject(tab);
      info.setTooltipText(HtmlChunk.text(tab.getName()));
      mySidePanels.addTab(info);
      if (info.tabLabel != null) {
        SimpleColoredComponent labelComponent = ObjectUtils.tryCast(info.tabLabel.getLabelComponent(), SimpleColoredComponent.class);
        if (labelComponent != null) labelComponent.setIconTextGap(0);
        info.tabLabel.setAlignmentToCenter(true);
        info.tabLabel.setText(null);
      }
    }
    return mySidePanels.getComponent();
  }

  public @NotNull Project getProject() {
    return mySettings.facade.getProject();
  }

  public @Nullable String getObjectName(@Nullable Object o) {
    SidePanelItem<?, ?> item = getSidePanelItem(o);
    return item == null ? null : item.getName();
  }

  /**
   * Creates the item's configurable at most once and returns it; null for a null item, and still
   * null when creation yields none.
   */
  static Configurable createEditorIfNeeded(@Nullable SidePanelItem<?, ?> item) {
    if (item != null && item.getConfigurable() == null) {
      item.createConfigurable();
    }
    return item == null ? null : item.getConfigurable();
  }

  /**
   * Returns early only when the same item is already shown; with an empty panel even a repeated
   * null rebuilds the placeholder. The item's component goes in the center and, below it, the
   * error component, the validation component and the configurable's common bar if any.
   * beforeShowNotify runs before the component is added; validation is refreshed and the dialog
   * bounds adjusted afterwards.
   */
  private void setSelectedEditor(@Nullable SidePanelItem<?, ?> item) {
    if (item == mySelectedItem && myRightPanel.getComponentCount() != 0) return;
    myRightPanel.removeAll();
    myInfoPanel.removeAll();
    mySelectedItem = item;
    createEditorIfNeeded(item);
    if (item != null && item.getConfigurable() != null) {
      AbstractDatabaseConfigurable<?> dbConfigurable = ObjectUtils.tryCast(item.getConfigurable(), AbstractDatabaseConfigurable.class);
      JComponent bottom = null;
      if (dbConfigurable != null) {
        dbConfigurable.beforeShowNotify();
        bottom = dbConfigurable.getCommonBar();
      }
      myRightPanel.add(Objects.requireNonNull(item.getComponent()), BorderLayout.CENTER);
      myInfoPanel.add(myErrorInfoComponent);
      myInfoPanel.add(myValidationComponent);
      if (bottom != null) {
        myInfoPanel.add(bottom);
      }
      myRightPanel.add(myInfoPanel, BorderLayout.SOUTH);
    }
    else {
      myRightPanel.add(getDefaultEmptyRightPanel(), BorderLayout.CENTER);
    }
    updateCurrentValidationProblem();
    UIUtil.setupEnclosingDialogBounds(myRootPanel);
  }

  /**
   * Splits the localized sentence at the placeholder so the real add button sits mid-sentence; its
   * data context comes from the data sources list, so the action behaves as if invoked there.
   */
  private @NotNull JComponent getDefaultEmptyRightPanel() {
    JPanel panel = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
    panel.setBorder(JBUI.Borders.empty(10));
    String placeholder = "/*placeholder*/";
    String message = DatabaseBundle.message("DatabaseConfigEditor.press.the.0.button.to.create.a.new.data.source", placeholder);
    panel.add(new JLabel(StringUtil.substringBefore(message, placeholder)));
    ActionButton addIcon = new ActionButton(dsSideTab.myAddAction,
                                            dsSideTab.myAddAction.getTemplatePresentation().clone(), "MainToolbar", ActionToolbar.DEFAULT_MINIMUM_BUTTON_SIZE) {
      @Override
      protected DataContext getDataContext() {
        return ActionToolbar.getDataContextFor(dsSideTab.getList());
      }
    };
    addIcon.setBorder(JBUI.Borders.empty(0, 4));
    panel.add(addIcon);
    panel.add(new JLabel(StringUtil.substringAfter(message, placeholder)));
    JScrollPane scrollPane = ScrollPaneFactory.createScrollPane(panel, true);
    return scrollPane;
  }

  /**
   * Objects of kind OTHER always count as unique. Only items of the same kind are compared, and
   * the source's own item (directly or as a DbElement delegate) is skipped. A clash needs equal
   * name and equal group, where only RawDataSource has a group: two data sources named "db" in
   * groups "a" and "b" are unique, in the same group they are not.
   */
  @Override
  public boolean isObjectNameUnique(@Nullable Object source, final String name) {
    Kind kind = Kind.kindOf(source);
    if (kind == Kind.OTHER) return true;
    String group = getGroup(source);
    return processSidePanelItems(item -> {
      Object o = item.getObject();
      if (Kind.kindOf(o) != kind) return true;
      if (o == source || (o instanceof DbElement && ((DbElement)o).getDelegate() == source)) return true;
      return !Objects.equals(item.getName(), name) || !Objects.equals(getGroup(o), group);
    });
  }

  private static @Nullable String getGroup(@Nullable Object source) {
    return source instanceof RawDataSource ? ((RawDataSource)source).getGroupName() : null;
  }

  /**
   * Collects the names of every item in the tab that owns the source except the source's own item,
   * then lets DbUtil.generateUniqueName pick a name not in that set.
   */
  @Override
  public @NotNull String generateObjectName(@Nullable Object source, final String baseName) {
    final Set<String> existingNames = new HashSet<>();
    final DatabaseConfigSideTab tab = getSideTab(source);
    ContainerUtil.process(tab.getSidePanelItems(), new SidePanelItem.ItemsVisitor() {
      @Override
      boolean visit(SidePanelItem.DataSourceItem dataSourceItem) {
        if (dataSourceItem.getObject().getDelegate() != source) {
          existingNames.add(dataSourceItem.getName());
        }
        return true;
      }

      @Override
      boolean visit(SidePanelItem.DriverItem driverItem) {
        if (driverItem.getObject() != source) {
          existingNames.add(driverItem.getName());
        }
        return true;
      }

      @Override
      boolean visit(SidePanelItem.MappingItem mappingItem) {
        if (mappingItem.getObject() != source) {
          existingNames.add(mappingItem.getName());
        }
        return true;
      }

      @Override
      boolean visit(SidePanelItem.CloudItem cloudItem) {
        if (cloudItem.getObject() != source) {
          existingNames.add(cloudItem.getName());
        }
        return true;
      }
    });
    String s = DbUtil.generateUniqueName(baseName, existingNames);
    return s;
  }

  public @NotNull DataSourceSettings getSettings() {
    return mySettings;
  }

  public @NotNull ModificationTracker getModificationTracker() {
    return myModificationTracker;
  }

  /**
   * Falls back to the item whose configurable edits the object as its temp target, so navigation
   * also works with edited copies; a null place is then handled by navigateTo(Place).
   */
  @Override
  public @NotNull ActionCallback navigateTo(@Nullable Object object, boolean requestFocus) {
    Place place = getPlace(object);
    if (place == null) {
      SidePanelItem<?, ?> item = findItemByTemp(object);
      if (item != null) {
        place = item.getPlace();
      }
    }
    return this.navigateTo(place, requestFocus);
  }

  /**
   * Only items whose configurable already exists can match, because uncreated configurables have
   * no temp target.
   */
  private @Nullable SidePanelItem<?, ?> findItemByTemp(@Nullable Object object) {
    if (object == null) return null;
    return getSidePanelItems().find(candidate -> {
      AbstractDatabaseConfigurable<?> configurable = ObjectUtils.tryCast(candidate.getConfigurable(), AbstractDatabaseConfigurable.class);
      return configurable != null && configurable.isTempTarget(object);
    });
  }

  /**
   * Matches by identity or by DbElement delegate, then by temp target; a configurable is created
   * only when createIfNeeded is set, and null is returned when it is not of the requested class.
   */
  @Override
  public <T, C> @Nullable C getConfigurable(@Nullable T target, boolean createIfNeeded, @NotNull Class<C> clazz) {
    JBIterable<SidePanelItem<?, ?>> items = getSidePanelItems();
    Condition<Object> isTarget = o -> o == target || (o instanceof DbElement && ((DbElement)o).getDelegate() == target);
    SidePanelItem<?, ?> item = items.find(candidate -> isTarget.value(candidate.getObject()));
    if (item == null) item = findItemByTemp(target);
    if (item == null) return null;
    if (item.getConfigurable() == null && createIfNeeded) {
      item.createConfigurable();
    }
    return ObjectUtils.tryCast(item.getConfigurable(), clazz);
  }

  /**
   * Never creates a configurable: without one the target itself is returned, otherwise the
   * configurable's editable copy.
   */
  @Override
  public @NotNull <T> T getTempTargetOrTarget(@NotNull T target) {
    AbstractDatabaseConfigurable<T> configurable = getConfigurable(target, false, AbstractDatabaseConfigurable.class);
    Object o = configurable == null ? target : configurable.getTempTarget();
    return (T)o;
  }

  /**
   * A null exception clears the source's error. Cloud errors use the raw message; others go
   * through JdbcEngineUtils, which also supplies fixes. An empty message shows nothing and leaves
   * any existing error in place. Each fix becomes a Runnable at index i, linked as "ACTION" plus i
   * after the message. Action-less non-cloud messages are shortened here; the overload applies the
   * same shortening to any message passed without actions.
   */
  @Override
  public void showErrorNotification(@NotNull AbstractDatabaseConfigurable<?> source, @NotNull Object id, @Nullable Exception e) {
    if (e == null) {
      showErrorNotification(source, id, null, null);
      return;
    }

    LocalDataSource dataSource = source instanceof DataSourceConfigurable ? ((DataSourceConfigurable)source).getDataSource() : null;
    String message;
    List<ErrorInfo.Fix> fixes = List.of();
    if (source instanceof CloudConfigurable) {
      message = e.getMessage();
    }
    else {
      ErrorInfo errorInfo = JdbcEngineUtils.getErrorInfo(e, dataSource, source.getProject());
      message = errorInfo.getMessage();
      fixes = errorInfo.getFixes();
    }
    if (StringUtil.isEmpty(message)) {
      return;
    }
    @NlsSafe StringBuilder longText = new StringBuilder();
    longText.append(message);
    Object[] actions = new Object[fixes.size()];
    for (int i = 0; i < fixes.size(); i++) {
      ErrorInfo.Fix fix = fixes.get(i);
      actions[i] = (Runnable)() -> DataSourceUiUtil.applyFix(source.getProject(), fix, source.getController());
      longText.append("&nbsp;&nbsp;&nbsp;&nbsp;<a href=\"ACTION").append(i).append("\">")
        .append(fix.getName()).append("</a>");
    }

    Pair<@NlsContexts.NotificationContent String, Object[]> patched = patchMessages(longText.toString(), actions);
    if (patched != null && !(source instanceof CloudConfigurable)) {
      showErrorNotification(source, id, DatabaseBundle.message("notification.title.DatabaseConfigEditor.error"), patched.first, patched.second);
    }
    else {
      showErrorNotification(source, id, DatabaseBundle.message("notification.title.DatabaseConfigEditor.error"), longText.toString(), actions);
    }
  }

  /**
   * For a message without link actions, shortens it to its first line (dropping known exception class prefixes)
   * and adds a "view" link showing the full text.
   */
  private static @Nullable Pair<@NlsContexts.NotificationContent String, Object[]> patchMessages(@NlsContexts.NotificationContent @Nullable String message,
                                                                                                     @NotNull Object @NotNull ... linkActions) {
    // Messages with link actions, and null messages, are left unchanged by returning null.
    if (linkActions.length != 0 || message == null) return null;
    String shortText = message;
    int div = message.indexOf('\n');
    // Cuts at the first newline only when it lies beyond index 5: "Error\ndetails" stays whole,
    // "Cannot connect\ndetails" becomes "Cannot connect".
    if (div > 5) shortText = shortText.substring(0, div);

    for (String exName : Arrays.asList("java.lang.IllegalArgumentException", "com.intellij.execution.ExecutionException", "com.jcraft.jsch.")) {
      // A prefix is stripped only when the text is at least 10 characters longer than it, so a
      // bare class name is kept.
      if (shortText.length() < exName.length() + 10 || !shortText.startsWith(exName)) continue;
      int len = exName.length();
      // A package prefix ending in "." is cut alone, a class name only together with ": ". For
      // example "java.lang.IllegalArgumentException: bad port value" becomes "bad port value", and
      // "com.jcraft.jsch.JSchException: Auth fail" becomes "JSchException: Auth fail".
      int offset = exName.endsWith(".") ? len : shortText.startsWith(": ", len) ? len + 2 : -1;
      if (offset < 0) continue;
      shortText = shortText.substring(offset);
    }
    // Trimmed to 80 characters and XML-escaped; the view link is appended after escaping so its
    // markup survives.
    shortText = StringUtil.escapeXmlEntities(StringUtil.trimLog(shortText, 80));
    // Any difference adds the link, so escaping alone, such as a "<" in the message, also offers
    // the full text.
    if (!Objects.equals(message, shortText)) {
      shortText += " (<a href=\"$ACTION0\">view</a>)";
    }
    // Shows the full, unshortened message in an error dialog; it is returned even when no view
    // link was added.
    class ViewAction implements Runnable {
      @Nullable private final @NlsContexts.NotificationContent String myMessage;

      ViewAction(@Nullable @NlsContexts.NotificationContent String message) { myMessage = message; }

      @Override
      public void run() {
        Messages.showIdeaMessageDialog(null, myMessage, DatabaseBundle.message("message.title.connection.error"),
                                       new String[]{CommonBundle.getOkButtonText()}, 0, Messages.getErrorIcon(), null);
      }

      /**
       * Equality by message, so patching the same message twice yields equal actions.
       */
      @Override
      public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ViewAction action = (ViewAction)o;

        return Objects.equals(myMessage, action.myMessage);
      }

      @Override
      public int hashCode() {
        return myMessage != null ? myMessage.hashCode() : 0;
      }
    }
    return Pair.create(shortText, new Object[]{new ViewAction(message)});
  }

  @Override
  public void showErrorNotification(@NotNull AbstractDatabaseConfigurable<?> source,
                                    @NotNull Object id,
                                    @NlsContexts.NotificationTitle @Nullable String title,
                                    @NlsContexts.NotificationContent @Nullable String message,
                                    @NotNull Object @NotNull ... linkActions) {

    Pair<@NlsContexts.NotificationContent String, Object[]> patched = patchMessages(message, linkActions);
    if (patched != null) {
      message = patched.first;
      linkActions = patched.second;
    }

    // A null title or message turns this call into a clear request.
    DataSourceProblem dataSourceProblem = title == null || message == null ?
                                          null : new DataSourceProblem(source, id, DataSourceProblem.Level.ERROR,
                                                                       new DataSourceProblem.HyperText(title, message, message,
                                                                                                       linkActions), null);
    // Only the first item whose configurable is the source is updated, then the scan stops.
    processSidePanelItems(item -> {
      if (item.getConfigurable() == source) {
        // A clear only removes an error that is absent or has the same id, so clearing id A leaves
        // an error posted under id B in place.
        if (dataSourceProblem != null || item.getDataSourceProblem() == null ||
            Comparing.equal(item.getDataSourceProblem().getId(), id)) {
          item.setDataSourceProblem(dataSourceProblem);
        }
        return false;
      }
      return true;
    });
    // The display is refreshed only when the source belongs to the selected item; other items show
    // their error once selected.
    if (mySelectedItem != null && mySelectedItem.getConfigurable() == source) {
      updateValidationProblem(mySelectedItem);
    }
  }

  @Override
  public @NotNull DatabaseCredentials getSecretService() {
    return myDatabaseCredentials;
  }

  /**
   * Returns null when no item owns the configurable. The action is visible and enabled only while
   * that item is modified, is updated on the EDT and resets the configurable.
   */
  @Override
  public @Nullable AnAction createResetAction(@Nullable Configurable configurable) {
    if (configurable == null) return null;
    Ref<SidePanelItem<?, ?>> itemRef = Ref.create();
    processSidePanelItems(sidePanelItem -> {
      if (sidePanelItem.getConfigurable() == configurable) {
        itemRef.set(sidePanelItem);
        return false;
      }
      return true;
    });
    SidePanelItem<?, ?> item = itemRef.get();
    if (item == null) return null;
    return new DumbAwareAction(DatabaseBundle.messagePointer("database.config.rollback.changes"), AllIcons.Actions.Rollback) {
      @Override
      public @NotNull ActionUpdateThread getActionUpdateThread() {
        return ActionUpdateThread.EDT;
      }

      @Override
      public void update(@NotNull AnActionEvent e) {
        e.getPresentation().setEnabledAndVisible(item.isModified());
      }

      @Override
      public void actionPerformed(@NotNull AnActionEvent e) {
        configurable.reset();
      }
    };
  }

  @Override
  public @NotNull List<AnAction> getAddLocalDataSourceActions(@Nullable Consumer<DasDataSource> switchToDataSourceCallback) {
    return dsSideTab.getAddActions(switchToDataSourceCallback);
  }

  /**
   * Dispatches on the created object's type to the tab that adds and shows it; a raw data source
   * without a matching manager is logged as an error, and objects of other types are ignored.
   */
  @Override
  public void onCreated(@NotNull Object target, @Nullable JComponent callable) {
    if (target instanceof RawDataSource ds) {
      DbPsiFacade facade = mySettings.facade;
      DataSourceManager<RawDataSource> manager = DataSourceManager.byDataSource(facade.getProject(), ds.getClass());
      if (manager == null) {
        LOG.error("Unknown data source type " + target.getClass().getSimpleName());
        return;
      }
      dsSideTab.onDataSourceCreated(facade, manager, ds);
    }
    else if (target instanceof DatabaseDriver) {
      myDrSideTab.addNewDriverAndNavigate((DatabaseDriver)target);
    }
    else if (target instanceof DdlMapping) {
      myMappingSideTab.addNewMappingAndNavigate((DdlMapping)target);
    }
    else if (target instanceof DataSourceTemplate<?>) {
      myConnectionTemplatesSideTab.addNewTemplateAndNavigate((DataSourceTemplate<?>)target, callable);
    }
  }

  @Override
  public void onDriverDownloaded(@NotNull DatabaseDriver driver) {
    // Creates the driver configurable if needed so it can reload from its temp copy before
    // dependent data sources are updated.
    DatabaseDriverConfigurable configurable = getConfigurable(driver, true, DatabaseDriverConfigurable.class);
    if (configurable != null) {
      configurable.resetFromTemp();
    }
    updateDriverDependants(driver);
  }

  /**
   * Valid only during applyEditorTo; outside it the task is dropped in unit test mode and rejected
   * with IllegalStateException otherwise.
   */
  @Override
  public void onChangesApplied(@NotNull Progressive task) {
    if (myOnApplyTasks == null) {
      if (ApplicationManager.getApplication().isUnitTestMode()) return;
      throw new IllegalStateException("Should be called when applying");
    }
    myOnApplyTasks.add(task);
  }

  void updateCurrentValidationProblem() {
    updateValidationProblem(mySelectedItem);
  }

  /**
   * The error component shows the item's own error; the validation component shows the first
   * collected problem. A SILENT problem is never shown: a FixWithProgress attached to it runs at
   * once in a modal task, and both the item's inline display and the bottom component are cleared.
   * Otherwise the item may display the problem inline, and when it does the bottom component stays
   * hidden. The item then gets onDepActivity.
   */
  private void updateValidationProblem(@Nullable SidePanelItem<?, ?> item) {
    DataSourceProblem error = item == null ? null : item.getDataSourceProblem();
    myErrorInfoComponent.updateWarning(error);
    DataSourceProblem problem = ContainerUtil.getFirstItem(myErrorsCollector.getProblems(item));
    if (problem != null && problem.getLevel() == DataSourceProblem.Level.SILENT) {
      Object fix = problem.getFix();
      if (fix instanceof FixWithProgress fixWithProgress) {
        Project project = mySettings.facade.getProject();
        new Task.Modal(project, fixWithProgress.getName(), true) {
          @Override
          public void run(@NotNull ProgressIndicator indicator) {
            fixWithProgress.run(indicator, DatabaseConfigEditorImpl.this);
          }
        }.queue();
      }
      if (item != null) item.displayProblem(null);
      myValidationComponent.updateWarning(null);
    }
    else {
      myValidationComponent.updateWarning(item != null && item.displayProblem(problem) ? null : problem);
    }
    if (item != null) {
      item.onDepActivity();
    }
  }

  /**
   * Dispatches on runtime type and the first matching branch wins, so an action that is also a
   * Runnable runs as a Runnable. The side panel is refreshed and the selected configurable
   * notified even when no branch matched.
   */
  @Override
  public void processAction(Object action) {
    Project project = mySettings.facade.getProject();
    if (action instanceof  Runnable) {
      ((Runnable)action).run();
    }
    else if (action instanceof Computable) {
      ((Computable<?>)action).compute();
    }
    else if (action instanceof DatabaseConfigEditorConsumer) {
      ((DatabaseConfigEditorConsumer)action).run(this);
    }
    else if (action instanceof FixWithProgress) {
      FixWithProgress fixWithProgress = (FixWithProgress)action;
      DatabaseConfigEditor configEditor = this;
      new Task.Modal(project, fixWithProgress.getName(), true) {
        @Override
        public void run(@NotNull ProgressIndicator indicator) {
          fixWithProgress.run(indicator, configEditor);
        }
      }.queue();
    }
    else if (action instanceof Progressive) {
      NamedProgressive named = ObjectUtils.tryCast(action, NamedProgressive.class);
      // A Progressive that is not a NamedProgressive gets an empty task title.
      new Task.Modal(project, named == null ? "" : named.getName(), true) {
        @Override
        public void run(@NotNull ProgressIndicator indicator) {
          ((Progressive)action).run(indicator);
        }
      }.queue();
    }
    else if (action instanceof DataSourceProblem.Navigate) {
      navigateTo(((DataSourceProblem.Navigate)action).target, false);
    }
    else if (action instanceof DataSourceProblem.NewUrlTemplate) {
      DataSourceProblem.NewUrlTemplate newUrlTemplate = (DataSourceProblem.NewUrlTemplate)action;
      DatabaseDriverConfigurable configurable = getConfigurable(newUrlTemplate.driver, true, DatabaseDriverConfigurable.class);
      // Prefers the driver held by the driver configurable over the one stored in the action,
      // falling back to the stored driver when no configurable exists.
      addTemplate(ObjectUtils.notNull((configurable == null ? null : configurable.getDriver()), newUrlTemplate.driver), newUrlTemplate.template);
    }
    else if (action instanceof DataSourceProblem.FocusDriverClass) {
      DataSourceProblem.FocusDriverClass focusDriverClass = (DataSourceProblem.FocusDriverClass)action;
      focusDriverClassSelector(focusDriverClass.driver);
    }
    else if (action instanceof ErrorInfo.Fix) {
      DataSourceUiUtil.applyFix(project, (ErrorInfo.Fix)action, this);
    }

    updateSidePanelImpl();
    AbstractDatabaseConfigurable<?> c =
      mySelectedItem == null ? null : (AbstractDatabaseConfigurable<?>)ObjectUtils.tryCast(mySelectedItem.getConfigurable(), AbstractDatabaseConfigurable.class);
    if (c != null) c.onUserActivity();
  }

  /**
   * Synchronized lazy creation; the scope takes the modality of the root panel at first call and
   * is cancelled when the editor is disposed.
   */
  @Override
  public synchronized @NotNull CoroutineScope getCoroutineScope() {
    if (myCoroutineScope == null) {
      myCoroutineScope = CoroutineScopeKt.CoroutineScope(ModalityKt.asContextElement(getModalityState()));
      Disposer.register(this, () -> CoroutineScopeKt.cancel(myCoroutineScope, null));
    }
    return myCoroutineScope;
  }

  /**
   * navigateTo returns a done callback, so the template is added right away, to the now selected
   * item, and only when that item's configurable is a driver configurable.
   */
  private void addTemplate(@NotNull DatabaseDriver driver, final @NotNull String template) {
    ActionCallback callback = this.navigateTo(driver, false);
    callback.doWhenDone(() -> {
      DatabaseDriverConfigurable configurable =
        mySelectedItem == null ? null : ObjectUtils.tryCast(mySelectedItem.getConfigurable(), DatabaseDriverConfigurable.class);
      if (configurable == null) return;
      configurable.addNewUrlTemplate(template);
    });
  }

  /**
   * Same pattern as addTemplate: navigate to the driver, then focus its driver class selector if
   * the selected editor is a driver configurable.
   */
  private void focusDriverClassSelector(@NotNull DatabaseDriver driver) {
    ActionCallback callback = this.navigateTo(driver, false);
    callback.doWhenDone(() -> {
      DatabaseDriverConfigurable configurable =
        mySelectedItem == null ? null : ObjectUtils.tryCast(mySelectedItem.getConfigurable(), DatabaseDriverConfigurable.class);
      if (configurable == null) return;
      configurable.focusDriverClassSelector();
    });
  }

  /**
   * A driver unknown to DatabaseDriverManager is added to the new drivers, at most once; the
   * drivers tab undeletes it and the side panel is refilled later on the UI thread, keeping the
   * selection.
   */
  public void resurrectDriver(@Nullable DatabaseDriver driver) {
    if (driver == null) return;
    boolean isNew = !DatabaseDriverManager.getInstance().getDrivers().contains(driver);
    if (isNew) {
      if (!mySettings.newDrivers.contains(driver)) {
        mySettings.newDrivers.add(driver);
      }
    }
    myDrSideTab.undelete(driver);
    DbUIUtil.invokeLater(() -> refillSidePanel(mySettings, true));
  }

  /**
   * Mutable state shared by the editor and its side tabs: the facade, the object to select first,
   * and lists of new objects not yet saved.
   */
  @ApiStatus.Internal
  public static final class DataSourceSettings {
    final DbPsiFacade facade;
    @Nullable Object selection;
    public final List<DbDataSource> newDataSources = new ArrayList<>();
    final List<DatabaseDriver> newDrivers = new ArrayList<>();
    final List<DdlMapping> newMappings = new ArrayList<>();
    public final List<CloudConnectionData> newConnectionData = new ArrayList<>();
    public final List<DataSourceTemplate<?>> newTemplates = new ArrayList<>();
    final @Nullable DatabaseCredentials newCredentials;

    @VisibleForTesting
    public DataSourceSettings(@NotNull DbPsiFacade psiFacade, @Nullable DatabaseCredentials newCredentials) {
      facade = psiFacade;
      this.newCredentials = newCredentials;
      // The global credentials instance must not be passed; null lets the editor create its own UI
      // credentials.
      assert this.newCredentials != DatabaseCredentials.getInstance();
    }
  }

  /**
   * Hidden until a problem is set. Link clicks are resolved against myActions, which
   * generateWarningLabelText fills, and run through processAction. The closeable variant adds a
   * close link that clears the owner's error.
   */
  public final class ValidationComponent extends JPanel {
    private final JEditorPane myWarningLabel;
    private final List<Object> myActions = new ArrayList<>();
    private DataSourceProblem myProblem;

    public ValidationComponent(boolean closeable) {
      ComponentUtil.putClientProperty(this, UserActivityWatcher.DO_NOT_WATCH, true);

      setLayout(new BorderLayout(5, 5));

      setBorder(new CompoundBorder(JBUI.Borders.customLine(OnePixelDivider.BACKGROUND, 1, 0, 0, 0), DsUiDefaults.DEFAULT_PANEL_BORDER));
      setVisible(false);

      JLabel iconLabel = new JLabel(UIUtil.getBalloonWarningIcon());
      iconLabel.setHorizontalAlignment(SwingConstants.LEFT);
      iconLabel.setVerticalAlignment(SwingConstants.TOP);

      myWarningLabel = new JEditorPane();
      myWarningLabel.setEditorKit(HTMLEditorKitBuilder.simple());
      myWarningLabel.setEditable(false);
      NonOpaquePanel.setTransparent(myWarningLabel);
      myWarningLabel.setBorder(JBUI.Borders.empty());
      myWarningLabel.addHyperlinkListener(e -> {
        if (e.getEventType() == HyperlinkEvent.EventType.ACTIVATED && myProblem != null) {
          Object action = DataSourceProblem.extractAction(e.getDescription(), myActions);
          if (action != null) {
            processAction(action);
          }
        }
      });

      add(iconLabel, BorderLayout.WEST);

      // Preferred width fixed at 100 scaled pixels, height taken from the content, so the width
      // does not grow with long message text.
      JViewport viewport = new JViewport() {
        @Override
        public Dimension getPreferredSize() {
          Dimension size = super.getPreferredSize();
          return new Dimension(JBUI.scale(100), size.height);
        }
      };

      add(viewport, BorderLayout.CENTER);
      viewport.setView(myWarningLabel);

      if (closeable) {
        JComponent comp = new JPanel(new BorderLayout());
        comp.add(new LinkLabel<>(null, AllIcons.Actions.Close, (sourceLabel, linkData) -> {
          // Clears only when the problem has an id and its owner is a database configurable, by
          // posting a null exception for that id.
          AbstractDatabaseConfigurable<?> configurable =
            myProblem.getId() == null ? null : (AbstractDatabaseConfigurable<?>)ObjectUtils.tryCast(myProblem.getOwner(), AbstractDatabaseConfigurable.class);
          if (configurable!=null) {
            DatabaseConfigEditorImpl.this.showErrorNotification(configurable, myProblem.getId(), null);
          }
        }), BorderLayout.NORTH);
        add(comp, BorderLayout.EAST);
      }
    }

    /**
     * Equal problems are skipped so text and actions are not rebuilt; clearing also empties
     * myActions so old links no longer resolve.
     */
    private void updateWarning(@Nullable DataSourceProblem problem) {
      if (Comparing.equal(problem, myProblem)) return;
      if (problem != null) {
        setVisible(true);
        myProblem = problem;
        myActions.clear();
        myWarningLabel.setText(generateWarningLabelText());
      }
      else {
        setVisible(false);
        myActions.clear();
        myProblem = null;
      }
    }

    /**
     * The title is bold and followed by ": " only when it is non-blank; title and description both
     * write links through formatText into the same myActions list.
     */
    private @Nls String generateWarningLabelText() {
      @NlsSafe StringBuilder builder = new StringBuilder("<html><body>");
      String title = myProblem.getText().getTitle();
      builder.append("<font face=\"verdana\">");
      if (!StringUtil.isEmptyOrSpaces(title)) {
        builder.append("<b>");
        DataSourceProblem.formatText(builder, myActions, title, myProblem.getText().getLinkActions());
        builder.append("</b>: ");
      }
      DataSourceProblem.formatText(builder, myActions, myProblem.getText().getShortDescription(), myProblem.getText().getLinkActions());
      builder.append("</font></body></html>");
      return builder.toString();
    }
  }

  /**
   * Publishes myHistory under History.KEY so navigation actions in the dialog can find it.
   */
  private class MyRootPanel extends NonOpaquePanel implements UiDataProvider {
    MyRootPanel(LayoutManager layout) {
      super(layout);
    }

    @Override
    public void uiDataSnapshot(@NotNull DataSink sink) {
      sink.set(History.KEY, myHistory);
    }
  }

  /**
   * Classifies objects for name checks and grouping: DasDataSource is DATABASE, DatabaseDriver is
   * DRIVER, and anything else, including null, is OTHER.
   */
  enum Kind {
    DATABASE,
    DRIVER,
    OTHER;

    static Kind kindOf(Object o) {
      if (o instanceof DasDataSource) return DATABASE;
      if (o instanceof DatabaseDriver) return DRIVER;
      return OTHER;
    }
  }

}
