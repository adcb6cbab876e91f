// Stand-in for the host platform: the plugins' extension files (scripts the user may edit), kept under the config folder's extensions/PLUGIN_ID.
package com.intellij.ide.extensionResources;

import com.intellij.openapi.application.PathManager;
import com.intellij.openapi.extensions.PluginId;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.function.Predicate;

public final class ExtensionsRootType {
  private static final ExtensionsRootType INSTANCE = new ExtensionsRootType();

  public static ExtensionsRootType getInstance() {
    return INSTANCE;
  }

  public static Predicate<Path> regularFileFilter() {
    return path -> Files.isRegularFile(path) && !path.getFileName().toString().startsWith(".");
  }

  /** The plugin's folder of that path (made when asked to), or null when it is missing. */
  public Path findResourceDirectory(PluginId pluginId, String path, boolean createIfMissing) throws IOException {
    Path dir = Path.of(PathManager.getConfigPath(), "extensions", pluginId.getIdString()).resolve(path);
    if (!Files.isDirectory(dir)) {
      if (!createIfMissing) return null;
      Files.createDirectories(dir);
    }
    return dir;
  }

  /** Puts the files the plugin ships for that path into its folder; no plugin here ships any, so this makes the folder only. */
  public void extractBundledResources(PluginId pluginId, String path) throws IOException {
    findResourceDirectory(pluginId, path, true);
  }

  /** Puts the files the plugin ships into its folder again; no plugin here ships any, so this makes the plugin's folder only. */
  public void updatePluginResources(PluginId pluginId) throws IOException {
    findResourceDirectory(pluginId, "", true);
  }
}
