package com.jetbrains.cidr.lang.toolchains;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * The switches a compiler is called with, written out as one of the formats the tools read.
 */
public final class CidrCompilerSwitches {
  /** How switches are written: as they are, or quoted for a shell or a makefile. */
  public enum Format {
    RAW,
    BASH_SHELL,
    WINDOWS_SHELL,
    NMAKE_MAKEFILES
  }

  private final @NotNull List<String> mySwitches;

  public CidrCompilerSwitches(@NotNull List<String> switches) {
    mySwitches = List.copyOf(switches);
  }

  /** The switches, each quoted as the format needs when it holds spaces or quotes. */
  public @NotNull List<String> getList(@NotNull Format format) {
    if (format == Format.RAW) return mySwitches;
    List<String> result = new ArrayList<>(mySwitches.size());
    for (String s : mySwitches) result.add(quote(s, format));
    return result;
  }

  /** The switches as one command line in the format. */
  public @NotNull String getCommandLineString(@NotNull Format format) {
    return String.join(" ", getList(format));
  }

  private static String quote(String s, Format format) {
    if (!s.isEmpty() && s.chars().noneMatch(c -> c == ' ' || c == '\t' || c == '"' || c == '\'')) return s;
    if (format == Format.BASH_SHELL) return "'" + s.replace("'", "'\\''") + "'";
    return '"' + s.replace("\"", "\\\"") + '"';
  }
}
