package com.jetbrains.cidr.cpp.toolchains;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.io.File;
import java.util.List;

/** The Visual Studio tool set: its installation folder is the tool set's path. */
public class MSVC extends CPPToolSet {
  private boolean myUseVcVars = true;

  public MSVC(@Nullable String path) {
    super(Kind.MSVC, path);
  }

  /** The Visual Studio installation, or null when the path is not set. */
  public @Nullable File getHome() {
    String path = getPath();
    return path == null || path.isEmpty() ? null : new File(path);
  }

  private @Nullable com.jetbrains.cidr.cpp.toolchains.msvc.MSVCArchAndVersion myToolsVersion;

  /** The architecture and toolset the tools are set up for (a preset's, or its compiler's); null for the tool set's own. */
  public @Nullable com.jetbrains.cidr.cpp.toolchains.msvc.MSVCArchAndVersion getToolsVersion() {
    return myToolsVersion;
  }

  public void setToolsVersion(@Nullable com.jetbrains.cidr.cpp.toolchains.msvc.MSVCArchAndVersion toolsVersion) {
    myToolsVersion = toolsVersion;
  }

  /** Whether the tools run in the environment `vcvarsall.bat` sets up. */
  public boolean getUseVcVars() {
    return myUseVcVars;
  }

  public void setUseVcVars(boolean useVcVars) {
    myUseVcVars = useVcVars;
  }

  /** The Visual Studio options among a tool set's options. */
  public static @NotNull MSVCOptions getOptions(@NotNull List<Option> options) {
    String arch = null;
    for (Option option : options) {
      if (option.name().equals("arch")) arch = option.value();
    }
    return new MSVCOptions(arch);
  }

  /** The flag that makes clang-cl build for the architecture: `-m32` for x86, `-m64` for amd64/x64; none for others. */
  public static @Nullable String getClangClBitnessFlag(@Nullable String arch) {
    if (arch == null) return null;
    return switch (arch) {
      case "x86" -> "-m32";
      case "amd64", "x64", "x86_amd64" -> "-m64";
      default -> null;
    };
  }
}
