/*
 * Singleton bcp configuration for dumping a table to a file. It combines the dump argument groups
 * with the shared bcp base, the DUMP operation, TARGET_FILE as its path argument and a
 * dump-specific validator.
 */
package com.intellij.database.cli.bcp;

import com.intellij.database.cli.CliDialogValidator;
import com.intellij.database.cli.argument.StringCliArgument;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public final class MssqlBcpDumpConfiguration extends MssqlBcpConfigurationBase {
  public static final MssqlBcpDumpConfiguration INSTANCE = new MssqlBcpDumpConfiguration();

  private MssqlBcpDumpConfiguration() {
    super(MssqlBcpDumpArgumentGroups.values(), "MS_BCP_DUMP_PROPERTIES");
  }

  @Override
  public @NotNull Operation getOperation() {
    return Operation.DUMP;
  }

  @Override
  public @NotNull List<String> getParameterizableArguments() {
    // bcp's out direction keyword, plus its -U login and -S server flags.
    return List.of("out", "-U", "-S");
  }

  @Override
  protected @NotNull StringCliArgument getPathArgument() {
    return MssqlBcpCliArguments.TARGET_FILE;
  }

  @Override
  public @NotNull CliDialogValidator getValidator() {
    return new MssqlBcpDumpDialogValidator();
  }
}
