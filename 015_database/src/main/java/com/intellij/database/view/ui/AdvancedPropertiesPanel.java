package com.intellij.database.view.ui;

import com.intellij.database.dataSource.AbstractDatabaseConfigurable;
import com.intellij.database.dataSource.DatabaseDriver;
import com.intellij.database.dataSource.DatabaseDriverImpl;
import com.intellij.database.dataSource.LocalDataSource;
import com.intellij.database.DatabaseBundle;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.projectRoots.impl.jdkDownloader.JdkItem;
import com.intellij.openapi.ui.ComboBox;
import com.intellij.openapi.ui.popup.JBPopupFactory;
import com.intellij.openapi.util.text.StringUtil;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.JLabel;
import javax.swing.JPanel;
import java.awt.BorderLayout;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

/**
 * The Advanced tab of a data source's or a driver's page: the driver properties (name and value) handed to the JDBC driver
 * when it connects, in the driver properties table ({@link DriverPropertiesComponent}: the properties the driver reports, with
 * their defaults and descriptions, and the user's own).
 */
public class AdvancedPropertiesPanel {
  private final DriverPropertiesComponent myProperties;
  /** A driver's page only: the home of the Java the driver is to run in (the JDKs found on this machine offered). */
  private final ComboBox<String> myJre = new ComboBox<>();
  private final JPanel myPanel;
  private final Project myProject;

  public AdvancedPropertiesPanel(@NotNull Project project,
                                 @NotNull Map<String, String> properties,
                                 @NotNull AbstractDatabaseConfigurable<?> owner,
                                 @NotNull DatabaseConfigEditor controller) {
    myProperties = new DriverPropertiesComponent(project, properties, owner, controller);
    myProject = project;
    if (owner instanceof DatabaseDriverConfigurable) {
      myJre.setEditable(true);
      for (kotlin.Pair<String, String> home : DatabaseJdkUtils.Companion.getJavaHomesWithVersion(project)) myJre.addItem(home.getFirst());
      JPanel jre = new JPanel(new BorderLayout(8, 0));
      jre.add(new JLabel(DatabaseBundle.message("label.driver.jre")), BorderLayout.WEST);
      jre.add(myJre, BorderLayout.CENTER);
      myPanel = new JPanel(new BorderLayout(0, 8));
      myPanel.add(jre, BorderLayout.NORTH);
      myPanel.add(myProperties.getComponent(), BorderLayout.CENTER);
    }
    else {
      myPanel = myProperties.getComponent();
    }
  }

  public @NotNull JPanel getComponent() {
    return myPanel;
  }

  public void resetDataSource(@NotNull LocalDataSource dataSource) {
    myProperties.setProperties(dataSource.getDriverProperties());
  }

  public void saveDataSource(@NotNull LocalDataSource dataSource) {
    myProperties.saveProperties(dataSource.getDriverProperties());
  }

  public void resetDriver(@NotNull DatabaseDriverImpl driver) {
    myProperties.setProperties(driver.getDriverProperties());
    setJrePath(StringUtil.notNullize(driver.getJrePath()));
  }

  public void saveDriver(@NotNull DatabaseDriverImpl driver) {
    myProperties.saveProperties(driver.getDriverProperties());
    driver.setJrePath(StringUtil.nullize((String)myJre.getEditor().getItem()));
  }

  public void setJrePath(@NotNull String path) {
    myJre.setSelectedItem(path);
    myJre.getEditor().setItem(path);
  }

  /** Offers the JDKs the filter accepts (the host's list of JDKs to download: here the ones on this machine); the chosen one becomes the JRE. */
  public void showDownloadJdkDialog(@NotNull Predicate<? super JdkItem> filter) {
    List<JdkItem> items = DatabaseJdkUtils.Companion.getJavaHomesWithVersion(myProject).stream()
      .map(home -> new JdkItem(home.getFirst(), DatabaseJdkUtils.Companion.getJavaFeatureVersion(home.getFirst())))
      .filter(filter).toList();
    JBPopupFactory.getInstance().createPopupChooserBuilder(items)
      .setItemChosenCallback(item -> setJrePath(item.getHomePath()))
      .createPopup()
      .showInCenterOf(myJre);
  }

  /** The data source takes another driver: the table's defaults become the new driver's properties. */
  public void migrateDriver(@Nullable DatabaseDriver previous, @Nullable DatabaseDriver next) {
    myProperties.migrateDriver(previous, next);
  }
}
