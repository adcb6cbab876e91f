package com.intellij.database;

import com.intellij.database.model.NameBasedRelationProvider;
import com.intellij.database.model.NameBasedRelationProvider.NameBasedRelationSettings;
import com.intellij.database.settings.DatabaseSettings;
import com.intellij.database.settings.QueryFileAppSettings;
import com.intellij.database.settings.UserPatterns;
import com.intellij.database.view.DatabaseColorManager;
import com.intellij.host.HostStateStore;
import com.intellij.util.ui.ListTableModel;
import com.intellij.host.HostProject;
import com.intellij.idea.Main;
import com.intellij.openapi.options.Configurable;
import com.intellij.openapi.options.ConfigurationException;
import com.intellij.openapi.options.ShowSettingsUtil;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.JTextField;
import java.awt.Component;
import java.awt.Container;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.stream.Stream;
import java.util.function.Predicate;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The Data Views, Other, User Parameters and Database Explorer settings pages from the program's start show the stored
 * settings and apply their fields to them; the colour page shows its attributes.
 */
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
    // the settings are the application's: the page size goes back for the tests that run after this one in the same JVM
    int pageSizeBefore = DatabaseSettings.getSettings().getPageSize();
    DatabaseSettings.getSettings().setPageSize(321);
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    Main.execute(project, "settings database.data.views", new PrintStream(out, true));
    String page = out.toString();
    assertTrue(page.startsWith("settings page: Data Views\n") && page.contains("  text: 321\n"), page);

    Configurable configurable = ShowSettingsUtil.getInstance().getLastShown();
    JComponent component = configurable.createComponent();
    configurable.reset();
    JTextField pageSize = find(component, JTextField.class, field -> "321".equals(field.getText()));
    assertNotNull(pageSize, page);
    assertFalse(configurable.isModified());
    pageSize.setText("77");
    assertTrue(configurable.isModified());
    configurable.apply();
    assertEquals(77, DatabaseSettings.getSettings().getPageSize());
    DatabaseSettings.getSettings().setPageSize(pageSizeBefore);
  }

  @Test
  void dataViewsPageTakesANumberPatternWithASuffixAndRefusesAMalformedOne() throws Exception {
    System.setProperty("idea.config.path", config.toString());
    project = Main.start(folder);
    DatabaseSettings settings = DatabaseSettings.getSettings();
    boolean enabledBefore = settings.numberPatternEnabled;
    String patternBefore = settings.numberPattern;
    Main.execute(project, "settings database.data.views", new PrintStream(new ByteArrayOutputStream(), true));
    Configurable configurable = ShowSettingsUtil.getInstance().getLastShown();
    JComponent component = configurable.createComponent();
    configurable.reset();
    JTextField pattern = find(component, JTextField.class, field -> patternBefore.equals(field.getText()));
    find(component, JCheckBox.class, box -> "Use custom number format".equals(box.getText())).setSelected(true);
    try {
      pattern.setText("#.#.#");
      assertThrows(ConfigurationException.class, configurable::apply);
      pattern.setText("#,##0.00 USD");
      configurable.apply();
      assertEquals("#,##0.00 USD", settings.numberPattern);
    }
    finally {
      settings.numberPatternEnabled = enabledBefore;
      settings.numberPattern = patternBefore;
    }
  }

  @Test
  void queryFilesPageRefusesAConsoleNameThatIsNoFileName() {
    System.setProperty("idea.config.path", config.toString());
    project = Main.start(folder);
    Main.execute(project, "settings preferences.sql.files.settings", new PrintStream(new ByteArrayOutputStream(), true));
    Configurable configurable = ShowSettingsUtil.getInstance().getLastShown();
    JComponent component = configurable.createComponent();
    configurable.reset();
    String before = QueryFileAppSettings.getInstance().getScratchesName();
    find(component, JTextField.class, field -> before.equals(field.getText())).setText("my/console");
    assertThrows(ConfigurationException.class, configurable::apply);
    assertEquals(before, QueryFileAppSettings.getInstance().getScratchesName());
  }

  @Test
  void otherPageAppliesTheVirtualForeignKeyRules() throws Exception {
    System.setProperty("idea.config.path", config.toString());
    project = Main.start(folder);
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    Main.execute(project, "settings database.other", new PrintStream(out, true));
    String page = out.toString();
    assertTrue(page.startsWith("settings page: Other\n") && page.contains("  label: Virtual Foreign Keys\n"), page);

    Configurable configurable = ShowSettingsUtil.getInstance().getLastShown();
    JComponent component = configurable.createComponent();
    configurable.reset();
    JTable rules = find(component, JTable.class, table -> true);
    assertEquals("(.*)_(?i)id", rules.getValueAt(0, 0), page);
    assertFalse(configurable.isModified());
    rules.setValueAt("(.*)Ref", 0, 0);
    assertTrue(configurable.isModified());
    configurable.apply();
    NameBasedRelationProvider.Rule rule = NameBasedRelationSettings.getInstance().getFkRules().iterator().next();
    assertEquals("(.*)Ref", rule.match);
    assertEquals("owner", NameBasedRelationSettings.getInstance().getCompiledRules().get(0).first.matcher("ownerRef").replaceAll("$1"));
  }

  @Test
  @SuppressWarnings("unchecked")
  void userParametersPageMarksBadPatternsAndKeepsThemInTheSettingsFile() throws Exception {
    System.setProperty("idea.config.path", config.toString());
    project = Main.start(folder);
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    Main.execute(project, "settings database.user.parameters", new PrintStream(out, true));
    String page = out.toString();
    assertTrue(page.startsWith("settings page: User Parameters\n") && page.contains("Enable in consoles and SQL files"), page);

    Configurable configurable = ShowSettingsUtil.getInstance().getLastShown();
    JComponent component = configurable.createComponent();
    configurable.reset();
    JTable table = find(component, JTable.class, t -> true);
    ListTableModel<UserPatterns.ParameterPattern> model = (ListTableModel<UserPatterns.ParameterPattern>)table.getModel();
    for (String text : new String[]{"\\$\\{(\\w+)\\}", "(unclosed"}) {
      UserPatterns.ParameterPattern pattern = new UserPatterns.ParameterPattern();
      pattern.pattern = text;
      model.addRow(pattern);
    }
    assertNull(((JComponent)table.prepareRenderer(table.getCellRenderer(0, 0), 0, 0)).getToolTipText());
    assertNotNull(((JComponent)table.prepareRenderer(table.getCellRenderer(1, 0), 1, 0)).getToolTipText());
    assertTrue(configurable.isModified());
    configurable.apply();
    assertEquals(2, DatabaseSettings.getSettings().getUserPatterns().patterns.size());
    HostStateStore.saveAll();
    try (Stream<Path> files = Files.walk(config)) {
      Path file = files.filter(f -> f.endsWith("databaseSettings.xml")).findFirst().orElseThrow();
      assertTrue(Files.readString(file).contains("unclosed"), Files.readString(file));
    }
  }

  @Test
  @SuppressWarnings("unchecked")
  void userParametersPageShowsAnExcludedUnknownLanguageByItsId() {
    System.setProperty("idea.config.path", config.toString());
    project = Main.start(folder);
    Main.execute(project, "settings database.user.parameters", new PrintStream(new ByteArrayOutputStream(), true));
    Configurable configurable = ShowSettingsUtil.getInstance().getLastShown();
    JComponent component = configurable.createComponent();
    configurable.reset();
    JTable table = find(component, JTable.class, t -> true);
    UserPatterns.ParameterPattern pattern = new UserPatterns.ParameterPattern();
    pattern.pattern = "#(\\w+)";
    pattern.scope = "-NoSuchLang";
    ((ListTableModel<UserPatterns.ParameterPattern>)table.getModel()).addRow(pattern);
    int row = table.getRowCount() - 1;
    String text = ((JLabel)table.prepareRenderer(table.getCellRenderer(row, 0), row, 0)).getText();
    assertTrue(text.endsWith(" excl. NoSuchLang"), text);
  }

  @Test
  void explorerPageAppliesTheColorSettingsAndClosingDropsColorsOfGoneDataSources() throws Exception {
    System.setProperty("idea.config.path", config.toString());
    Path workspace = folder.resolve(".idea/workspace.xml");
    Files.createDirectories(workspace.getParent());
    Files.writeString(workspace, "<project version=\"4\"><component name=\"DatabaseLocalColorSettings\">" +
                                 "{\"useColors\":true,\"inEditorTabs\":true,\"colors\":{\"gone-data-source\":\"Blue\"}}</component></project>");
    project = Main.start(folder);
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    Main.execute(project, "settings database.explorer.settings", new PrintStream(out, true));
    String page = out.toString();
    assertTrue(page.startsWith("settings page: Database Explorer\n") && page.contains("  button: Use colors\n"), page);

    Configurable configurable = ShowSettingsUtil.getInstance().getLastShown();
    JComponent component = configurable.createComponent();
    configurable.reset();
    JCheckBox useColors = find(component, JCheckBox.class, box -> "Use colors".equals(box.getText()));
    JCheckBox inTabs = find(component, JCheckBox.class, box -> "In editor tabs".equals(box.getText()));
    assertTrue(useColors.isSelected() && inTabs.isEnabled(), page);
    useColors.setSelected(false);
    assertFalse(inTabs.isEnabled());
    assertTrue(configurable.isModified());
    configurable.apply();
    assertFalse(DatabaseColorManager.getSettings(project).useColors);

    project.close();
    project = null;
    String saved = Files.readString(workspace);
    assertTrue(saved.contains("\"useColors\":false") && !saved.contains("gone-data-source"), saved);
  }

  @Test
  void colorPageListsTheConsoleAttributesOnItsDemoText() {
    System.setProperty("idea.config.path", config.toString());
    project = Main.start(folder);
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    Main.execute(project, "settings Database", new PrintStream(out, true));
    String page = out.toString();
    assertTrue(page.startsWith("settings page: Database\n  label: Console//Statement to execute\n") &&
               page.contains("  text: select *\\nfrom amounts\\nwhere id = :id\\n"), page);
  }

  private static <T extends Component> T find(Component component, Class<T> type, Predicate<T> condition) {
    if (type.isInstance(component) && condition.test(type.cast(component))) return type.cast(component);
    if (component instanceof Container container) {
      for (Component child : container.getComponents()) {
        T found = find(child, type, condition);
        if (found != null) return found;
      }
    }
    return null;
  }
}
