package com.intellij.database.extensions;

import com.intellij.database.DatabasePluginId;
import com.intellij.ide.extensionResources.ExtensionsRootType;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Stream;

/**
 * The data extractor and aggregator scripts: files NAME.EXTENSION.LANGUAGE (e.g. Lines.txt.groovy) in the database plugin's
 * extension folders data/extractors and data/aggregators of the config folder.
 */
public final class ExtractorScripts {
  private ExtractorScripts() {
  }

  public static @Nullable Path findExtractorScript(@NotNull String fileName) {
    return find("data/extractors", fileName);
  }

  public static @Nullable Path findAggregatorScript(@NotNull String fileName) {
    return find("data/aggregators", fileName);
  }

  /** The extractor scripts' file names. */
  public static @NotNull List<String> getExtractorScriptNames() {
    Path dir = directory("data/extractors");
    if (dir == null) return List.of();
    try (Stream<Path> files = Files.list(dir)) {
      return files.filter(ExtensionsRootType.regularFileFilter()).map(p -> p.getFileName().toString()).sorted().toList();
    }
    catch (IOException e) {
      return List.of();
    }
  }

  private static @Nullable Path find(@NotNull String folder, @NotNull String fileName) {
    Path dir = directory(folder);
    Path script = dir == null ? null : dir.resolve(fileName);
    return script != null && Files.isRegularFile(script) ? script : null;
  }

  private static @Nullable Path directory(@NotNull String folder) {
    try {
      return ExtensionsRootType.getInstance().findResourceDirectory(DatabasePluginId.get(), folder, false);
    }
    catch (IOException e) {
      return null;
    }
  }
}
