// Stand-in for the data grid platform: a format that the rows of a grid are copied or exported in (CSV, SQL INSERTs...).
package com.intellij.database.extractors;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface DataExtractorFactory {
  @NotNull String getId();

  @NotNull String getName();

  default boolean supportsText() {
    return true;
  }

  default @NotNull String getFileExtension() {
    return "txt";
  }

  /** The extractor writing in this format for the config; null when it can't be made. */
  @Nullable DataExtractor createExtractor(@NotNull ExtractorConfig config);
}
