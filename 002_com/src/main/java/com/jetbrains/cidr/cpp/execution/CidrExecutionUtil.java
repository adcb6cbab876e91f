package com.jetbrains.cidr.cpp.execution;

import com.intellij.execution.ExecutionTarget;
import com.intellij.execution.ExecutionTargetManager;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.cidr.lang.CLanguageKind;
import com.jetbrains.cidr.lang.OCLanguageKind;
import com.jetbrains.cidr.lang.toolchains.CidrCompilerSwitches;
import com.jetbrains.cidr.lang.workspace.OCCompilerSettings;
import com.jetbrains.cidr.lang.workspace.OCResolveConfiguration;
import com.jetbrains.cidr.lang.workspace.OCRunConfiguration;
import com.jetbrains.cidr.lang.workspace.compiler.OCCompilerKind;

import java.util.List;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class CidrExecutionUtil {

  /**
   * This function checks whether any of the passed switches were enabled.
   * The code scans the compiler settings for all available C languages to find the switch.
   *
   * @param configuration   The configuration whose active resolve configuration is checked.
   * @param switchesToCheck All compiler switches that should be checked.
   * @return true if any of `switchesToCheck` was found, false otherwise.
   */
  public static boolean compiledWithCompilerSwitches(@NotNull OCRunConfiguration configuration,
                                                     @NotNull List<String> switchesToCheck) {
    return getCompilerSwitch(configuration, switchesToCheck) != null;
  }

  /**
   * This function returns the first of the passed switches that is used.
   * The code scans the compiler settings for all available C languages to find the switch.
   *
   * @param configuration   The configuration whose active resolve configuration is checked.
   * @param switchesToCheck All compiler switches that should be checked.
   * @return Null if no switch was found or the first compiler switch matching one of `switchesToCheck`.
   */
  @Nullable
  public static String getCompilerSwitch(@NotNull OCRunConfiguration configuration,
                                         @NotNull List<String> switchesToCheck) {
    ExecutionTarget target = ExecutionTargetManager.getInstance(configuration.getProject()).getActiveTarget();
    OCResolveConfiguration resolveConfiguration = configuration.getResolveConfiguration(target);
    if (resolveConfiguration == null) return null;

    // Only the C-family language kinds are scanned; the switch found first in language order and
    // then in switch order is returned.
    for (OCLanguageKind kind : CLanguageKind.getEntries()) {
      OCCompilerSettings settings = resolveConfiguration.getCompilerSettings(kind);
      CidrCompilerSwitches compilerSwitches = settings.getCompilerSwitches();
      // A language kind with no switch list is skipped rather than treated as a mismatch.
      if (compilerSwitches == null) continue;
      List<String> compilerSwitchesList = compilerSwitches.getList(CidrCompilerSwitches.Format.RAW);
      for (String compilerSwitch : compilerSwitchesList) {
        // Matching is by prefix, so "-fsanitize" also matches "-fsanitize=address"; the switch as
        // written in the settings is returned, not the pattern.
        if (ContainerUtil.exists(switchesToCheck, switchToCheck -> isSwitch(compilerSwitch, switchToCheck))) {
          return compilerSwitch;
        }
      }
    }

    return null;
  }

  /**
   * This function checks whether the passed switch occurs in the given switches,
   * either directly or with the clang-cl "/clang:" prefix.
   *
   * @return true if the switch is used, false if not used
   */
  public static boolean compiledWithCompilerSwitch(@NonNls @NotNull List<String> compilerSwitches,
                                                   @NonNls @NotNull String compilerSwitch) {

    return ContainerUtil.exists(compilerSwitches, switchToCheck -> isSwitch(switchToCheck, compilerSwitch));
  }

  /**
   * True when any C-family language in the active resolve configuration uses one of the given
   * compiler kinds; false when there is no resolve configuration or no compilers are passed.
   */
  public static boolean compilerUsed(@NotNull OCRunConfiguration configuration, OCCompilerKind @NotNull ... compilers) {
    ExecutionTarget target = ExecutionTargetManager.getInstance(configuration.getProject()).getActiveTarget();
    OCResolveConfiguration resolveConfiguration = configuration.getResolveConfiguration(target);
    if (resolveConfiguration == null) return false;

    return ContainerUtil.exists(CLanguageKind.getEntries(), languageKind -> {
      OCCompilerSettings settings = resolveConfiguration.getCompilerSettings(languageKind);
      return ContainerUtil.exists(compilers, compiler -> compiler == settings.getCompilerKind());
    });
  }

  /**
   * Prefix test that also accepts the clang-cl "/clang:" pass-through form, e.g.
   * "/clang:-fsanitize=address" matches "-fsanitize".
   */
  private static boolean isSwitch(@NotNull String actualSwitch, @NotNull String switchToCheck) {
    return actualSwitch.startsWith(switchToCheck) || actualSwitch.startsWith("/clang:" + switchToCheck);
  }
}
