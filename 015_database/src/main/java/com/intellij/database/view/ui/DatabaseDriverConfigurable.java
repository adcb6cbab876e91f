/*
 * Edits one database driver on a settings page with a name field above three tabs: general,
 * options and advanced. Edits collect in a working copy made at construction, and getTempTarget
 * writes the panels into it only when the modification count has moved since the last write. apply
 * writes the panels into the copy and into the real driver, then passes the real driver to the
 * driver manager's updateDriver. isModified compares the copy with the real driver and reports a
 * driver absent from the manager's list as modified. Panels exist only after createComponent, so
 * save, reset and most helpers skip panels that are still null.
 */
package com.intellij.database.view.ui;

import com.intellij.database.DatabaseBundle;
import com.intellij.database.dataSource.AbstractDatabaseConfigurable;
import com.intellij.database.dataSource.DataSourceConfigurable;
import com.intellij.database.dataSource.DatabaseDriverImpl;
import com.intellij.database.dataSource.DatabaseDriverManager;
import com.intellij.database.dataSource.DatabaseNameComponent;
import com.intellij.database.dataSource.ui.DriverInstantiateComponent;
import com.intellij.openapi.options.ConfigurationException;
import com.intellij.openapi.project.Project;
import com.intellij.ui.components.JBTabbedPane;

import java.awt.BorderLayout;

import javax.swing.JComponent;
import javax.swing.JPanel;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class DatabaseDriverConfigurable extends AbstractDatabaseConfigurable<DatabaseDriverImpl> {
  private final DatabaseDriverImpl myDriver;
  /**
   * Working copy that the panels write into; isTempTarget recognizes it by identity, not by
   * equality.
   */
  private final DatabaseDriverImpl myTempDriver;
  /**
   * Modification count at the last write into myTempDriver; it starts at 0, so a first
   * getTempTarget call while the count is still 0 returns the copy without reading the panels.
   */
  private long myLastSaveStamp;

  private DriverInstantiateComponent myInstantiateComponent;
  private DatabaseNameComponent myNameComponent;
  private DatabaseDriverGeneralPanel myGeneralPanel;
  private DatabaseDriverOptionsPanel myOptionsPanel;
  private AdvancedPropertiesPanel myAdvancedPanel;
  private JBTabbedPane myTabbedPane;
  private JPanel myRootPanel;

  DatabaseDriverConfigurable(@NotNull Project project, @NotNull DatabaseDriverImpl driver, @NotNull DatabaseConfigEditor editorController) {
    super(project, driver);
    setController(editorController);
    myDriver = driver;
    myTempDriver = driver.copy(null, true);
  }

  @Override
  public @Nullable JComponent getPreferredFocusedComponent() {
    return myNameComponent.getPreferredFocusedComponent();
  }

  @Override
  public @Nls String getDisplayName() {
    // Before createComponent there is no name field, so the name comes from the working copy.
    return myNameComponent == null ? myTempDriver.getName() : myNameComponent.getNameValue();
  }

  @Override
  public @Nullable String getHelpTopic() {
    return "reference.tools.datasource.properties";
  }

  @Override
  public @Nullable JComponent createComponent() {
    myRootPanel = new JPanel(new BorderLayout(0, 5));

    myInstantiateComponent = new DriverInstantiateComponent(this);
    myNameComponent = new DatabaseNameComponent(this, myController, false);
    myTabbedPane = new JBTabbedPane();
    myTabbedPane.setTabComponentInsets(null);

    myRootPanel.add(myNameComponent.getComponent(), BorderLayout.NORTH);
    myRootPanel.add(myTabbedPane, BorderLayout.CENTER);

    // The general panel is handed the working copy itself rather than the real driver.
    myGeneralPanel = new DatabaseDriverGeneralPanel(this, myTempDriver);
    myOptionsPanel = new DatabaseDriverOptionsPanel(this);
    // Unlike the general panel, the advanced panel starts from the real driver's properties.
    myAdvancedPanel = new AdvancedPropertiesPanel(myProject, myDriver.getDriverProperties(), this, myController);
    myTabbedPane.addTab(DatabaseBundle.message("database.driver.settings.general.tab"), myGeneralPanel.getComponent());
    myTabbedPane.addTab(DatabaseBundle.message("database.driver.settings.options.tab"), myOptionsPanel.getComponent());
    myTabbedPane.addTab(DatabaseBundle.message("database.driver.settings.advanced.tab"), myAdvancedPanel.getComponent());

    DataSourceConfigurable.initTabbedPane(myTabbedPane, myController);

    return myRootPanel;
  }

  @Override
  public void beforeShowNotify() {
    super.beforeShowNotify();

    myTabbedPane.setSelectedIndex(DataSourceConfigurable.getDefaultTabIndex(myTabbedPane, myController));
  }

  @Override
  public @NotNull DatabaseDriverImpl getTempTarget() {
    // Example: with count 7 and last stamp 7 the panels are not read again; once an edit raises
    // the count to 8, the panels are written into the copy once and the stamp becomes 8.
    long curStamp = getModificationCount();
    if (curStamp != myLastSaveStamp) {
      myLastSaveStamp = curStamp;
      saveDriver(myTempDriver);
    }
    return myTempDriver;
  }

  @Override
  public boolean isTempTarget(@Nullable Object target) {
    return target == myTempDriver;
  }

  protected JComponent getComponent() {
    return myRootPanel;
  }

  public @NotNull DatabaseDriverImpl getTempDriver() {
    return getTempTarget();
  }

  private boolean isNewDriver() {
    // A driver counts as new when the manager's list does not contain this exact driver, and
    // isModified then always returns true.
    return !DatabaseDriverManager.getInstance().getDrivers().contains(myDriver);
  }

  @Override
  public void apply() throws ConfigurationException {
    // The copy is refreshed first, so afterwards both it and the real driver hold the same panel
    // values and isModified reports false for a listed driver.
    saveDriver(myTempDriver);

    saveDriver(myDriver);

    DatabaseDriverManager.getInstance().updateDriver(myDriver);
  }

  private void saveDriver(DatabaseDriverImpl driver) {
    if (myNameComponent != null) myNameComponent.save(driver);
    if (myGeneralPanel != null) myGeneralPanel.saveData(driver);
    if (myOptionsPanel != null) myOptionsPanel.saveData(driver);
    if (myAdvancedPanel != null) myAdvancedPanel.saveDriver(driver);
  }

  public void resetFromTemp() {
    // Refills every built panel from the working copy, with the changes grouped in one bulkUpdate.
    bulkUpdate(() -> reset(myTempDriver));
  }

  @Override
  public void reset(@NotNull DatabaseDriverImpl driver) {
    if (myNameComponent != null) myNameComponent.reset(driver, null);
    if (myGeneralPanel != null) myGeneralPanel.reset(driver);
    if (myOptionsPanel != null) myOptionsPanel.reset(driver);
    if (myAdvancedPanel != null) myAdvancedPanel.resetDriver(driver);
  }

  @Override
  public JComponent getCommonBar() {
    return myInstantiateComponent.getComponent();
  }

  @Override
  public boolean isModified() {
    if (isNewDriver()) {
      return true;
    }
    // getTempDriver goes through getTempTarget, so the copy holds the latest panel values before
    // the comparison.
    return !getTempDriver().equalConfiguration(myDriver);
  }

  public @NotNull DatabaseDriverImpl getDriver() {
    return myDriver;
  }

  public void addNewUrlTemplate(@NotNull String template) {
    // Both checks make this a no-op when called before createComponent.
    if (myGeneralPanel != null && myTabbedPane != null) {
      myTabbedPane.setSelectedComponent(myGeneralPanel.getComponent());
      myGeneralPanel.addNewUrlTemplate(template);
    }
  }

  public void focusDriverClassSelector() {
    if (myGeneralPanel != null) {
      myGeneralPanel.focusDriverClassSelector();
    }
  }

  public void focusKeepAliveField() {
    if (myOptionsPanel != null) {
      // A result of -1 means the options tab is not in the pane; the selection is left alone, but
      // the field still gets focus.
      int index = DataSourceConfigurable.findTabIndex(myTabbedPane, myOptionsPanel.getComponent());
      if (index != -1) {
        myTabbedPane.setSelectedIndex(index);
      }
      myOptionsPanel.focusKeepAliveField();
    }
  }

  public @NotNull JComponent selectAdvancedPanel() {
    // Unlike the other helpers there is no null check, so this needs createComponent to have run
    // first.
    int index = DataSourceConfigurable.findTabIndex(myTabbedPane, myAdvancedPanel.getComponent());
    if (index != -1) {
      myTabbedPane.setSelectedIndex(index);
    }
    return myAdvancedPanel.getComponent();
  }

  public @NotNull AdvancedPropertiesPanel getAdvancedPanel() {
    return myAdvancedPanel;
  }

  public @NotNull DriverClasspathPanel getClassPathPanel() {
    // Also requires createComponent to have run, since myGeneralPanel is used without a null
    // check.
    return myGeneralPanel.getDriverClassPathPanel();
  }
}
