// Stand-in for the host platform.
package com.intellij.ide.plugins;

import com.intellij.host.PluginRegistry;
import com.intellij.openapi.application.PathManager;
import com.intellij.openapi.extensions.PluginId;

import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/**
 * The installed plugins (every plugin.xml on the classpath) and which of them are enabled. A plugin is disabled when
 * its id is a line of disabled_plugins.txt in the config folder, and suppressed when it is in the suppressed set that
 * idea.suppressed.plugins.set.selector names (the comma-separated ids of idea.suppressed.plugins.set.NAME). Those two
 * are system properties, else entries of idea.properties in the config folder. Changes to the files take effect at the
 * next start.
 */
public final class PluginManager {
  private static final PluginManager INSTANCE = new PluginManager();
  private final List<String> disabledAtStart = readDisabled();
  private final Properties customProperties = readCustomProperties();

  private PluginManager() {}

  public static PluginManager getInstance() {
    return INSTANCE;
  }

  /** Whether a plugin.xml of that id is on the classpath, enabled or not. */
  public static boolean isPluginInstalled(PluginId id) {
    return PluginRegistry.getInstance().pluginIds.contains(id.getIdString());
  }

  public IdeaPluginDescriptor findEnabledPlugin(PluginId id) {
    String name = id.getIdString();
    if (!PluginRegistry.getInstance().pluginIds.contains(name) || disabledAtStart.contains(name) || suppressed().contains(name)) return null;
    return new IdeaPluginDescriptor(id);
  }

  /** Takes the plugin off the disabled list; returns whether it was on it. */
  public synchronized boolean enablePlugin(PluginId id) {
    List<String> disabled = readDisabled();
    boolean changed = disabled.remove(id.getIdString());
    if (changed) writeDisabled(disabled);
    return changed;
  }

  public synchronized boolean disablePlugin(PluginId id) {
    List<String> disabled = readDisabled();
    if (disabled.contains(id.getIdString())) return false;
    disabled.add(id.getIdString());
    writeDisabled(disabled);
    return true;
  }

  private List<String> suppressed() {
    String set = property("idea.suppressed.plugins.set.selector");
    if (set == null) return List.of();
    String ids = property("idea.suppressed.plugins.set." + set);
    return ids == null ? List.of() : List.of(ids.split(",")).stream().map(String::trim).toList();
  }

  private String property(String name) {
    String value = System.getProperty(name);
    return value != null ? value : customProperties.getProperty(name);
  }

  private static Properties readCustomProperties() {
    Properties properties = new Properties();
    Path file = Path.of(PathManager.getConfigPath(), "idea.properties");
    if (Files.isRegularFile(file)) {
      try (Reader reader = Files.newBufferedReader(file)) {
        properties.load(reader);
      }
      catch (IOException e) {
        throw new UncheckedIOException(e);
      }
    }
    return properties;
  }

  private static Path disabledFile() {
    return Path.of(PathManager.getConfigPath(), "disabled_plugins.txt");
  }

  private static List<String> readDisabled() {
    try {
      Path file = disabledFile();
      List<String> result = new ArrayList<>();
      if (Files.isRegularFile(file)) {
        for (String line : Files.readAllLines(file)) if (!line.isBlank()) result.add(line.trim());
      }
      return result;
    }
    catch (IOException e) {
      throw new UncheckedIOException(e);
    }
  }

  private static void writeDisabled(List<String> ids) {
    try {
      Files.createDirectories(disabledFile().getParent());
      Files.write(disabledFile(), ids);
    }
    catch (IOException e) {
      throw new UncheckedIOException(e);
    }
  }
}
