package com.jetbrains.cidr.cpp.execution.compound.migration;

import com.intellij.conversion.ConversionContext;
import com.intellij.conversion.ConverterProvider;
import com.intellij.conversion.ProjectConverter;
import com.jetbrains.cidr.cpp.CLionExecutionBundle;

import org.jetbrains.annotations.NotNull;

/**
 * Converts run configurations whose type is listed in {@link CidrCompoundRunConfigurationConverter#MIGRATION_LIST}:
 * -  Embedded GDB Server
 * -  GDB Remote Debug
 *
 *  with before run task {@link CidrBuildBeforeRunTaskProvider#ID},
 *
 *  switching that before run task to the compound before run task.
 *
 *  @see CidrCompoundRunConfigurationConverter
 */
final class CidrCompoundRunConfigurationConverterProvider extends ConverterProvider {

  /**
   * Private constructor; the platform creates this provider itself.
   */
  private CidrCompoundRunConfigurationConverterProvider() {
  }

  @Override
  public @NotNull String getConversionDescription() {
    return CLionExecutionBundle.message("compound.run.configuration.conversion.message");
  }

  @Override
  public @NotNull ProjectConverter createConverter(@NotNull ConversionContext context) {
    // A new converter is returned on each call, and the context is not used.
    return new CidrCompoundRunConfigurationConverter();
  }
}
