// Stand-in for the data grid platform: a format of a value computed over the chosen cells (a sum, a count...), written as text.
package com.intellij.database.extractors;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface DataAggregatorFactory {
  @NotNull String getName();

  /** The aggregator writing its value for the config; null when it can't be made. */
  @Nullable DataExtractor createAggregator(@NotNull ExtractorConfig config);
}
