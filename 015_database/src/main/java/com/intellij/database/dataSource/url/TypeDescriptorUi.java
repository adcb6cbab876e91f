package com.intellij.database.dataSource.url;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.List;

/** How a type of URL parameter is edited: the editor of its field, and the editors shown beside it (satellites). */
public interface TypeDescriptorUi {
  @NotNull String getId();

  @NotNull ParamEditor createField(@NotNull String type, @NotNull String param, @Nullable String configuration,
                                   @NotNull DataInterchange interchange);

  default @NotNull List<ParamEditor> createSatellites(@NotNull DataInterchange interchange) {
    return List.of();
  }
}
