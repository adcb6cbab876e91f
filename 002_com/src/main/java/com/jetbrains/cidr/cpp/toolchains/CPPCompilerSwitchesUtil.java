/*
 * Chooses the compiler switch format for an environment: MSVC always gets the NMAKE makefile
 * format, whatever the console setting; otherwise Windows-console environments get Windows shell
 * quoting and all others get bash quoting.
 */
package com.jetbrains.cidr.cpp.toolchains;

import com.jetbrains.cidr.lang.toolchains.CidrCompilerSwitches;

import org.jetbrains.annotations.NotNull;

public final class CPPCompilerSwitchesUtil {

  public static CidrCompilerSwitches.@NotNull Format getFlagsFormat(@NotNull CPPEnvironment environment) {
    if (environment.isMSVC()) {
      return CidrCompilerSwitches.Format.NMAKE_MAKEFILES;
    }
    else {
      return environment.useWindowsConsole() ?
             CidrCompilerSwitches.Format.WINDOWS_SHELL : CidrCompilerSwitches.Format.BASH_SHELL;
    }
  }
}
