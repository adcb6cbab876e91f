package com.intellij.database;

import com.intellij.database.settings.DatabaseSettings;
import com.intellij.host.HostProject;
import com.intellij.idea.Main;
import com.intellij.openapi.options.Configurable;
import com.intellij.openapi.options.ShowSettingsUtil;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import javax.swing.JComponent;
import javax.swing.JTextField;
import java.awt.Component;
import java.awt.Container;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Path;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** Job 4: the Data Views settings page from the program's start shows the stored settings and applies its fields to them. */
class DatabaseSettingsPagesTest {
  @TempDir
  Path folder;
  @TempDir
  Path config;
  private HostProject project;

  @AfterEach
  void close() {
    if (project != null) project.close();
  }

  @Test
  void dataViewsPageShowsAndAppliesTheDatabaseSettings() throws Exception {
    System.setProperty("idea.config.path", config.toString());
    project = Main.start(folder);
    DatabaseSettings.getSettings().setPageSize(321);
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    Main.execute(project, "settings database.data.views", new PrintStream(out, true));
    String page = out.toString();
    assertTrue(page.startsWith("settings page: Data Views\n") && page.contains("  text: 321\n"), page);

    Configurable configurable = ShowSettingsUtil.getInstance().getLastShown();
    JComponent component = configurable.createComponent();
    configurable.reset();
    JTextField pageSize = find(component, "321");
    assertNotNull(pageSize, page);
    assertFalse(configurable.isModified());
    pageSize.setText("77");
    assertTrue(configurable.isModified());
    configurable.apply();
    assertEquals(77, DatabaseSettings.getSettings().getPageSize());
  }

  private static JTextField find(Component component, String text) {
    if (component instanceof JTextField field && text.equals(field.getText())) return field;
    if (component instanceof Container container) {
      for (Component child : container.getComponents()) {
        JTextField found = find(child, text);
        if (found != null) return found;
      }
    }
    return null;
  }
}
