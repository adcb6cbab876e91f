package com.intellij.database.view.ui;

import com.intellij.database.dataSource.AbstractDatabaseConfigurable;
import com.intellij.database.dataSource.DatabaseDriver;
import com.intellij.database.dataSource.DatabaseDriverImpl;
import com.intellij.database.dataSource.LocalDataSource;
import com.intellij.openapi.project.Project;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.JPanel;
import java.util.Map;

/**
 * The Advanced tab of a data source's or a driver's page: the driver properties (name and value) handed to the JDBC driver
 * when it connects, in the driver properties table ({@link DriverPropertiesComponent}: the properties the driver reports, with
 * their defaults and descriptions, and the user's own).
 */
public class AdvancedPropertiesPanel {
  private final DriverPropertiesComponent myProperties;

  public AdvancedPropertiesPanel(@NotNull Project project,
                                 @NotNull Map<String, String> properties,
                                 @NotNull AbstractDatabaseConfigurable<?> owner,
                                 @NotNull DatabaseConfigEditor controller) {
    myProperties = new DriverPropertiesComponent(project, properties, owner, controller);
  }

  public @NotNull JPanel getComponent() {
    return myProperties.getComponent();
  }

  public void resetDataSource(@NotNull LocalDataSource dataSource) {
    myProperties.setProperties(dataSource.getDriverProperties());
  }

  public void saveDataSource(@NotNull LocalDataSource dataSource) {
    myProperties.saveProperties(dataSource.getDriverProperties());
  }

  public void resetDriver(@NotNull DatabaseDriverImpl driver) {
    myProperties.setProperties(driver.getDriverProperties());
  }

  public void saveDriver(@NotNull DatabaseDriverImpl driver) {
    myProperties.saveProperties(driver.getDriverProperties());
  }

  /** The data source takes another driver: the table's defaults become the new driver's properties. */
  public void migrateDriver(@Nullable DatabaseDriver previous, @Nullable DatabaseDriver next) {
    myProperties.migrateDriver(previous, next);
  }
}
