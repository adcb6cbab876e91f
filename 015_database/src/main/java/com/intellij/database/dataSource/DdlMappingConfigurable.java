/*
 * Edits one DDL mapping, which pairs a local data source with a SQL data source holding its DDL
 * and limits it to a scope of schemas. The panel shows a name field, two links that open popup
 * pickers for the two sources, and a scope tree that shows the local source's model. The chosen
 * ids are kept in fields and written into either a working copy (used by isModified) or the real
 * target (by apply). Each user activity refreshes the link texts and colours and reloads the scope
 * tree when the chosen local source has changed.
 */
package com.intellij.database.dataSource;

import com.intellij.database.Dbms;
import com.intellij.database.access.DatabaseCredentials;
import com.intellij.database.model.DasDataSource;
import com.intellij.database.model.basic.BasicModel;
import com.intellij.database.psi.DataSourceManager;
import com.intellij.database.psi.DbDataSource;
import com.intellij.database.util.TreePattern;
import com.intellij.database.view.ui.DatabaseConfigEditor;
import com.intellij.icons.AllIcons;
import com.intellij.openapi.actionSystem.ActionGroup;
import com.intellij.openapi.actionSystem.ActionManager;
import com.intellij.openapi.actionSystem.ActionPlaces;
import com.intellij.openapi.actionSystem.ActionToolbar;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.DefaultActionGroup;
import com.intellij.openapi.actionSystem.Separator;
import com.intellij.openapi.options.ConfigurationException;
import com.intellij.openapi.project.DumbAwareAction;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.popup.JBPopupFactory;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.sql.SqlBundle;
import com.intellij.sql.database.SqlDataSource;
import com.intellij.ui.JBColor;
import com.intellij.ui.TitledSeparator;
import com.intellij.ui.components.AnActionLink;
import com.intellij.ui.components.JBLabel;
import com.intellij.uiDesigner.core.GridLayoutManager;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.util.ui.JBUI;
import com.intellij.util.ui.UIUtil;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.util.List;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JPanel;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import static com.intellij.database.DatabaseBundle.message;
import static com.intellij.database.dataSource.DataSourceSchemasPanel.tryCopy;
import static com.intellij.database.dataSource.url.ui.DatabaseUIUtils.createLabelConstraints;
import static com.intellij.database.dataSource.url.ui.DatabaseUIUtils.createSimpleConstraints;
import static com.intellij.database.view.ui.DsUiDefaults.DEFAULT_PANEL_BORDER;
import static com.intellij.util.ObjectUtils.tryCast;
import static com.intellij.util.containers.ContainerUtil.getLastItem;
import static com.intellij.util.containers.ContainerUtil.sorted;
import static com.intellij.util.ui.JBUI.scale;
import static java.awt.BorderLayout.CENTER;
import static java.awt.BorderLayout.EAST;
import static java.awt.BorderLayout.NORTH;
import static java.awt.BorderLayout.WEST;
import static java.util.Comparator.comparing;

public final class DdlMappingConfigurable extends AbstractDatabaseConfigurable<DdlMapping> {

  private final JComponent                      myPanel;
  private final DumpSourceScopeEditor           myScopeEditor;
  private final DatabaseNameComponent           myNameComponent;
  private final AnActionLink                    myDataSourceLink;
  private final AnActionLink                    myDdlDataSourceLink;
  /**
   * Modification count seen when the working copy was last filled; getTempTarget refills the copy
   * only when the count differs.
   */
  private       long                            myLastSaveStamp;
  /**
   * Working copy that receives the current edits so they can be compared with the target without
   * changing it.
   */
  private final DdlMapping                      myTempMapping;
  /**
   * Id of the chosen local data source; null means none is chosen, and it may name a source that
   * no longer exists.
   */
  private       String                          myDataSourceId;
  private       String                          myDdlDataSourceId;


  public DdlMappingConfigurable(@NotNull Project project, @NotNull DdlMapping target, @NotNull DatabaseConfigEditor controller) {
    super(project, target);
    setController(controller);
    myTempMapping = target.copy(null, true);
    myNameComponent = new DatabaseNameComponent(this, controller, false);

    // Three rows: the name field, then a label and link for the data source, then a label and link
    // for the DDL data source.
    JComponent top = new JPanel(new GridLayoutManager(3, 5));
    JBLabel dsLabel = new JBLabel(message("label.data.source"));
    top.add(myNameComponent.getComponent(), createSimpleConstraints(0, 0, 5));
    top.add(dsLabel, createLabelConstraints(1, 0, dsLabel.getPreferredSize().width));
    myDataSourceLink = new AnActionLink("", new ChooseLocalDsGroup());
    top.add(myDataSourceLink, createSimpleConstraints(1, 1, 4));

    JBLabel ddlLabel = new JBLabel(message("label.ddl.data.source"));
    top.add(ddlLabel, createLabelConstraints(2, 0, ddlLabel.getPreferredSize().width));
    myDdlDataSourceLink = new AnActionLink("", new ChooseDdlDsGroup());
    top.add(myDdlDataSourceLink, createSimpleConstraints(2, 1, 4));
    top.setBorder(DEFAULT_PANEL_BORDER);
    myNameComponent.getComponent().setBorder(null);

    myPanel = new JPanel(new BorderLayout());
    myPanel.add(top, NORTH);

    // The scope editor's constructor already calls updateDataSource, but the ids are still null at
    // that point, so it starts with no data source until reset runs below.
    myScopeEditor = new DumpSourceScopeEditor();
    JComponent panel = new JPanel(new BorderLayout());
    TitledSeparator separator = new TitledSeparator(message("separator.scope"));
    separator.setBorder(JBUI.Borders.emptyLeft(UIUtil.PANEL_REGULAR_INSETS.left));
    panel.add(separator, NORTH);
    panel.add(myScopeEditor.getComponent(), CENTER);
    myPanel.add(panel, CENTER);

    myDataSourceId = target.getDataSourceId();
    myDdlDataSourceId = target.getDdlDataSourceId();

    // reset loads the target's values and reloads the scope tree; onUserActivity then fills in the
    // link texts, icons and problem colours.
    reset(target);
    onUserActivity();

    // Done after the links have their text, so the preferred height fits it while the width stays
    // fixed.
    doNotStretchByText(myDataSourceLink);
    doNotStretchByText(myDdlDataSourceLink);
  }

  @Override
  public @NotNull String getHelpTopic() {
    return "data.sources.and.drivers.dialog.ddl.mappings";
  }

  public Icon getIcon() {
    return getIcon(myController, myDataSourceId, myDdlDataSourceId);
  }

  /**
   * Prefers the local data source's DBMS icon, then the DDL source's, and falls back to a generic
   * icon when neither id resolves, including when both are null.
   */
  public static Icon getIcon(@NotNull DatabaseConfigEditor controller, @Nullable String dataSourceId, @Nullable String ddlDataSourceId) {
    DbDataSource dataSource = findDbDataSource(controller, dataSourceId);
    if (dataSource != null) {
      return dataSource.getDbms().getIcon();
    }
    DbDataSource ddlDataSource = findDbDataSource(controller, ddlDataSourceId);
    if (ddlDataSource != null) {
      return ddlDataSource.getDbms().getIcon();
    }
    return AllIcons.Actions.SwapPanels;
  }

  /**
   * Keeps the preferred height but fixes preferred and minimum width at 150 scaled pixels, so a
   * long data source name does not widen the layout.
   */
  static void doNotStretchByText(JComponent link) {
    Dimension d = link.getPreferredSize();
    d.width = scale(150);
    link.setPreferredSize(d);
    link.setMinimumSize(d);
  }

  /**
   * Goes through fireChanged so that listeners are notified; a direct field write would skip this.
   */
  private void setDdlDataSourceId(String ddlDataSourceId) {
    myDdlDataSourceId = ddlDataSourceId;
    fireChanged();
  }

  private void setDataSourceId(String dataSourceId) {
    myDataSourceId = dataSourceId;
    fireChanged();
  }

  @Override
  public String getDisplayName() {
    return myNameComponent.getNameValue();
  }

  @Override
  public JComponent createComponent() {
    return getComponent();
  }

  /**
   * A mapping the manager cannot find by id counts as modified at all times; otherwise the
   * refreshed working copy is compared with the target.
   */
  @Override
  public boolean isModified() {
    if (isNewMapping()) {
      return true;
    }

    return !getTempTarget().equalConfiguration(getTarget());
  }

  private boolean isNewMapping() {
    return DdlMappingsManager.getInstance(getProject()).findById(getTarget().getUniqueId()) == null;
  }

  /**
   * Copies the edited values into the real target before passing it to the manager's update.
   */
  @Override
  public void apply() throws ConfigurationException {
    saveMapping(myTarget);
    DdlMappingsManager.getInstance(getProject()).update(myTarget);
  }

  /**
   * Fills the working copy only when the modification count moved. For example, with the stamp at
   * 3 and the count at 3 the copy is returned as is; after an edit raises the count to 4, the copy
   * is filled and the stamp becomes 4.
   */
  @Override
  public @NotNull DdlMapping getTempTarget() {
    long curStamp = getModificationCount();
    if (curStamp != myLastSaveStamp) {
      myLastSaveStamp = curStamp;
      saveMapping(myTempMapping);
    }
    return myTempMapping;
  }

  @Override
  public boolean isTempTarget(@Nullable Object target) {
    return target == myTempMapping;
  }

  protected JComponent getComponent() {
    return myPanel;
  }

  /**
   * Shared by getTempTarget and apply, so the working copy and the target are filled the same way;
   * an empty scope is stored as null.
   */
  private void saveMapping(@NotNull DdlMapping mapping) {
    mapping.setName(myNameComponent.getNameValue());

    mapping.setDataSourceId(myDataSourceId);
    mapping.setDdlDataSourceId(myDdlDataSourceId);

    TreePattern scopes = myScopeEditor.getEditorState();
    mapping.setScope(scopes.isEmpty() ? null : scopes);
  }

  /**
   * The ids are set through the setters so change listeners fire. The scope tree is reloaded only
   * after the ids are set, so it loads the restored local source.
   */
  @Override
  protected void reset(@NotNull DdlMapping target) {
    myNameComponent.setNameValue(target.getName());
    setDataSourceId(target.getDataSourceId());
    setDdlDataSourceId(target.getDdlDataSourceId());
    myScopeEditor.setScopes(target.getScope(), target.getScope());

    myScopeEditor.updateDataSource();
  }

  @Override
  public @Nullable JComponent getCommonBar() {
    return null;
  }

  /**
   * Popup picker behind each link. Subclasses give the current id, which sources qualify, what
   * picking does and an optional create action. The menu shows the current source, the create
   * action, reset, a separator and then the other sources.
   */
  private abstract class ChooseDsGroup extends ActionGroup {

    protected abstract String getCurrentId();

    protected abstract boolean filter(DbDataSource ds);

    protected abstract void chosen(DasDataSource dbDataSource);

    @Override
    public void actionPerformed(@NotNull final AnActionEvent e) {
      final JBPopupFactory factory = JBPopupFactory.getInstance();
      factory.createActionGroupPopup(null, this, e.getDataContext(), JBPopupFactory.ActionSelectionAid.SPEEDSEARCH, false,
                                     ActionPlaces.getPopupPlace("database"))
        .show(factory.guessBestPopupLocation(e.getDataContext()));
    }

    @Override
    public AnAction @NotNull [] getChildren(@Nullable AnActionEvent e) {
      String currentId = getCurrentId();
      DefaultActionGroup result = new DefaultActionGroup();

      // the currently chosen data source is sorted last so it can be split off below
      List<DbDataSource> fromCurrent = sorted(
        ContainerUtil.filter(myController.getDataSources(), ds -> filter(ds)),
        comparing((DbDataSource ds) -> ds.getUniqueId().equals(currentId)).thenComparing(DasDataSource::getName, StringUtil::naturalCompare));

      // The key sorts false before true, so a source whose id matches ends up last. For example,
      // A, C and current B become A, C, B; B is split off and A, C remain. If nothing matches, the
      // last item is not current and current is cleared.
      DbDataSource current = getLastItem(fromCurrent);
      if (current != null && current.getUniqueId().equals(currentId)) {
        fromCurrent = fromCurrent.subList(0, fromCurrent.size() - 1);
      }
      else {
        current = null;
      }

      if (current != null) {
        // The name shown comes from the object the controller returns for the delegate through
        // getTempTargetOrTarget.
        DasDataSource target = (DasDataSource)myController.getTempTargetOrTarget(current.getDelegate());
        result.add(new DumbAwareAction(target.getName(), null, AllIcons.ToolbarDecorator.Export) {

          @Override
          public void actionPerformed(@NotNull AnActionEvent e) {
            // Picking the current entry opens that data source in the editor rather than choosing
            // it again.
            myController.navigateTo(target, true);
          }
        });
      }

      AnAction createAction = getCreateAction();
      if (createAction != null) {
        result.add(createAction);
      }

      result.add(new DumbAwareAction(message("SidePanelItem.reset"), null, AllIcons.Vcs.Remove) {

        @Override
        public void actionPerformed(@NotNull AnActionEvent e) {
          // Reset passes null, which clears the chosen id.
          chosen(null);
        }
      });
      result.add(Separator.getInstance());

      for (DbDataSource ds : fromCurrent) {
        DasDataSource target = (DasDataSource)myController.getTempTargetOrTarget(ds.getDelegate());
        result.add(new DumbAwareAction(target.getName(), null, target.getIcon(0)) {

          @Override
          public void actionPerformed(@NotNull AnActionEvent e) {
            chosen(target);
          }
        });
      }
      // Returns the children of the assembled group so the popup gets them in the order they were
      // added.
      AnAction[] children = result.getChildren(e);
      assert children != null;
      return children;
    }

    protected abstract @Nullable AnAction getCreateAction();
  }

  /**
   * Offers only SQL data sources. The create entry appears only when a manager for SQL data
   * sources exists.
   */
  private class ChooseDdlDsGroup extends ChooseDsGroup {

    @Override
    protected String getCurrentId() {
      return myDdlDataSourceId;
    }

    @Override
    protected boolean filter(DbDataSource ds) {
      return ds.getDelegate() instanceof SqlDataSource;
    }

    @Override
    protected void chosen(DasDataSource dbDataSource) {
      setDdlDataSourceId(dbDataSource == null ? null : dbDataSource.getUniqueId());
    }

    @Override
    protected @Nullable AnAction getCreateAction() {
      DataSourceManager<SqlDataSource> manager = DataSourceManager.byDataSource(getProject(), SqlDataSource.class);
      if (manager == null) return null;
      return new AnAction(message("action.create.text")) {

        @Override
        public void actionPerformed(@NotNull AnActionEvent e) {
          // Names the new source after the chosen local source, or after the mapping name when
          // there is none, plus " (DDL)"; local source "prod" gives "prod (DDL)". It takes the
          // DBMS only from a LocalDataSource, and it is registered with the controller before
          // being chosen.
          SqlDataSource ds = manager.createEmpty();
          DasDataSource dataSource = findDataSource(myController, myDataSourceId);
          dataSource = dataSource == null ? null : myController.getTempTargetOrTarget(dataSource);
          String baseName = dataSource == null ? myNameComponent.getNameValue() : dataSource.getName();
          ds.setName(baseName + " (DDL)");
          if (dataSource instanceof LocalDataSource) {
            ds.setDefinedDbms(dataSource.getDbms());
          }
          myController.onCreated(ds, null);
          chosen(ds);
        }
      };
    }
  }

  /**
   * Offers only local data sources. The create entry is a submenu of the controller's add-local
   * actions, each of which chooses the source it creates.
   */
  private class ChooseLocalDsGroup extends ChooseDsGroup {

    @Override
    protected String getCurrentId() {
      return myDataSourceId;
    }

    @Override
    protected boolean filter(DbDataSource ds) {
      return ds.getDelegate() instanceof LocalDataSource;
    }

    @Override
    protected void chosen(DasDataSource dbDataSource) {
      setDataSourceId(dbDataSource == null ? null : dbDataSource.getUniqueId());
    }

    @Override
    protected @NotNull AnAction getCreateAction() {
      DefaultActionGroup add = new DefaultActionGroup(message("action.create.text"),
                                                      myController.getAddLocalDataSourceActions(ds -> chosen(ds)));
      add.setPopup(true);
      return add;
    }
  }

  /**
   * Text has three cases: a null id asks the user to choose, an id with no matching source reports
   * a non-existing source, otherwise the source's name. A missing source counts as an incomplete
   * configuration; any problem turns the link red and becomes its tooltip.
   */
  private void updateDsLink(AnActionLink link, String dataSourceId) {
    @Nullable DbDataSource dbDataSource = findDbDataSource(myController, dataSourceId);
    DasDataSource dataSource = dbDataSource == null ? null : (DasDataSource)myController.getTempTargetOrTarget(dbDataSource.getDelegate());
    link.setText(dataSource == null
                 ? (dataSourceId == null
                    ? message("choose.data.source")
                    : message("non.existing.data.source"))
                 : dataSource.getName());
    link.setIcon(dataSource == null ? null : dataSource.getIcon(0));
    String problem = dbDataSource == null ? SqlBundle.message("notification.title.incomplete.configuration") : myController.getProblem(dbDataSource);
    link.setForeground(problem != null ? JBColor.red : null);
    link.setToolTipText(problem);

  }

  /**
   * Linear search of the controller's data sources by unique id; a null id returns null without
   * searching.
   */
  private static @Nullable DbDataSource findDbDataSource(DatabaseConfigEditor controller, String dataSourceId) {
    if (dataSourceId == null) return null;
    return ContainerUtil.find(controller.getDataSources(), ds -> ds.getUniqueId().equals(dataSourceId));
  }

  /**
   * Returns the delegate of the matching entry, or null when the id is null or unmatched.
   */
  private static @Nullable DasDataSource findDataSource(DatabaseConfigEditor controller, String dataSourceId) {
    if (dataSourceId == null) return null;
    DbDataSource ds = findDbDataSource(controller, dataSourceId);
    return ds == null ? null : ds.getDelegate();
  }

  /**
   * Scope tree over the chosen local source; myCurrentDs holds the id of the source whose model is
   * loaded.
   */
  private class DumpSourceScopeEditor extends DataSourceScopeEditor {

    private String myCurrentDs;

    DumpSourceScopeEditor() {
      super(DdlMappingConfigurable.this.getProject());
      updateDataSource();
    }

    /**
     * Returns early when the same source is still chosen. Otherwise it saves the editor state as
     * the selected scope so it survives the reload. When the resolved source has no BasicModel, it
     * uses the model of the registered source with that id. Without a source, myCurrentDs becomes
     * null, so the next call that has a source reloads.
     */
    private void updateDataSource() {
      @Nullable LocalDataSource ds = getDataSource(false);
      if (ds != null && ds.getUniqueId().equals(myCurrentDs)) {
        return;
      }
      myCurrentDs = ds == null ? null : ds.getUniqueId();
      mySelectedScope = getEditorState();
      BasicModel model = ds == null ? null : tryCast(ds.getModel(), BasicModel.class);
      if (ds != null && model == null) {
        DasDataSource origDs = findDataSource(myController, myDataSourceId);
        model = origDs == null ? null : tryCast(origDs.getModel(), BasicModel.class);
      }
      setInitialModel(ds, tryCopy(model));
    }

    @Override
    public @NotNull DataSourceSchemaMapping getSchemaMapping() {
      return mySchemaMapping;
    }

    /**
     * Introspection errors are ignored here.
     */
    @Override
    protected void handleIntrospectionError(@Nullable String msg) { }

    @Override
    protected @Nullable LocalDataSource getDataSource(boolean forConnect) {
      return DdlMappingConfigurable.this.getDataSource(forConnect);
    }

    @Override
    protected @NotNull DatabaseCredentials getCredentials() {
      return myController.getSecretService();
    }

    @Override
    protected @NotNull JComponent createNorthPanel() {
      JComponent c = new JPanel(new BorderLayout());
      ActionToolbar toolbar = ActionManager.getInstance().createActionToolbar("DbSourceSchemas", createTreeActions(), true);
      toolbar.setTargetComponent(getTree());
      c.add(toolbar.getComponent(), WEST);
      c.add(getFilteringTree().installSearchField(), EAST);
      return c;
    }

    /**
     * UNKNOWN is used when no local data source resolves.
     */
    @Override
    protected @NotNull Dbms getDbms() {
      LocalDataSource ds = getDataSource(false);
      Dbms dbms = ds == null ? Dbms.UNKNOWN : ds.getDbms();
      return dbms;
    }
  }

  /**
   * Resolves the chosen id to a LocalDataSource. If the controller holds a DataSourceConfigurable
   * for it, that configurable's temporary data source is returned, its connection variant when
   * forConnect is true; otherwise the registered source is returned.
   */
  private @Nullable LocalDataSource getDataSource(boolean forConnect) {
    LocalDataSource dataSource = tryCast(findDataSource(myController, myDataSourceId), LocalDataSource.class);
    if (dataSource == null) return null;
    DataSourceConfigurable dsConfigurable = myController.getConfigurable(dataSource, false, DataSourceConfigurable.class);
    return dsConfigurable == null
           ? dataSource
           : forConnect ? dsConfigurable.getTempDataSourceForConnection() : dsConfigurable.getTempDataSource();
  }

  @Override
  public void onUserActivity() {
    validateDeps();
  }

  /**
   * Refreshes both links, then reloads the scope tree only if the chosen local source changed.
   */
  protected void validateDeps() {
    updateDsLink(myDataSourceLink, myDataSourceId);
    updateDsLink(myDdlDataSourceLink, myDdlDataSourceId);
    myScopeEditor.updateDataSource();
  }
}
