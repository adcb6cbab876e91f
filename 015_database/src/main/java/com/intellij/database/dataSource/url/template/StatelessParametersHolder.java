package com.intellij.database.dataSource.url.template;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.List;

/** The parameters a URL template has, and what each one is. */
public interface StatelessParametersHolder {
  @NotNull List<String> getParameterNames();

  @Nullable ParameterInfo getParameterInfo(@NotNull String name);

  /** A parameter of a template: its type (which editor shows it), its default, and whether it is an extra or a hidden one. */
  final class ParameterInfo {
    private final String myName;
    private final String myType;
    private final @Nullable String myConfiguration;
    private final boolean myExtra;
    private final boolean myHidden;

    public ParameterInfo(@NotNull String name, @NotNull String type, @Nullable String configuration, boolean extra, boolean hidden) {
      myName = name;
      myType = type;
      myConfiguration = configuration;
      myExtra = extra;
      myHidden = hidden;
    }

    public @NotNull String getName() {
      return myName;
    }

    public @NotNull String getType() {
      return myType;
    }

    /** The configuration of the editor: the default value of the parameter. */
    public @Nullable String getConfiguration() {
      return myConfiguration;
    }

    public boolean isExtra() {
      return myExtra;
    }

    public boolean isHidden() {
      return myHidden;
    }
  }
}
