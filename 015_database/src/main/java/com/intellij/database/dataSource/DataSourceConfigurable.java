/*
 * Edits one local data source in a settings dialog: a name field at the top, five fixed tabs
 * (general, options, SSH/SSL, schemas, advanced), extra tabs from option providers, and a
 * test-connection bar. Edits move from the panels into data source copies through saveData and
 * saveGeneralSettings. A cached working copy is fully refreshed only when the modification count
 * changes, and isModified and user-activity handling read from it. apply writes the edits into the
 * real data source, moves secrets from the dialog's secret service to the global credential store,
 * and queues follow-up work through the controller: moving storage, reconnecting sessions and
 * resynchronizing schemas. createComponent must run before init, reset or apply, because those
 * methods use the panels it builds.
 */
package com.intellij.database.dataSource;

import com.intellij.CommonBundle;
import com.intellij.database.ConnDatabaseNotifications;
import com.intellij.database.DatabaseBundle;
import com.intellij.database.access.DatabaseCredentials;
import com.intellij.database.cloud.jba.DataSourceTemplate;
import com.intellij.database.console.JdbcDriverManager;
import com.intellij.database.console.session.SessionsUtil;
import com.intellij.database.dataSource.artifacts.DatabaseArtifactContext;
import com.intellij.database.dataSource.srcStorage.DbSrcUtils;
import com.intellij.database.dataSource.ui.DataSourceTestConnectionComponent;
import com.intellij.database.dataSource.ui.DataSourceTestConnectionManager;
import com.intellij.database.dataSource.ui.DbOptionsEditor;
import com.intellij.database.dataSource.url.StatelessJdbcUrlParser;
import com.intellij.database.dataSource.url.template.UrlEditorModel;
import com.intellij.database.dataSource.url.ui.DatabaseAuthPanel;
import com.intellij.database.dataSource.url.ui.DynamicJdbcUrlEditor;
import com.intellij.database.dataSource.validation.DataSourceProblem;
import com.intellij.database.introspection.DBIntrospectionOptions;
import com.intellij.database.model.properties.Level;
import com.intellij.database.util.DataSourceUtil;
import com.intellij.database.util.DbImplUtilCore;
import com.intellij.database.util.DbSqlUtilCore;
import com.intellij.database.util.DbUIUtil;
import com.intellij.database.util.LoaderContext;
import com.intellij.database.util.SqlDialects;
import com.intellij.database.view.DatabaseColorManager;
import com.intellij.database.view.DatabaseViewOptions;
import com.intellij.database.view.ui.AdvancedPropertiesPanel;
import com.intellij.database.view.ui.DatabaseConfigEditor;
import com.intellij.notification.NotificationType;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.application.ModalityState;
import com.intellij.openapi.options.ConfigurationException;
import com.intellij.openapi.progress.ProgressManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.MessageDialogBuilder;
import com.intellij.openapi.ui.Messages;
import com.intellij.openapi.util.Comparing;
import com.intellij.openapi.util.Couple;
import com.intellij.openapi.util.Key;
import com.intellij.openapi.util.NlsSafe;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.ThrowableComputable;
import com.intellij.openapi.util.registry.Registry;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.sql.dialects.SqlLanguageDialect;
import com.intellij.sql.psi.SqlPsiFacade;
import com.intellij.ui.GotItTooltip;
import com.intellij.ui.components.ActionLink;
import com.intellij.ui.components.JBTabbedPane;
import com.intellij.ui.scale.JBUIScale;
import com.intellij.util.Function;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.util.ui.UIUtil;
import com.intellij.util.ui.classpath.SimpleClasspathElement;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import javax.swing.AbstractAction;
import javax.swing.JComponent;
import javax.swing.JLayeredPane;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.event.HyperlinkEvent;

import kotlinx.coroutines.CoroutineScope;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.annotations.TestOnly;

/**
 * Implements DataSourceFacade, and every child panel is built with this object. The panels use it
 * to reach shared state such as the driver, the URL editor and the connection info.
 */
public final class DataSourceConfigurable extends AbstractDataSourceConfigurable<LocalDataSourceManager, LocalDataSource> implements DataSourceFacade {
  /**
   * Stored on the controller when the user picks Yes for all in the reconnect prompt, so later
   * apply calls skip the dialog. The queued reconnect task clears it again.
   */
  private static final Key<Boolean> RESET_CONNECTION_YES_FOR_ALL_KEY = Key.create("RESET_CONNECTION_YES_FOR_ALL_KEY");
  public static final Key<Function<LocalDataSource, Collection<DatabaseDriver>>> DRIVER_VARIANTS_PROVIDER = Key.create("DRIVER_VARIANTS_PROVIDER");
  /**
   * Root panel. The name component goes north and the tabs go in the center, possibly wrapped
   * together with the template link. The vertical gap is 5 scaled pixels.
   */
  private final @NotNull JPanel myPanel = new JPanel(new BorderLayout(JBUIScale.scale(0), JBUIScale.scale(5)));
  private JBTabbedPane myTabbedPane;

  /**
   * Created only when the cloud-template registry flag is on, and stays null otherwise.
   */
  private @Nullable ActionLink mySaveAsTemplateLink = null;

  /**
   * Working copy of the edited data source, kept for the life of the configurable.
   * getTempDataSource and onUserActivity refresh it from the panels.
   */
  private final LocalDataSource myTempDataSource;
  /**
   * Modification count at the last full save into myTempDataSource. It starts at 0, so init must
   * bump the count to force the first save.
   */
  private long myLastSaveStamp;
  /**
   * Pair of (myDataSource info at the time the override was set, overriding info). getDatabaseInfo
   * uses the second element only while the first still equals the current info, so the override
   * lapses once the real info changes. Null means there is no override.
   */
  private Couple<DataSourceInfo> myConnectionInfo;
  private final DataSourceTestConnectionManager myTestConnectionManager = new DataSourceTestConnectionManager(this);

  private DataSourceTestConnectionComponent myTestConnectionComponent;
  private DatabaseNameComponent myNameComponent;
  private DataSourceGeneralPanel myGeneralPanel;
  private DataSourceSchemasPanel mySchemasPanel;
  private DataSourceOptionsPanel myOptionsPanel;
  private DataSourceSshSslPanel mySshSslPanel;
  private AdvancedPropertiesPanel myAdvancedPanel;
  /**
   * Editors for option providers that ask for a tab of their own. validateCustomTabs decides which
   * of them are shown.
   */
  private DbOptionsEditor.DbOptionsEditors<LocalDataSource> myCustomTabs;
  /**
   * Scope chosen in the dialog. saveGeneralSettings writes it into data sources, and apply
   * compares it with the saved scope to decide whether storage must move.
   */
  private @NotNull DataSourceStorageScope myStorageScope = DataSourceStorageScope.DSSS_PROJECT;

  public DataSourceConfigurable(LocalDataSourceManager manager,
                                LocalDataSource dataSource,
                                Project project) {
    super(manager, dataSource, project);

    myTempDataSource = dataSource.copy(true);
  }

  public void updateDatabaseInfo(final @NotNull LocalDataSource source) {
    updateDatabaseInfo(source.getInfo());
  }

  /**
   * Ties info to the current info of myDataSource as an override, then passes the resulting DBMS
   * to the options panel if that panel has been built.
   */
  public void updateDatabaseInfo(final @NotNull DataSourceInfo info) {
    myConnectionInfo = Couple.of(myDataSource.getInfo(), info);
    if (myOptionsPanel != null) {
      myOptionsPanel.updateDbms(getDatabaseInfo().getDbms());
    }
  }

  /**
   * Example: after updateDatabaseInfo sets the override (A, B), the result is B while
   * myDataSource's info equals A. Once that info becomes C, the result is C.
   */
  public DataSourceInfo getDatabaseInfo() {
    final DataSourceInfo main = myDataSource.getInfo();
    return Objects.equals(Pair.getFirst(myConnectionInfo), main) ? myConnectionInfo.second : main;
  }

  /**
   * A result without a session template id goes to the test-connection bar. A result with an id
   * goes to the session template list in the options panel.
   */
  public void onTestConnectionUpdate(@NotNull final DataSourceTestConnectionManager.TestInfo info) {
    if (info.getSessionTemplateId() == null) {
      myTestConnectionComponent.update(info);
    }
    else {
      myOptionsPanel.getSessionTemplates().update(info);
    }
  }

  @Override
  public @NotNull LocalDataSource getTempDataSource() {
    // All panels are re-saved only when the modification count has moved since the last save.
    // Otherwise only the connection info is recopied, because updateDatabaseInfo can replace it
    // between modifications.
    long curStamp = getModificationCount();
    if (curStamp != myLastSaveStamp) {
      myLastSaveStamp = curStamp;
      // Credentials are not copied into the working copy (copyCredentials false); actual is true.
      saveData(myTempDataSource, false, true);
    } else {
      myTempDataSource.getInfo().copyFrom(getDatabaseInfo());
    }
    return myTempDataSource;
  }

  /**
   * Unlike getTempDataSource, this builds a fresh copy on every call and copies credentials into
   * it, so the result carries secrets.
   */
  public @NotNull LocalDataSource getTempDataSourceForConnection() {
    LocalDataSource ds = myDataSource.copy(true);
    saveData(ds, true, true);
    return ds;
  }

  public @NotNull DynamicJdbcUrlEditor getUrlEditor() {
    return myGeneralPanel.getUrlEditor();
  }

  public void hidePasswords() {
    myGeneralPanel.hidePassword();
    mySshSslPanel.hidePassword();
    myOptionsPanel.hidePassword();
  }

  /**
   * Reloads credentials in each panel that shows them, then clears the controller's cached
   * modified state so that state is worked out again.
   */
  public void reloadCredentials() {
    myGeneralPanel.reloadCredentials();
    mySshSslPanel.reloadCredentials();
    myOptionsPanel.reloadCredentials();
    myController.clearModifiedCache();
  }

  /**
   * Builds every panel and hands this configurable to each one. Any method that touches a panel
   * needs this to have run first.
   */
  private JComponent createCenterPanel() {
    myNameComponent = new DatabaseNameComponent(this, myController, true);
    myGeneralPanel = new DataSourceGeneralPanel(this, true);
    mySchemasPanel = new DataSourceSchemasPanel(this);
    myOptionsPanel = new DataSourceOptionsPanel(this);
    myAdvancedPanel = new AdvancedPropertiesPanel(myProject, myDataSource.getDriverProperties(), this, myController);
    mySshSslPanel = new DataSourceSshSslPanel(myProject, myDataSource, this);
    myTestConnectionComponent = new DataSourceTestConnectionComponent(this);
    // Only providers whose UI location is NEW_TAB become custom tabs. No tab is added here;
    // validateCustomTabs adds them later.
    myCustomTabs = new DbOptionsEditor.DbOptionsEditors<>(LocalDataSource.class, p -> ((DbOptionProvider) p).getLocation() == DbOptionProvider.UiLocation.NEW_TAB, null);

    myPanel.add(myNameComponent.getComponent(), BorderLayout.NORTH);

    myTabbedPane = new JBTabbedPane(SwingConstants.TOP);
    myTabbedPane.setTabComponentInsets(null);

    // With the flag on, the tabbed pane sits inside a layered pane so the Save-as-template link
    // can float over the right end of the tab strip.
    if (Registry.is("database.datasource.cloud.jba")) {
      mySaveAsTemplateLink = new ActionLink(DatabaseBundle.message("tab.connection.templates.save.as.template"), new AbstractAction() {
        @Override
        public void actionPerformed(ActionEvent e) {
          onSaveAsTemplate();
        }
      });
      // Keeps the link shown when it is disabled instead of hiding it.
      mySaveAsTemplateLink.setAutoHideOnDisable(false);
      // The promo tooltip appears only for existing data sources, and withShowCount(1) limits it
      // to a single showing.
      if (!isNewDataSource()) {
        final String promoId = "database.connection.templates.ad";
        GotItTooltip tooltip = new GotItTooltip(promoId, DatabaseBundle.message(promoId), this).withShowCount(1);
        tooltip.show(mySaveAsTemplateLink, GotItTooltip.BOTTOM_MIDDLE);
      }
      JLayeredPane tabbedPaneWrapper = new JLayeredPane() {
        @Override
        public void doLayout() {
          // The tabbed pane fills the wrapper. The link is right-aligned 14 pixels from the edge
          // and centered vertically on the tab row.
          myTabbedPane.setBounds(0, 0, getWidth(), getHeight());
          Dimension linkSize = mySaveAsTemplateLink.getPreferredSize();
          int x = getWidth() - linkSize.width - 14;
          Rectangle tab0 = myTabbedPane.getTabCount() > 0 ? myTabbedPane.getBoundsAt(0) : null;
          // Uses the first tab's height when tabs exist, otherwise the pane's preferred height.
          // Example: tab height 28 and link height 18 give y = 5; a link taller than the tab
          // clamps y to 0.
          int tabHeight = tab0 != null ? tab0.height : myTabbedPane.getPreferredSize().height;

          int y = Math.max(0, (tabHeight - linkSize.height) / 2);
          mySaveAsTemplateLink.setBounds(x, y, linkSize.width, linkSize.height);
        }

        @Override
        public Dimension getPreferredSize() {
          return myTabbedPane.getPreferredSize();
        }

        @Override
        public Dimension getMinimumSize() {
          return myTabbedPane.getMinimumSize();
        }
      };
      tabbedPaneWrapper.add(myTabbedPane, JLayeredPane.DEFAULT_LAYER);
      // PALETTE_LAYER is above DEFAULT_LAYER, so the link paints over the tab strip.
      tabbedPaneWrapper.add(mySaveAsTemplateLink, JLayeredPane.PALETTE_LAYER);
      myPanel.add(tabbedPaneWrapper, BorderLayout.CENTER);
    } else {
      myPanel.add(myTabbedPane, BorderLayout.CENTER);
    }

    // The fixed tabs come first; validateCustomTabs appends the custom tabs after them.
    myTabbedPane.addTab(DatabaseBundle.message("DataSourceConfigurable.tab.general"), myGeneralPanel.getComponent());
    myTabbedPane.addTab(DatabaseBundle.message("DataSourceConfigurable.tab.options"), myOptionsPanel.getComponent());
    myTabbedPane.addTab(DatabaseBundle.message("DataSourceConfigurable.tab.ssh.ssl"), mySshSslPanel.getComponent());
    myTabbedPane.addTab(DatabaseBundle.message("DataSourceConfigurable.tab.schemas"), mySchemasPanel.getComponent());
    myTabbedPane.addTab(DatabaseBundle.message("DataSourceConfigurable.tab.advanced"), myAdvancedPanel.getComponent());

    // Selects the remembered tab and starts recording later selection changes.
    initTabbedPane(myTabbedPane, myController);

    return myPanel;
  }

  @Override
  public void beforeShowNotify() {
    super.beforeShowNotify();
    // Re-applies the remembered tab selection each time the page is about to be shown.
    myTabbedPane.setSelectedIndex(getDefaultTabIndex(myTabbedPane, myController));
  }

  /**
   * Runs on each user edit. It refreshes only the general part of the working copy, without
   * credentials, and clears any stale test status. It then re-checks the SSH info, the driver link
   * and the custom tabs, whose providers are filtered against the working copy.
   */
  @Override
  public void onUserActivity() {
    saveGeneralSettings(myTempDataSource, false, true);
    myTestConnectionManager.resetStatus();
    myGeneralPanel.onActivity();
    validateDeps();
    validateCustomTabs(myTempDataSource);
  }

  /**
   * Matches the custom tabs to the providers that apply to ds. If the current set already matches,
   * nothing changes. Otherwise all custom tabs are removed and re-added in provider order.
   * Existing components are reused so they keep their editor state, and components are created
   * only for editors that newly apply. A tab is recognized as custom by the editor stored in a
   * client property on its component.
   */
  private void validateCustomTabs(LocalDataSource ds) {
    // collect the custom editor tabs currently shown, so their components can be reused
    Map<DbOptionsEditor.DbOptionsEditors.OptionEditor<?, ?>, Component> active = new HashMap<>();
    for (int i = 0, count = myTabbedPane.getTabCount(); i < count; i++) {
      Component comp = myTabbedPane.getComponentAt(i);
      DbOptionsEditor.DbOptionsEditors.OptionEditor<?, ?> editor =
        (DbOptionsEditor.DbOptionsEditors.OptionEditor<?, ?>)UIUtil.getClientProperty(comp, DbOptionsEditor.DbOptionsEditors.OptionEditor.class);
      if (editor != null) {
        active.put(editor, comp);
      }
    }

    List<DbOptionsEditor.DbOptionsEditors.OptionEditor<LocalDataSource, ?>> toActivate = myCustomTabs.getFiltered(myProject, ds);
    // Equal size plus containment treats both as the same set, so a difference in order alone does
    // not trigger a rebuild.
    if (toActivate.size() == active.size() && active.keySet().containsAll(toActivate)) return;

    // Removes from the end so that the indices still to be visited stay valid.
    for (int i = myTabbedPane.getTabCount() - 1; i >= 0; i--) {
      Component comp = myTabbedPane.getComponentAt(i);
      if (UIUtil.getClientProperty(comp, DbOptionsEditor.DbOptionsEditors.OptionEditor.class) != null) {
        myTabbedPane.removeTabAt(i);
      }
    }
    for (DbOptionsEditor.DbOptionsEditors.OptionEditor<LocalDataSource, ?> editor : toActivate) {
      Component component = active.get(editor);
      if (component == null) {
        // Each new component is tagged with its editor, which is how the scan above recognizes
        // custom tabs next time.
        component = editor.createComponent(ds, getDataContext());
        ((JComponent)component).putClientProperty(DbOptionsEditor.DbOptionsEditors.OptionEditor.class, editor);
      }
      myTabbedPane.addTab(editor.provider.getDisplayName(), null, component, editor.provider.getDescription());
    }
  }

  /**
   * Refreshes the parts that depend on settings from other tabs: the SSH info label and the driver
   * link on the general tab.
   */
  protected void validateDeps() {
    mySshSslPanel.getSshPanel().updateInfoLabel();
    myGeneralPanel.updateDriverLink();
  }

  public DataSourceTestConnectionManager getTestConnectionManager() {
    return myTestConnectionManager;
  }

  /**
   * An INVALID_FILES problem is shown in the general panel's driver download area and reported as
   * handled. Any other problem, or null, clears that area and goes to the base class.
   */
  @Override
  public boolean displayProblem(@Nullable DataSourceProblem problem) {
    boolean isInvalidFilesProblem = problem != null && "INVALID_FILES".equals(problem.getId());
    myGeneralPanel.setDriverDownloadProblem(isInvalidFilesProblem ? problem : null);
    if (isInvalidFilesProblem) {
      return true;
    }
    return super.displayProblem(problem);
  }

  /**
   * Shared helper. It removes scroll borders from the tab contents, selects the remembered tab,
   * and records each later selection on the controller as (title, index). An index of -1 stores a
   * null title.
   */
  public static void initTabbedPane(@NotNull JBTabbedPane tabbedPane, @NotNull DatabaseConfigEditor controller) {
    UIUtil.uiChildren(tabbedPane).consumeEach(component -> UIUtil.removeScrollBorder(component));
    tabbedPane.setSelectedIndex(getDefaultTabIndex(tabbedPane, controller));
    tabbedPane.addChangeListener(e -> {
      int index = tabbedPane.getSelectedIndex();
      controller.putUserData(DatabaseConfigEditor.SELECTED_TAB_KEY, Pair.create(index < 0 ? null : tabbedPane.getTitleAt(index), index));
    });
  }

  /**
   * Uses the stored index if the tab there still has the stored title, otherwise searches by title
   * and falls back to 0. Example: stored ("Options", 1) with Options now at index 3 gives 3. A
   * title that is gone gives 0, and nothing stored gives 0.
   */
  public static int getDefaultTabIndex(@NotNull JBTabbedPane tabbedPane, @NotNull DatabaseConfigEditor controller) {
    Pair<String, Integer> p = controller.getUserData(DatabaseConfigEditor.SELECTED_TAB_KEY);
    if (p == null) return 0;

    if (p.second < tabbedPane.getTabCount() && p.second >= 0 && Objects.equals(p.first, tabbedPane.getTitleAt(p.second))) {
      return p.second;
    }

    String title = p.first;
    int idx = findTabIndex(tabbedPane, title);
    return idx == -1 ? 0 : idx;
  }

  /**
   * Searches from the last tab, so with duplicate titles the highest index wins. Returns -1 when
   * the title is absent.
   */
  public static int findTabIndex(@NotNull JBTabbedPane tabbedPane, String title) {
    for (int i = tabbedPane.getTabCount() - 1; i >= 0; i--) {
      if (Objects.equals(title, tabbedPane.getTitleAt(i))) return i;
    }
    return -1;
  }

  /**
   * Same backward search, matching the component with equals.
   */
  public static int findTabIndex(@NotNull JBTabbedPane tabbedPane, JComponent component) {
    for (int i = tabbedPane.getTabCount() - 1; i >= 0; i--) {
      if (Objects.equals(component, tabbedPane.getComponentAt(i))) return i;
    }
    return -1;
  }

  @Override
  public @NlsSafe @NotNull String getNameValue() {
    final String nameValue = myNameComponent.getNameValue();
    return nameValue;
  }

  @Override
  public void setGeneratedName(@NotNull String name) {
    myNameComponent.setGeneratedName(name);
  }

  /**
   * Writes every panel's state into dataSource, starting with the connection info so the panels
   * save on top of it. The null checks cover the optional panels, but saveGeneralSettings always
   * needs the name, general and schema components. copyCredentials controls whether secrets are
   * copied; actual is passed on to the general panel.
   */
  public void saveData(@NotNull LocalDataSource dataSource, boolean copyCredentials, boolean actual) {
    dataSource.getInfo().copyFrom(getDatabaseInfo());
    saveGeneralSettings(dataSource, copyCredentials, actual);
    if (myOptionsPanel != null) {
      myOptionsPanel.saveData(dataSource);
    }
    if (myAdvancedPanel != null) {
      myAdvancedPanel.saveDataSource(dataSource);
    }
    if (mySshSslPanel != null) {
      mySshSslPanel.saveData(dataSource, copyCredentials);
    }
    if (myCustomTabs != null) {
      myCustomTabs.apply(dataSource);
    }
  }

  /**
   * onUserActivity uses this subset alone to refresh the working copy after each edit.
   */
  public void saveGeneralSettings(@NotNull LocalDataSource dataSource, boolean copyCredentials, boolean actual) {
    dataSource.setStorageScope(myStorageScope);
    myNameComponent.save(dataSource);
    myGeneralPanel.saveSettings(dataSource, copyCredentials, actual, true);
    mySchemasPanel.saveSettings(dataSource);
  }

  @Override
  public @Nullable JComponent getPreferredFocusedComponent() {
    return myNameComponent.getPreferredFocusedComponent();
  }

  private static String getDimensionServiceKey() {
    return "com.intellij.database.dataSource.DataSourceConfigurable";
  }

  @Override
  public @Nls String getDisplayName() {
    // The page title follows the name field as typed, not the saved name.
    return getNameValue();
  }

  @Override
  public @Nullable String getHelpTopic() {
    return "data.sources.and.drivers.dialog";
  }

  @Override
  public @Nullable JComponent createComponent() {
    return createCenterPanel();
  }

  /**
   * Saves the edits into a fresh copy and compares it with myDataSource to decide what follow-up
   * work is needed, then writes the edits into myDataSource itself. An empty driver class asks for
   * confirmation, and any answer other than Yes returns with nothing changed.
   */
  @Override
  public void apply() throws ConfigurationException {
    LocalDataSource tempDataSource = myDataSource.copy(true);
    saveData(tempDataSource, true, true);
    String error = StringUtil.isEmpty(tempDataSource.getDriverClass()) ? DatabaseBundle.message("error.text.database.driver.not.configured") : null;
    if (error != null) {
      int ret = MessageDialogBuilder.yesNo(DatabaseBundle.message("message.title.invalid.datasource"),
                                           DatabaseBundle.message("confirmation.text.error.occurred.save.datasource", error)).icon(Messages.getErrorIcon()).show();
      if (ret != Messages.YES) {
        return;
      }
    }
    final DatabaseDriverClasspathManager artifactManager = DatabaseDriverClasspathManager.Companion.getInstance(myProject);
    final boolean newDataSource = isNewDataSource();
    // A scope change matters only for an existing data source, since a new one has no storage to
    // move yet.
    final boolean isStorageScopeChanged = !newDataSource && tempDataSource.getStorageScope() != this.myDataSource.getStorageScope();
    final boolean isUrlChanged = !Comparing.strEqual(tempDataSource.getUrl(), myDataSource.getUrl());
    final DataSourceSshTunnelConfiguration prevSshConfiguration = myDataSource.getSshConfiguration();
    // When a password or SSL passphrase was edited, stored secrets are loaded for the comparison
    // under a modal progress dialog.
    final boolean areCredentialsChanged = !equalCredentials(tempDataSource, myDataSource, isPasswordChanged());
    final boolean isAuthChanged = areCredentialsChanged ||
                  !DataSourceSshTunnelConfiguration.equal(tempDataSource.getSshConfiguration(), prevSshConfiguration) ||
                  !DataSourceSslConfiguration.equal(tempDataSource.getSslCfg(), myDataSource.getSslCfg());
    // Driver classpaths are resolved for both the saved driver and the edited one, so a change in
    // driver files forces a reconnect even when the driver class is the same.
    DatabaseDriver driver = myDataSource.getDatabaseDriver();
    final DatabaseArtifactContext context = DatabaseArtifactContext.Companion.getInstance(myProject, myDataSource);
    List<SimpleClasspathElement> cp = new ArrayList<>();
    if (driver != null) {
      cp = artifactManager.getClasspathElements(driver, context);
    }
    final DatabaseDriver tempDriver = tempDataSource.getDatabaseDriver();
    final DatabaseArtifactContext tempContext = DatabaseArtifactContext.Companion.getInstance(myProject, tempDataSource);
    List<SimpleClasspathElement> actualCp = new ArrayList<>();
    if (tempDriver != null) {
      actualCp = artifactManager.getClasspathElements(tempDriver, tempContext);
    }

    // Anything that changes how a connection is opened: auth, SSH, SSL, connection mode, driver
    // class or files, driver properties, VM options or environment, and additional properties.
    final boolean resetConnections = isAuthChanged ||
                                     tempDataSource.getConnectionMode() != myDataSource.getConnectionMode() ||
                                     !Objects.equals(tempDataSource.getDriverClass(), myDataSource.getDriverClass()) ||
                                     !actualCp.equals(cp) ||
                                     !tempDataSource.getDriverProperties().equals(myDataSource.getDriverProperties()) ||
                                     !Objects.equals(tempDataSource.getVmOptions(), myDataSource.getVmOptions()) ||
                                     !tempDataSource.getVmEnv().equals(myDataSource.getVmEnv()) ||
                                     !LocalDataSource.getAdditionalPropertiesMap(tempDataSource).equals(LocalDataSource.getAdditionalPropertiesMap(myDataSource));
    // Schema resync is triggered by a new data source, an auth or URL change, or switching
    // auto-sync on (switching it off does not count). It is also triggered by a different
    // introspection scope or object pattern, or by a changed value of any provider option that
    // affects introspection. The scope and the provider values are read from myTempDataSource.
    final boolean isSchemaChanged = newDataSource
                                    || isAuthChanged
                                    || isUrlChanged
                                    || tempDataSource.isAutoSynchronize() && !myDataSource.isAutoSynchronize()
                                    || !Comparing.equal(myTempDataSource.getIntrospectionScope(), myDataSource.getIntrospectionScope())
                                    || !Comparing.strEqual(tempDataSource.getObjectPattern(), myDataSource.getObjectPattern())
                                    || DbOptionProvider.getProviders(myProject, myDataSource)
                                      .filter(DbOptionProvider::isAffectsIntrospection)
                                      .find(p -> !Comparing.equal(p.getValue(myTempDataSource), p.getValue(myDataSource))) != null;

    // Must run before saveData overwrites myDataSource, while it still holds the old introspection
    // level.
    enablePillsIfNeeded(myDataSource, myTempDataSource);
    // actual is false here, unlike the copies made for comparison above.
    saveData(myDataSource, true, false);
    // Loads the secrets of the edited copy from the dialog's secret service and saves them for
    // myDataSource in the global store.
    applyCredentials(tempDataSource);
    myGeneralPanel.onApply();
    mySshSslPanel.onApply();
    myNameComponent.apply(myDataSource);
    // Re-ties the connection info override to myDataSource's info, which saveData just overwrote.
    updateDatabaseInfo(tempDataSource);
    // Queued after the changes are applied and run under a progress indicator. The first switch
    // moves source storage between application and project scope, and the second moves color
    // settings the same way. An IOException skips the rest and is reported as an error
    // notification.
    if (isStorageScopeChanged) {
      myController.onChangesApplied(indicator -> {
        try {
          indicator.setText(DatabaseBundle.message("progress.text.moving.storage", myDataSource.getName()));

          switch (myDataSource.getStorageScope()) {
            case DSSS_APPLICATION -> DbSrcUtils.moveStorage(myDataSource, getProject(), null);
            case DSSS_PROJECT -> DbSrcUtils.moveStorage(myDataSource, null, getProject());
          }

          switch (myDataSource.getStorageScope()) {
            case DSSS_APPLICATION -> DatabaseColorManager.changeDsScopeToGlobal(getProject(), myDataSource);
            case DSSS_PROJECT -> DatabaseColorManager.changeDsScopeToProject(getProject(), myDataSource);
          }
        } catch (IOException e) {
          DbUIUtil.createNotification(
            myDataSource,
            DatabaseBundle.message("notification.content.failed.to.move.storage", e.getMessage()),
            NotificationType.ERROR,
            "DataSourceConfigurable.storage.move.failed"
          ).notify(myProject);
        }
      });
    }
    JdbcDriverManager manager = JdbcDriverManager.getDriverManager(myProject);
    // The reconnect prompt appears only when a connection-relevant setting changed and the data
    // source has active configurations.
    if (resetConnections && !manager.getActiveConfigurations(myDataSource).isEmpty()) {
      final int answer = Boolean.TRUE.equals(myController.getUserData(RESET_CONNECTION_YES_FOR_ALL_KEY)) ? Messages.YES :
                         Messages.showYesNoCancelDialog(myPanel,
                                                        DatabaseBundle.message("DataSourceConfigurable.apply.reconnect", myDataSource.getName()),
                                                        DatabaseBundle.message("DataSourceConfigurable.apply.title"), CommonBundle.getYesButtonText(),
                                                        CommonBundle.getNoButtonText(), CommonBundle.getYesForAllButtonText(), Messages.getQuestionIcon());
      // The third button, Yes for all, returns Messages.CANCEL. It is stored on the controller so
      // later prompts answer Yes until the queued task clears it.
      final boolean yesForAll = answer == Messages.CANCEL;
      if (yesForAll) myController.putUserData(RESET_CONNECTION_YES_FOR_ALL_KEY, true);
      if (answer == Messages.YES || yesForAll) {
        myController.onChangesApplied(indicator -> {
          myController.putUserData(RESET_CONNECTION_YES_FOR_ALL_KEY, null);
          SessionsUtil.deactivateDataSourceAsync(myProject, myDataSource, null);
        });
      }
    }
    // The sync is queued to run after the changes are applied.
    if (isSchemaChanged) {
      myController.onChangesApplied(indicator -> DataSourceUtil.performAutoSyncTask(LoaderContext.selectGeneralTask(myProject, myDataSource), true));
    }

    // For the manager's first data source, when no default SQL dialect is set, a deferred check
    // may offer to make this dialect the default. The check runs later because the data source is
    // only added below, and it re-checks both conditions before notifying.
    if (newDataSource) {
      if (myManager.getDataSources().isEmpty()) {
        if (SqlPsiFacade.getInstance(getProject()).getConfiguredDefaultDialect() == null) {
          ApplicationManager.getApplication().invokeLater(() -> {
            // Takes the first data source with a non-generic dialect. If there is none, no
            // notification is shown.
            LocalDataSource ds = ContainerUtil.find(myManager.getDataSources(), given -> !SqlDialects.isGenericDialect(DbSqlUtilCore.getSqlDialect(given)));
            SqlPsiFacade psiFacade = SqlPsiFacade.getInstance(getProject());
            if (ds != null && psiFacade.getConfiguredDefaultDialect() == null) {
              SqlLanguageDialect dialect = DbSqlUtilCore.getSqlDialect(ds);
              ConnDatabaseNotifications.DATABASE_VIEW_GROUP()
                .createNotification(DatabaseBundle.message("notification.title.default.sql.dialect"),
                                    DatabaseBundle.message("notification.content.you.can.set.as.default.sql.dialect", dialect.getDisplayName()),
                                    NotificationType.INFORMATION)
                .setListener((notification, event) -> {
                  if (event.getEventType() == HyperlinkEvent.EventType.ACTIVATED) {
                    // Link descriptions pick the action: "set" maps the dialect with a null
                    // target, and "configure" opens the dialect settings.
                    if ("set".equals(event.getDescription())) {
                      psiFacade.setDialectMapping(null, dialect);
                    }
                    else if ("configure".equals(event.getDescription())) {
                      psiFacade.openDialectsConfigurable(Collections.emptyList());
                    }
                  }
                })
                .setDisplayId("DataSourceConfigurable.set.default.dialect")
                .notify(getProject());
            }
          }, ModalityState.nonModal());
        }
      }
      // A new data source is registered only at this point, after all settings are applied. An
      // existing one only fires an update.
      myManager.addDataSource(myDataSource);
    } else {
      myManager.fireDataSourceUpdated(myDataSource);
    }
  }

  /**
   * When the introspection level number drops, queues turning on the blue pills view option, but
   * only if the view options service already exists. A null old level counts as 3; a null new
   * level or an unchanged level does nothing. Example: old 3 and new 1 turns it on; old 1 and new
   * 2 does not.
   */
  private void enablePillsIfNeeded(LocalDataSource prev, LocalDataSource cur) {
    Level oldLevel = prev.getIntrospectionLevel();
    Level newLevel = cur.getIntrospectionLevel();
    if (oldLevel == newLevel) return;
    if (newLevel == null) return;
    byte oldLevelValue = oldLevel == null ? (byte) 3 : oldLevel.level;
    byte newLevelValue = newLevel.level;
    if (newLevelValue < oldLevelValue) {
      myController.onChangesApplied(indicator -> {
        DatabaseViewOptions viewOptions = getProject().getServiceIfCreated(DatabaseViewOptions.class);
        if (viewOptions != null) viewOptions.enableBluePillsIfWasNot();
      });
    }
  }

  private void applyCredentials(LocalDataSource tempDataSource) {
    final DatabaseCredentials dc = DatabaseCredentials.getInstance();
    final DatabaseCredentials local = myController.getSecretService();
    // The auth provider comes from the edited copy, so a switched provider stores its own kind of
    // auth config.
    final DatabaseAuthProvider authProvider = DatabaseAuthProvider.get(tempDataSource);
    Object credentials = DatabaseAuthProvider.loadAuthConfig(authProvider, tempDataSource, local, true);
    DatabaseAuthProvider.saveAuthConfig(authProvider, myDataSource, dc, credentials, true);
    // The SSL passphrase is moved separately from the auth config.
    dc.setSslPassphrase(myDataSource, local.getSslPassphrase(tempDataSource));
  }

  /**
   * Pushes the working copy back into the general and schemas panels only, inside one bulk update,
   * without resetting credentials.
   */
  public void resetFromTemp() {
    bulkUpdate(() -> {
      myGeneralPanel.reset(myTempDataSource, false);
      mySchemasPanel.reset(myTempDataSource);
    });
  }

  /**
   * Registers the change watcher and loads the target without resetting credentials. It then bumps
   * the modification count so the next getTempDataSource call re-saves from the panels.
   */
  @Override
  public void init(@NotNull Runnable watcher) {
    registerWatcher(watcher);
    bulkUpdate(() -> reset(getTarget(), false));
    myTracker.incModificationCount();
  }

  protected JComponent getComponent() {
    return myPanel;
  }

  @Override
  protected void reset(@NotNull LocalDataSource o) {
    // A plain reset also reloads credentials.
    reset(o, true);
  }

  @Override
  public JComponent getCommonBar() {
    return myTestConnectionComponent.getComponent();
  }

  /**
   * Stores an info override only when the loaded data source's info differs from myDataSource's.
   * Every panel is then reset. The name component gets a callback that can generate a name from
   * the connection parameters.
   */
  public void reset(@NotNull LocalDataSource o, boolean resetCredentials) {
    myConnectionInfo = o.getInfo().equals(myDataSource.getInfo()) ? null : Couple.of(myDataSource.getInfo(), o.getInfo());
    setStorageScope(o.getStorageScope());
    myGeneralPanel.reset(o, resetCredentials);
    myAdvancedPanel.resetDataSource(o);
    myNameComponent.reset(o, () -> myGeneralPanel.generateNameFromParameters());
    mySshSslPanel.reset(o, resetCredentials);
    myOptionsPanel.reset(o);
    mySchemasPanel.reset(o);
    myCustomTabs.reset(o);
  }

  /**
   * A new data source always counts as modified. Otherwise the name, the configuration, edited
   * secrets and then the name component are checked in that order, stopping at the first
   * difference.
   */
  @Override
  public boolean isModified() {
    if (isNewDataSource()) {
      return true;
    }

    LocalDataSource tempDataSource = getTempDataSource();

    if (!StringUtil.equals(tempDataSource.getName(), myDataSource.getName())) {
      return true;
    }

    if (!tempDataSource.equalConfiguration(myDataSource)) {
      return true;
    }
    if (isPasswordChanged()) {
      return true;
    }
    return myNameComponent.isModified();
  }

  private boolean isPasswordChanged() {
    return myGeneralPanel.isPasswordChanged() || mySshSslPanel.isSslPassphraseChanged();
  }

  /**
   * Without loading credentials the comparison runs directly. With loading, it runs under a
   * cancellable modal progress dialog titled for checking the configuration.
   */
  private boolean equalCredentials(LocalDataSource d1, LocalDataSource d2, boolean loadCredentials) {
    if (!loadCredentials) return equalCredentialsImpl(d1, d2, false);
    return ProgressManager.getInstance().runProcessWithProgressSynchronously(
      (ThrowableComputable<Boolean, RuntimeException>)() -> equalCredentialsImpl(d1, d2, true),
      DatabaseBundle.message("dialog.title.checking.configuration"), true, myProject
    );
  }

  /**
   * Different auth providers always count as different credentials. Secret services are passed
   * only when the password field was edited: the dialog's service for d1 and the global store for
   * d2, otherwise null. The last argument is the negation of loadCredentials.
   */
  private boolean equalCredentialsImpl(LocalDataSource d1, LocalDataSource d2, boolean loadCredentials) {
    DatabaseAuthProvider p1 = DatabaseAuthProvider.get(d1);
    DatabaseAuthProvider p2 = DatabaseAuthProvider.get(d2);
    if (p1 != p2) return false;
    boolean loadPass = myGeneralPanel.isPasswordChanged();
    return Objects.equals(
      DatabaseAuthProvider.loadAuthConfig(p1, d1, loadPass ? getSecretService() : null, !loadCredentials),
      DatabaseAuthProvider.loadAuthConfig(p1, d2, loadPass ? DatabaseCredentials.getInstance() : null, !loadCredentials)
    );
  }

  /**
   * Defers to the UI thread through invokeLaterIfNeeded. A null message also gets a null title.
   */
  public void showErrorNotification(@Nls String message, @NotNull Object id) {
    DbImplUtilCore.invokeLaterIfNeeded(() -> myController.showErrorNotification(this, id,
                                                                                (message == null)
                                                                                ? null
                                                                                : DatabaseBundle.message("notification.title.DatabaseConfigEditor.error"),
                                                                                message));
  }

  /**
   * Advanced properties are migrated only when the general panel's resolved driver changes
   * identity. That resolved driver can differ from the argument.
   */
  @Override
  public void setDriver(@Nullable DatabaseDriver driver) {
    DatabaseDriver prevActualDriver = myGeneralPanel.getActualDriver();
    myGeneralPanel.setDriver(driver);
    DatabaseDriver newActualDriver = myGeneralPanel.getActualDriver();
    if (prevActualDriver != newActualDriver) {
      myAdvancedPanel.migrateDriver(prevActualDriver, newActualDriver);
    }
  }

  public void setStorageScope(@NotNull DataSourceStorageScope storageScope) {
    this.myStorageScope = storageScope;
    fireChanged();
  }

  public @NotNull DataSourceStorageScope getStorageScope() {
    return myStorageScope;
  }

  @Deprecated(since = "2021.3", forRemoval = true)
  public boolean isGlobal() {
    return getStorageScope() == DataSourceStorageScope.DSSS_APPLICATION;
  }

  /**
   * Re-applies the currently chosen driver so the resolved driver and the advanced properties are
   * recomputed.
   */
  public void actualizeDriver() {
    setDriver(getDriver());
  }

  @Nullable DatabaseDriver getDriver() {
    return myGeneralPanel.getDriver();
  }

  public @Nullable StatelessJdbcUrlParser getActiveParser() {
    return myGeneralPanel.getUrlEditorModel().getMeaningfulParser();
  }

  public CoroutineScope getCoroutineScope() {
    return myController.getCoroutineScope();
  }

  /**
   * Does nothing until the options panel exists.
   */
  public void setIntrospectionLevel(@NotNull Level level) {
    if (myOptionsPanel != null) myOptionsPanel.setIntrospectionLevel(level);
  }

  public void setSourceLoading(@NotNull DBIntrospectionOptions.SourceLoading mode) {
    if (myOptionsPanel != null) myOptionsPanel.setSourceLoading(mode);
  }

  @TestOnly
  public @Nullable DatabaseAuthProvider.AuthWidget getAuthWidget() {
    return myGeneralPanel.getUrlEditor().getAuthPanel().getAuthWidget();
  }

  public String getUrl() {
    return myGeneralPanel.getUrlEditor().getUrl();
  }

  @TestOnly
  public void setUrl(String url) {
    myGeneralPanel.getUrlEditor().setUrl(url, false);
  }

  public void setExtraProperty(String name, String value) {
    myGeneralPanel.getUrlEditor().setExtraProperty(name, value);
  }

  /**
   * Selects the Advanced tab by its title if it is present, and returns its panel either way.
   */
  public @NotNull JComponent selectAdvancedPanel() {
    int index = findTabIndex(myTabbedPane, DatabaseBundle.message("DataSourceConfigurable.tab.advanced"));
    if (index != -1) myTabbedPane.setSelectedIndex(index);
    JPanel component = myAdvancedPanel.getComponent();
    return component;
  }

  /**
   * Removes connection-specific data before a data source becomes a template. SSH, SSL and the
   * user name are cleared. The auth panel is saved into a blank data source to find which
   * additional properties it writes, and those keys are removed. Without an auth panel, all
   * additional properties are dropped and the advanced panel is saved again.
   */
  private void cleanupTemplate(LocalDataSource dataSource) {
    dataSource.setSshConfiguration(null);
    dataSource.setSslCfg(null);
    dataSource.setUsername(null);
    DatabaseAuthPanel authPanel = myGeneralPanel.getUrlEditor().getAuthPanel();
    if (authPanel != null) {
      LocalDataSource tempDataSource = new LocalDataSource();
      authPanel.save(tempDataSource, false);
      Map<String, String> tempProperties = LocalDataSource.getAdditionalPropertiesMap(tempDataSource);
      Map<String, String> actualProperties = new HashMap<>(LocalDataSource.getAdditionalPropertiesMap(dataSource));
      actualProperties.keySet().removeIf(tempProperties::containsKey);
      dataSource.setAdditionalProperties(actualProperties);
    } else {
      dataSource.setAdditionalProperties(Map.of());
      myAdvancedPanel.saveDataSource(dataSource);
    }
    // A throwaway options panel, reset from a blank data source, writes default option values over
    // the template's.
    DataSourceOptionsPanel temporaryOptionsPanel = new DataSourceOptionsPanel(this);
    temporaryOptionsPanel.reset(new LocalDataSource());
    temporaryOptionsPanel.saveData(dataSource);
  }

  /**
   * Fills a blank data source with the name, the general settings (no credentials, last flag
   * false) and the advanced properties, drops the comment, then cleans it for use as a template.
   */
  private void onSaveAsTemplate() {
    LocalDataSource tempDataSource = new LocalDataSource();
    myNameComponent.save(tempDataSource);
    tempDataSource.setComment(null);
    myGeneralPanel.saveSettings(tempDataSource, false, true, false);
    myAdvancedPanel.saveDataSource(tempDataSource);
    cleanupTemplate(tempDataSource);
    DatabaseDriver driver = tempDataSource.getDatabaseDriver();
    String url = tempDataSource.getUrl();
    // When the URL parses, the auth widget updates a new model built from the driver's URL
    // parsers, and the template keeps the URL from that model.
    if (driver != null && url != null && myGeneralPanel.getUrlEditor().getEditorModel().isParserValid()) {
      DatabaseAuthPanel authPanel = myGeneralPanel.getUrlEditor().getAuthPanel();
      if (authPanel != null && authPanel.getAuthWidget() != null) {
        UrlEditorModel model = new UrlEditorModel(driver.getJDBCUrlParsers());
        model.setUrl(url);
        authPanel.getAuthWidget().updateUrl(model);
        tempDataSource.setUrl(model.getUrl());
      }
    }
    DataSourceTemplate<?> template = DataSourceTemplate.Companion.fromDataSource(tempDataSource);
    // Passes the template to the controller together with the link component.
    myController.onCreated(template, mySaveAsTemplateLink);
  }
}
