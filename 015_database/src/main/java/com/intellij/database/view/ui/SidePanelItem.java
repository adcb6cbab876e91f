/*
 * Sidebar entries of a database settings editor, each wrapping one represented object (a data
 * source, driver, DDL mapping, cloud connection, template or the problems page) and building a
 * Configurable for it on demand. createConfigurable builds the editor and its component once and
 * hooks its change callback to fireChanged. fireChanged clears the cached modified flag, refreshes
 * the reset link and tells the owning DatabaseConfigEditorImpl. Items are stored in Place objects
 * under a fixed path key so navigation can find them again. ItemsVisitor picks the overload for
 * the concrete subclass through accept.
 */
package com.intellij.database.view.ui;

import com.intellij.database.DatabaseBundle;
import com.intellij.database.cloud.explorer.CloudConnectionData;
import com.intellij.database.cloud.jba.DataSourceTemplate;
import com.intellij.database.dataSource.AbstractDataSourceConfigurable;
import com.intellij.database.dataSource.AbstractDatabaseConfigurable;
import com.intellij.database.dataSource.DataSourceConfigurable;
import com.intellij.database.dataSource.DataSourceStorageScope;
import com.intellij.database.dataSource.DatabaseDriver;
import com.intellij.database.dataSource.DatabaseDriverImpl;
import com.intellij.database.dataSource.DatabaseDriverManager;
import com.intellij.database.dataSource.DdlMapping;
import com.intellij.database.dataSource.DdlMappingConfigurable;
import com.intellij.database.dataSource.LocalDataSource;
import com.intellij.database.dataSource.validation.DataSourceProblem;
import com.intellij.database.dataSource.validation.DataSourceProblemsProvider;
import com.intellij.database.dataSource.validation.DatabaseConfigValidator;
import com.intellij.database.model.RawDataSource;
import com.intellij.database.psi.DataSourceManager;
import com.intellij.database.psi.DataSourceManagerUi;
import com.intellij.database.psi.DbDataSourceImpl;
import com.intellij.database.util.DbUIUtil;
import com.intellij.database.view.ui.cloud.explorer.CloudConfigurable;
import com.intellij.database.view.ui.cloud.jba.DataSourceTemplateConfigurable;
import com.intellij.openapi.application.WriteIntentReadAction;
import com.intellij.openapi.options.Configurable;
import com.intellij.openapi.options.ConfigurationException;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.NlsSafe;
import com.intellij.ui.components.ActionLink;
import com.intellij.ui.navigation.Place;
import com.intellij.util.ObjectUtils;
import com.intellij.util.Processor;
import com.intellij.util.concurrency.annotations.RequiresEdt;

import java.awt.event.ActionEvent;
import java.util.Set;

import javax.swing.AbstractAction;
import javax.swing.JComponent;

import org.jetbrains.annotations.ApiStatus;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@ApiStatus.Internal
public abstract class SidePanelItem<Represented, RepConfigurable extends Configurable> {

  /**
   * Path key under which an item sits in a Place; setItem and getItem must use the same key.
   */
  private static final String ELEMENT = "element";
  /**
   * Built by createPlace on first use and then reused, so one item always yields the same Place
   * instance.
   */
  private Place myPlace;
  private final Represented myRepresented;
  /**
   * Set together with myComponent by createConfigurable and cleared together by
   * removeConfigurable; null means no editor UI exists yet.
   */
  private RepConfigurable myConfigurable;
  private JComponent myComponent;
  /**
   * Created only by getResetComponent; until then updateResetComponent has nothing to update.
   */
  private JComponent myResetComponent;
  /**
   * Boxed so that null means not yet computed; isModified fills it and resetModifiedCache clears
   * it.
   */
  private Boolean myModifiedCache;
  protected DatabaseConfigEditorImpl myEditor;

  /**
   * Only stored and returned here; set from outside through setDataSourceProblem.
   */
  private DataSourceProblem myDataSourceProblem;

  SidePanelItem(@NotNull DatabaseConfigEditorImpl editor, @NotNull Represented represented) {
    myEditor = editor;
    myRepresented = represented;
  }

  /**
   * Forwarded only to AbstractDatabaseConfigurable editors; any other configurable, or none, makes
   * this a no-op.
   */
  public void onDepActivity() {
    if (myConfigurable instanceof AbstractDatabaseConfigurable) {
      ((AbstractDatabaseConfigurable)myConfigurable).onDepActivity();
    }
  }

  /**
   * The base item cannot show a problem and reports false; DataSourceItem delegates to its
   * configurable.
   */
  public boolean displayProblem(DataSourceProblem problem) {
    return false;
  }

  private static Place createPlaceFor(@NotNull SidePanelItem<?, ?> item) {
    return setItem(new Place(), item);
  }

  @NotNull
  public static Place setItem(@NotNull Place place, @Nullable SidePanelItem<?, ?> item) {
    // A null item may be stored, which makes getItem return null for this place later.
    Place place1 = place.putPath(ELEMENT, item);
    return place1;
  }

  @Nullable
  public static SidePanelItem<?, ?> getItem(@Nullable Place place) {
    // Returns null for a null place, and also when nothing was put under ELEMENT.
    return place == null ? null : (SidePanelItem<?, ?>)place.getPath(ELEMENT);
  }

  @Nullable
  public static <R> R getObject(@Nullable SidePanelItem<R, ?> item) {
    return item == null ? null : item.getObject();
  }

  @NotNull
  public JComponent getResetComponent() {
    // Built once on first request; clicking it runs reset on this item.
    if (myResetComponent == null) {
      myResetComponent = new ActionLink(new AbstractAction(DatabaseBundle.message("SidePanelItem.reset")) {
        @Override
        public void actionPerformed(ActionEvent e) {
          reset();
        }
      });
    }
    return myResetComponent;
  }

  /**
   * Hook run just before the configurable is reset, and only when a configurable exists.
   */
  protected void preReset() {}

  /**
   * Before createConfigurable has run there is nothing to reset, so preReset is skipped too.
   */
  protected void reset() {
    if (getConfigurable() != null) {
      preReset();
      getConfigurable().reset();
    }
  }

  protected boolean isResetEnabled() {
    // Before a configurable exists isModified returns false, so the link stays hidden.
    return isModified();
  }

  public void updateResetComponent() {
    if (myResetComponent != null) {
      // Deferred through DbUIUtil.invokeLater, so isResetEnabled is evaluated when the task runs,
      // not at the time of the call.
      DbUIUtil.invokeLater(() -> myResetComponent.setVisible(isResetEnabled()));
    }
  }

  @Nullable
  public Place getPlace() {return myPlace;}

  @NotNull
  public Place createPlace() {
    if (myPlace == null) {
      myPlace = createPlaceFor(this);
    }
    return myPlace;
  }

  @NotNull
  public Represented getObject() {
    return myRepresented;
  }

  @Nullable
  public RepConfigurable getConfigurable() {
    return myConfigurable;
  }

  @Nullable
  public JComponent getComponent() {
    return myComponent;
  }

  @NotNull
  public RepConfigurable createConfigurable() {
    // Later calls return the same instance without building a new component.
    if (myConfigurable == null) {
      RepConfigurable configurable = createConfigurableImpl();
      myComponent = configurable.createComponent();
      myConfigurable = configurable;
      // AbstractDatabaseConfigurable editors get fireChanged as their change callback through
      // init. Any other configurable is reset once so its form loads values from the object.
      if (myConfigurable instanceof AbstractDatabaseConfigurable) {
        ((AbstractDatabaseConfigurable)myConfigurable).init(this::fireChanged);
      }
      else {
        myConfigurable.reset();
      }
      // The configurable now exists, so the reset link visibility may change from hidden.
      updateResetComponent();
    }
    return myConfigurable;
  }

  protected void fireChanged() {
    // The cache is cleared before the editor is told, so an isModified call made from onUiActivity
    // asks the configurable again.
    resetModifiedCache();
    myEditor.onUiActivity(this);
  }

  @NotNull
  public abstract RepConfigurable createConfigurableImpl();

  public void removeConfigurable() {
    // No-op when no editor was built; otherwise the next createConfigurable builds a fresh
    // configurable and component.
    if (myConfigurable == null) return;
    myConfigurable.disposeUIResources();
    myConfigurable = null;
    myComponent = null;
  }

  public void resetModifiedCache() {
    myModifiedCache = null;
    updateResetComponent();
  }

  public boolean isModified() {
    if (myConfigurable == null) return false;
    // Example: after an edit, fireChanged clears the cache; the first isModified call asks the
    // configurable and stores the answer, and later calls reuse it until the next fireChanged or
    // resetModifiedCache.
    if (myModifiedCache == null) {
      myModifiedCache = myConfigurable.isModified();
    }
    return myModifiedCache;
  }

  /**
   * Returns the object as currently edited, and must be called on the event dispatch thread.
   */
  @RequiresEdt
  public abstract Represented getActualObject();

  /**
   * Double dispatch: each subclass calls the visitor overload for its own type and returns the
   * visitor's answer.
   */
  public abstract boolean accept(@NotNull ItemsVisitor visitor);

  @NlsSafe
  public abstract String getName();

  public DataSourceProblem getDataSourceProblem() {
    return myDataSourceProblem;
  }

  public void setDataSourceProblem(DataSourceProblem dataSourceProblem) {
    myDataSourceProblem = dataSourceProblem;
  }

  public abstract void apply() throws ConfigurationException;

  /**
   * Item for a data source; the represented DbDataSourceImpl wraps a delegate that is added to the
   * manager when applied.
   */
  static class DataSourceItem extends SidePanelItem<DbDataSourceImpl, AbstractDataSourceConfigurable<?, ?>> implements DataSourceProblemsProvider {

    /**
     * Manager owning this data source, resolved once in the constructor through the settings
     * facade.
     */
    final DataSourceManager<RawDataSource> dbManager;

    /**
     * Last known scope flag; fireChanged compares it with isGlobal to notice a scope switch.
     */
    private boolean isGlobalCache;

    DataSourceItem(@NotNull DatabaseConfigEditorImpl editor, @NotNull DbDataSourceImpl dataSource) {
      super(editor, dataSource);
      dbManager = editor.getSettings().facade.getDataSourceManager(dataSource);
      // No configurable exists yet here, so isGlobal reads the delegate's own storage scope.
      isGlobalCache = isGlobal();
    }

    @Override
    public @NotNull DbDataSourceImpl getActualObject() {
      // Data source items never supply an actual object; callers must use
      // extractActualLocalDataSource instead.
      throw new UnsupportedOperationException();
    }

    @Override
    public boolean displayProblem(DataSourceProblem problem) {
      AbstractDataSourceConfigurable<?, ?> configurable = getConfigurable();
      return configurable != null && configurable.displayProblem(problem);
    }

    @Override
    protected void preReset() {
      // Only a local data source has a driver; that driver is handed to the editor before the form
      // is reset.
      LocalDataSource localDataSource = ObjectUtils.tryCast(getObject().getDelegate(), LocalDataSource.class);
      if (localDataSource != null) {
        myEditor.resurrectDriver(localDataSource.getDatabaseDriver());
      }
    }

    @Nullable
    public LocalDataSource extractActualLocalDataSource() {
      // Prefers the configurable's temporary copy, which holds unsaved edits, and falls back to
      // the delegate when there is no editor or the copy is not local.
      LocalDataSource actual =
        getConfigurable() == null ? null : ObjectUtils.tryCast(getConfigurable().getTempDataSource(), LocalDataSource.class);
      return actual == null ? ObjectUtils.tryCast(getObject().getDelegate(), LocalDataSource.class) : actual;
    }

    @Override
    public boolean accept(@NotNull ItemsVisitor visitor) {
      return visitor.visit(this);
    }

    @Override
    public String getName() {
      // With an editor open, its display name is used so renames show before apply.
      return getConfigurable() == null ? getObject().getName() : getConfigurable().getDisplayName();
    }

    @Override
    public void apply() throws ConfigurationException {
      if (getConfigurable() != null) {
        getConfigurable().apply();
      }
      else if (!dbManager.getDataSources().contains(getObject().getDelegate())) {
        dbManager.addDataSource(getObject().getDelegate());
      }
      // Runs after either branch, including when nothing was applied.
      getObject().clearCaches();
    }

    public boolean isGlobal() {
      // An open DataSourceConfigurable decides the scope; otherwise only a local data source with
      // application storage scope counts as global, and anything else is false.
      DataSourceConfigurable configurable = ObjectUtils.tryCast(getConfigurable(), DataSourceConfigurable.class);
      if (configurable != null) {
        return configurable.isGlobal();
      }
      LocalDataSource localDataSource = extractActualLocalDataSource();
      return localDataSource != null && localDataSource.getStorageScope() == DataSourceStorageScope.DSSS_APPLICATION;
    }

    public boolean isImported() {
      LocalDataSource localDataSource = extractActualLocalDataSource();
      return localDataSource != null && localDataSource.isImported();
    }

    @Override
    protected void fireChanged() {
      super.fireChanged();
      // Example: switching a data source from project to application scope flips the flag, so the
      // cache is updated and the whole side panel is refilled.
      boolean global = isGlobal();
      if (isGlobalCache != global) {
        isGlobalCache = global;
        myEditor.refillSidePanel(myEditor.getSettings(), true);
      }
    }

    @Override
    public @NotNull AbstractDataSourceConfigurable<?, ?> createConfigurableImpl() {
      // The manager is cast to DataSourceManagerUi to create the editor, and the result to
      // AbstractDataSourceConfigurable; both casts throw if the types differ.
      AbstractDataSourceConfigurable<?, ?> configurable =
        (AbstractDataSourceConfigurable<?, ?>)((DataSourceManagerUi<RawDataSource>)dbManager).createDataSourceEditor(getObject().getDelegate());
      configurable.setController(myEditor);
      return configurable;
    }

    @Override
    public Object getErrorsTarget() {
      AbstractDataSourceConfigurable<?, ?> configurable = getConfigurable();
      // Validation targets the temporary copy while editing, so problems reflect unsaved values.
      return configurable == null ? getObject().getDelegate() : configurable.getTempDataSource();
    }

    @Override
    public Set<DataSourceProblem> getErrors(@NotNull String dataSourceName, Object target) {
      // Same validator call as the other providers; only the target differs per item type.
      return DatabaseConfigValidator.getProblems(myEditor.getSettings().facade.getProject(), dataSourceName, target, myEditor);
    }
  }

  /**
   * Item for a JDBC driver; the represented driver is registered with DatabaseDriverManager on
   * apply when it is new.
   */
  static class DriverItem extends SidePanelItem<DatabaseDriver, DatabaseDriverConfigurable> implements DataSourceProblemsProvider {
    DriverItem(@NotNull DatabaseConfigEditorImpl editor, @NotNull DatabaseDriver source) {
      super(editor, source);
    }

    @Override
    protected void reset() {
      // After the base reset, the reset temporary driver is passed on to the editor's
      // updateDriverDependants.
      super.reset();
      if (getConfigurable() != null) {
        myEditor.updateDriverDependants(getConfigurable().getTempDriver());
      }
    }

    @Override
    public @NotNull DatabaseDriver getActualObject() {
      // Unsaved edits live in the configurable's temporary driver, so that copy is preferred.
      return getConfigurable() != null ? getConfigurable().getTempDriver() : getObject();
    }

    @Override
    public boolean accept(@NotNull ItemsVisitor visitor) {
      return visitor.visit(this);
    }

    @Override
    public String getName() {
      return getConfigurable() == null ? getObject().getName() : getConfigurable().getDisplayName();
    }

    @Override
    public void apply() throws ConfigurationException {
      if (getConfigurable() != null) {
        getConfigurable().apply();
      }
      else if (isNew()) {
        DatabaseDriverManager.getInstance().updateDriver(getObject());
      }
    }

    private boolean isNew() {
      return !DatabaseDriverManager.getInstance().getDrivers().contains(getObject());
    }

    @Override
    public @NotNull DatabaseDriverConfigurable createConfigurableImpl() {
      // The driver is cast to DatabaseDriverImpl; any other DatabaseDriver type throws here.
      return new DatabaseDriverConfigurable(myEditor.getSettings().facade.getProject(), (DatabaseDriverImpl)getObject(), myEditor);
    }

    @Override
    public Object getErrorsTarget() {
      DatabaseDriverConfigurable configurable = getConfigurable();
      return configurable == null ? getObject() : configurable.getTempDriver();
    }

    @Override
    public Set<DataSourceProblem> getErrors(@NotNull String dataSourceName, Object target) {
      return DatabaseConfigValidator.getProblems(myEditor.getSettings().facade.getProject(), dataSourceName, target, myEditor);
    }
  }

  /**
   * Item for a DDL mapping; unlike data sources and drivers, applying without an editor writes
   * nothing.
   */
  static class MappingItem extends SidePanelItem<DdlMapping, DdlMappingConfigurable> implements DataSourceProblemsProvider {
    MappingItem(@NotNull DatabaseConfigEditorImpl editor, @NotNull DdlMapping source) {
      super(editor, source);
    }

    @Override
    public boolean accept(@NotNull ItemsVisitor visitor) {
      return visitor.visit(this);
    }

    @Override
    public @NotNull DdlMapping getActualObject() {
      // Returns the configurable's temporary target while editing, else the stored mapping.
      return getConfigurable() != null ? getConfigurable().getTempTarget() : getObject();
    }

    @Override
    public String getName() {
      return getConfigurable() == null ? getObject().getName() : getConfigurable().getDisplayName();
    }

    @Override
    public void apply() throws ConfigurationException {
      if (getConfigurable() != null) {
        getConfigurable().apply();
      }
    }

    @Override
    public @NotNull DdlMappingConfigurable createConfigurableImpl() {
      return new DdlMappingConfigurable(myEditor.getSettings().facade.getProject(), getObject(), myEditor);
    }

    @Override
    public Object getErrorsTarget() {
      DdlMappingConfigurable configurable = getConfigurable();
      return configurable == null ? getObject() : configurable.getTempTarget();
    }

    @Override
    public Set<DataSourceProblem> getErrors(@NotNull String dataSourceName, Object target) {
      return DatabaseConfigValidator.getProblems(myEditor.getSettings().facade.getProject(), dataSourceName, target, myEditor);
    }
  }

  /**
   * Item for a cloud connection, shaped like MappingItem apart from how the error target is read.
   */
  public static class CloudItem extends SidePanelItem<CloudConnectionData, CloudConfigurable> implements DataSourceProblemsProvider {
    public CloudItem(@NotNull DatabaseConfigEditorImpl editor, @NotNull CloudConnectionData data) {
      super(editor, data);
    }

    @Override
    public @NotNull CloudConfigurable createConfigurableImpl() {
      Project project = myEditor.getSettings().facade.getProject();
      return new CloudConfigurable(project, getObject(), myEditor);
    }

    @Override
    public @NotNull CloudConnectionData getActualObject() {
      return getConfigurable() != null ? getConfigurable().getTempTarget() : getObject();
    }

    @Override
    public boolean accept(@NotNull ItemsVisitor visitor) {
      return visitor.visit(this);
    }

    @Override
    public String getName() {
      return getConfigurable() == null ? getObject().getName() : getConfigurable().getDisplayName();
    }

    @Override
    public void apply() throws ConfigurationException {
      if (getConfigurable() != null) {
        getConfigurable().apply();
      }
    }

    @Override
    public Object getErrorsTarget() {
      CloudConfigurable configurable = getConfigurable();
      // The temporary target is read inside WriteIntentReadAction.computeThrowable instead of
      // directly.
      return configurable == null ? getObject() : WriteIntentReadAction.computeThrowable(() -> configurable.getTempTarget());
    }

    @Override
    public Set<DataSourceProblem> getErrors(@NotNull String dataSourceName, Object target) {
      return DatabaseConfigValidator.getProblems(myEditor.getSettings().facade.getProject(), dataSourceName, target, myEditor);
    }
  }

  /**
   * Item for a data source template; the template itself creates its configurable.
   */
  public static class DataSourceTemplateItem extends SidePanelItem<DataSourceTemplate<?>, Configurable> {
    /**
     * A raw DataSourceTemplate is accepted and passed up as DataSourceTemplate<?>, hence the
     * unchecked suppression.
     */
    public DataSourceTemplateItem(@NotNull DatabaseConfigEditorImpl editor, @NotNull DataSourceTemplate source) {
      //noinspection unchecked
      super(editor, source);
    }

    @Override
    public @NotNull Configurable createConfigurableImpl() {
      Project project = myEditor.getSettings().facade.getProject();
      return getObject().createConfigurable(project, myEditor);
    }

    @Override
    public DataSourceTemplate<?> getActualObject() {
      // Assumes the template created a DataSourceTemplateConfigurable; another Configurable type
      // throws ClassCastException here.
      DataSourceTemplateConfigurable configurable = (DataSourceTemplateConfigurable)getConfigurable();
      if (configurable != null) {
        return configurable.getActualObject();
      }
      return getObject();
    }

    @Override
    public boolean accept(@NotNull ItemsVisitor visitor) {
      return visitor.visit(this);
    }

    @Override
    public String getName() {
      return getConfigurable() == null ? getObject().getName() : getConfigurable().getDisplayName();
    }

    @Override
    public void apply() throws ConfigurationException {
      Configurable configurable = getConfigurable();
      if (configurable != null) {
        configurable.apply();
      }
    }
  }

  /**
   * Problems page whose represented object is also its own configurable.
   */
  static class ErrorsItem extends SidePanelItem<DataSourceErrorsConfigurable, DataSourceErrorsConfigurable> {

    ErrorsItem(@NotNull DatabaseConfigEditorImpl editor, @NotNull DataSourceErrorsConfigurable source) {
      super(editor, source);
    }

    @Override
    public boolean accept(@NotNull ItemsVisitor visitor) {
      return visitor.visit(this);
    }

    @Override
    public String getName() {
      // Shows the bundled problems title until the configurable exists.
      return getConfigurable() == null ? DatabaseBundle.message("SidePanelItem.problems") : getConfigurable().getDisplayName();
    }

    /**
     * Nothing is applied for the problems page.
     */
    @Override
    public void apply() throws ConfigurationException {

    }

    @Override
    public @NotNull DataSourceErrorsConfigurable createConfigurableImpl() {
      // Returns the wrapped instance instead of a new one, so every createConfigurable call yields
      // the same object.
      return getObject();
    }

    @Override
    public void removeConfigurable() {
    }

    @Override
    public DataSourceErrorsConfigurable getActualObject() {
      return getObject();
    }
  }

  /**
   * Base visitor whose overloads all return true; subclasses override the ones they need, and
   * returning false follows the Processor convention of stopping iteration.
   */
  static class ItemsVisitor implements Processor<SidePanelItem<?, ?>> {
    boolean visit(DataSourceItem dataSourceItem) {return true;}

    boolean visit(DriverItem driverItem) {return true;}

    boolean visit(MappingItem mappingItem) {return true;}

    boolean visit(ErrorsItem errorItem) {return true;}

    boolean visit(CloudItem cloudItem) { return true; }

    boolean visit(DataSourceTemplateItem dataSourceTemplateItem) { return true; }

    @Override
    public boolean process(SidePanelItem item) {
      //noinspection unchecked
      return item.accept(this);
    }
  }
}
