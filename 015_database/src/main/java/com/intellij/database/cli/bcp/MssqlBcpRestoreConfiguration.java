/*
 * Singleton bcp configuration for loading a file into a table. It uses the restore argument
 * groups, the RESTORE operation, SOURCE_FILE as its path argument and a restore-specific
 * validator.
 */
package com.intellij.database.cli.bcp;

import com.intellij.database.cli.CliDialogValidator;
import com.intellij.database.cli.argument.StringCliArgument;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public final class MssqlBcpRestoreConfiguration extends MssqlBcpConfigurationBase {
  public static final MssqlBcpRestoreConfiguration INSTANCE = new MssqlBcpRestoreConfiguration();

  private MssqlBcpRestoreConfiguration() {
    super(MssqlBcpRestoreArgumentGroups.values(), "MS_BCP_RESTORE_PROPERTIES");
  }

  @Override
  public @NotNull Operation getOperation() {
    return Operation.RESTORE;
  }

  @Override
  public @NotNull List<String> getParameterizableArguments() {
    // bcp's in direction keyword, plus the same -U login and -S server flags as the dump
    // configuration; only the direction differs.
    return List.of("in", "-U", "-S");
  }

  @Override
  protected @NotNull StringCliArgument getPathArgument() {
    return MssqlBcpCliArguments.SOURCE_FILE;
  }

  @Override
  public @NotNull CliDialogValidator getValidator() {
    return new MssqlBcpRestoreDialogValidator();
  }
}
