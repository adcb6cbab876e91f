package com.intellij.database.extensions;

import com.intellij.database.DatabasePluginId;
import com.intellij.ide.extensionResources.ExtensionsRootType;
import org.jetbrains.annotations.NotNull;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Stream;

/** The data loader scripts (they read files of a format into rows): files in the database plugin's extension folder data/loaders. */
public final class LoaderScripts {
  private LoaderScripts() {
  }

  public static @NotNull List<Path> getScriptFiles() {
    try {
      Path dir = ExtensionsRootType.getInstance().findResourceDirectory(DatabasePluginId.get(), "data/loaders", false);
      if (dir == null) return List.of();
      try (Stream<Path> files = Files.list(dir)) {
        return files.filter(ExtensionsRootType.regularFileFilter()).sorted().toList();
      }
    }
    catch (IOException e) {
      return List.of();
    }
  }
}
