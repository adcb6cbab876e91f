package com.intellij.database.extensions;

import com.intellij.database.DatabasePluginId;
import com.intellij.ide.extensionResources.ExtensionsRootType;
import com.intellij.openapi.diagnostic.Logger;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Stream;

/** The layout scripts that say which file each object's script goes to (the plugin's extension folder schema.layouts). */
public class SchemaLayoutScripts {
  private static final Logger LOG = Logger.getInstance(SchemaLayoutScripts.class);
  public static final String DIRECTORY = "schema.layouts";

  public static @NotNull List<Path> getScriptFiles() {
    try {
      Path dir = ExtensionsRootType.getInstance().findResourceDirectory(DatabasePluginId.get(), DIRECTORY, true);
      try (Stream<Path> files = Files.list(dir)) {
        return files.filter(ExtensionsRootType.regularFileFilter()).sorted().toList();
      }
    }
    catch (IOException e) {
      LOG.warn("Cannot list the layout scripts", e);
      return List.of();
    }
  }

  /** The layout script of that file name, or null. */
  public static @Nullable Path findScript(@Nullable String name) {
    if (name == null) return null;
    return getScriptFiles().stream().filter(p -> p.getFileName().toString().equals(name)).findFirst().orElse(null);
  }
}
