// Stand-in for the data grid platform: the formatting of database values for a mode.
package com.intellij.database.extractors;

import org.jetbrains.annotations.NotNull;

import java.util.EnumMap;
import java.util.Map;

public class DatabaseObjectFormatterConfig implements ObjectFormatterConfig {
  private static final Map<ObjectFormatterMode, DatabaseObjectFormatterConfig> ourConfigs = new EnumMap<>(ObjectFormatterMode.class);

  private final ObjectFormatterMode myMode;

  public DatabaseObjectFormatterConfig(@NotNull ObjectFormatterMode mode) {
    myMode = mode;
  }

  public static synchronized @NotNull DatabaseObjectFormatterConfig get(@NotNull ObjectFormatterMode mode) {
    return ourConfigs.computeIfAbsent(mode, DatabaseObjectFormatterConfig::new);
  }

  @Override
  public @NotNull ObjectFormatterMode getMode() {
    return myMode;
  }

  /** The config of the mode's display variant: the config itself when it formats for display. */
  public static @NotNull ObjectFormatterConfig toDisplayConfig(@NotNull ObjectFormatterConfig config) {
    return config.getMode() == ObjectFormatterMode.DISPLAY ? config : new DatabaseDisplayObjectFormatterConfig();
  }

  /** Formatting for display in the grid and the hints. */
  public static class DatabaseDisplayObjectFormatterConfig extends DatabaseObjectFormatterConfig {
    public DatabaseDisplayObjectFormatterConfig() {
      super(ObjectFormatterMode.DISPLAY);
    }
  }
}
