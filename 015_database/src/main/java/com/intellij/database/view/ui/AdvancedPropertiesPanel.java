package com.intellij.database.view.ui;

import com.intellij.database.dataSource.AbstractDatabaseConfigurable;
import com.intellij.database.dataSource.DatabaseDriver;
import com.intellij.database.dataSource.DatabaseDriverImpl;
import com.intellij.database.dataSource.LocalDataSource;
import com.intellij.openapi.project.Project;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;
import java.awt.BorderLayout;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The Advanced tab of a data source's or a driver's page: the driver properties (name and value) handed to the JDBC driver
 * when it connects. A change of a value tells the page it is modified.
 */
public class AdvancedPropertiesPanel {
  private final JPanel myComponent = new JPanel(new BorderLayout());
  private final DefaultTableModel myModel = new DefaultTableModel(new Object[]{"Name", "Value"}, 0);

  public AdvancedPropertiesPanel(@NotNull Project project,
                                 @NotNull Map<String, String> properties,
                                 @NotNull AbstractDatabaseConfigurable<?> owner,
                                 @Nullable DatabaseConfigEditor controller) {
    setProperties(properties);
    myModel.addTableModelListener(e -> owner.fireChanged());
    myComponent.add(new JScrollPane(new JTable(myModel)), BorderLayout.CENTER);
  }

  public @NotNull JPanel getComponent() {
    return myComponent;
  }

  public void resetDataSource(@NotNull LocalDataSource dataSource) {
    setProperties(dataSource.getDriverProperties());
  }

  public void saveDataSource(@NotNull LocalDataSource dataSource) {
    save(dataSource.getDriverProperties());
  }

  public void resetDriver(@NotNull DatabaseDriverImpl driver) {
    setProperties(driver.getDriverProperties());
  }

  public void saveDriver(@NotNull DatabaseDriverImpl driver) {
    save(driver.getDriverProperties());
  }

  /** The data source takes another driver: the old driver's properties left as it set them go, the new one's come in. */
  public void migrateDriver(@Nullable DatabaseDriver previous, @Nullable DatabaseDriver next) {
    Map<String, String> properties = getProperties();
    if (previous != null) {
      previous.getDriverProperties().forEach((name, value) -> properties.remove(name, value));
    }
    if (next != null) {
      next.getDriverProperties().forEach(properties::putIfAbsent);
    }
    setProperties(properties);
  }

  private void save(@NotNull Map<String, String> target) {
    Map<String, String> properties = getProperties();
    target.clear();
    target.putAll(properties);
  }

  private @NotNull Map<String, String> getProperties() {
    Map<String, String> result = new LinkedHashMap<>();
    for (int i = 0; i < myModel.getRowCount(); i++) {
      Object name = myModel.getValueAt(i, 0);
      Object value = myModel.getValueAt(i, 1);
      if (name != null && !name.toString().isBlank()) result.put(name.toString().trim(), value == null ? "" : value.toString());
    }
    return result;
  }

  private void setProperties(@NotNull Map<String, String> properties) {
    myModel.setRowCount(0);
    properties.forEach((name, value) -> myModel.addRow(new Object[]{name, value}));
  }
}
