package com.intellij.database.view.ui;

import com.intellij.database.DatabaseBundle;
import com.intellij.database.dataSource.DatabaseDriverImpl;
import com.intellij.ui.components.JBTextField;
import com.intellij.util.ui.FormBuilder;
import org.jetbrains.annotations.NotNull;

import javax.swing.JComponent;

/** The Options tab of a driver's page: the SQL dialect of its data sources and the options of the driver's VM. */
final class DatabaseDriverOptionsPanel {
  private final JBTextField myDialect = new JBTextField();
  private final JBTextField myVmOptions = new JBTextField();
  private final JComponent myComponent;

  DatabaseDriverOptionsPanel(@NotNull DatabaseDriverConfigurable configurable) {
    myComponent = FormBuilder.createFormBuilder()
      .addLabeledComponent(DatabaseBundle.message("database.driver.settings.dialect"), myDialect)
      .addLabeledComponent(DatabaseBundle.message("database.driver.settings.vm.options"), myVmOptions)
      .getPanel();
  }

  @NotNull JComponent getComponent() {
    return myComponent;
  }

  void reset(@NotNull DatabaseDriverImpl driver) {
    myDialect.setText(driver.getSqlDialect() == null ? "" : driver.getSqlDialect());
    myVmOptions.setText(driver.getVmOptions() == null ? "" : driver.getVmOptions());
  }

  void saveData(@NotNull DatabaseDriverImpl driver) {
    driver.setSqlDialect(myDialect.getText().isBlank() ? null : myDialect.getText().trim());
    driver.setVmOptions(myVmOptions.getText().isBlank() ? null : myVmOptions.getText().trim());
  }

  /** The driver keeps no keep-alive query here (connections are checked by the data source's keep-alive), so the tab's first field gets the focus. */
  void focusKeepAliveField() {
    myDialect.requestFocusInWindow();
  }
}
