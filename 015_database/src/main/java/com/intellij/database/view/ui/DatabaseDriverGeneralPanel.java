package com.intellij.database.view.ui;

import com.intellij.database.DatabaseBundle;
import com.intellij.database.dataSource.DatabaseDriverImpl;
import com.intellij.ui.components.JBScrollPane;
import com.intellij.ui.components.JBTextArea;
import com.intellij.ui.components.JBTextField;
import com.intellij.util.ui.FormBuilder;
import org.jetbrains.annotations.NotNull;

import javax.swing.JComponent;
import java.util.Arrays;
import java.util.List;

/** The General tab of a driver's page: its driver class, URL templates (one a line) and driver files. */
final class DatabaseDriverGeneralPanel {
  private final JBTextField myDriverClass = new JBTextField();
  private final JBTextArea myUrlTemplates = new JBTextArea(4, 40);
  private final DriverClasspathPanel myClasspathPanel;
  private final JComponent myComponent;

  DatabaseDriverGeneralPanel(@NotNull DatabaseDriverConfigurable configurable, @NotNull DatabaseDriverImpl driver) {
    myClasspathPanel = new DriverClasspathPanel(configurable.getProject(), configurable, driver, null, configurable.getController());
    myComponent = FormBuilder.createFormBuilder()
      .addLabeledComponent(DatabaseBundle.message("database.driver.settings.files"), myClasspathPanel.createComponent())
      .addLabeledComponent(DatabaseBundle.message("DatabaseErrorHandler.change.driver.class"), myDriverClass)
      .addLabeledComponent(DatabaseBundle.message("database.driver.settings.url.templates"), new JBScrollPane(myUrlTemplates))
      .getPanel();
  }

  @NotNull JComponent getComponent() {
    return myComponent;
  }

  void reset(@NotNull DatabaseDriverImpl driver) {
    myDriverClass.setText(driver.getDriverClass() == null ? "" : driver.getDriverClass());
    myUrlTemplates.setText(String.join("\n", driver.getUrlTemplates()));
    myClasspathPanel.setDriver(driver);
  }

  void saveData(@NotNull DatabaseDriverImpl driver) {
    String driverClass = myDriverClass.getText().trim();
    driver.setDriverClass(driverClass.isEmpty() ? null : driverClass);
    driver.setUrlTemplates(getTemplates());
    driver.setAdditionalClasspathElements(myClasspathPanel.getClasspath(false));
    driver.setNativeLibraryPaths(myClasspathPanel.getClasspath(true));
  }

  void addNewUrlTemplate(@NotNull String template) {
    String text = myUrlTemplates.getText();
    myUrlTemplates.setText(text.isBlank() ? template : text.stripTrailing() + "\n" + template);
    myUrlTemplates.requestFocusInWindow();
  }

  void focusDriverClassSelector() {
    myDriverClass.requestFocusInWindow();
  }

  @NotNull DriverClasspathPanel getDriverClassPathPanel() {
    return myClasspathPanel;
  }

  private @NotNull List<String> getTemplates() {
    return Arrays.stream(myUrlTemplates.getText().split("\n")).map(String::trim).filter(s -> !s.isEmpty()).toList();
  }
}
