/*
 * Shared dialog validation for the bcp dump and restore forms. It adds a check that the CHAR and
 * NCHAR flags are not both set on top of SimpleCliDialogValidator, and its checkFilePath passes
 * when at least one unnamed argument is present.
 */
package com.intellij.database.cli.bcp;

import com.intellij.database.DatabaseBundle;
import com.intellij.database.cli.CliContextDescriptor;
import com.intellij.database.cli.CliModel;
import com.intellij.database.cli.SimpleCliDialogValidator;
import com.intellij.openapi.ui.ValidationInfo;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class MssqlBcpDialogValidatorBase extends SimpleCliDialogValidator {
  protected MssqlBcpDialogValidatorBase(String @NotNull [] fileArgs) {
    super(fileArgs, MssqlBcpArguments.PASSWORD);
  }

  @Override
  public @Nullable ValidationInfo createInfo(@NotNull CliModel model) {
    ValidationInfo info = super.createInfo(model);
    // The base check runs first and wins. The CHAR/NCHAR conflict is reported only when the base
    // found nothing, and it is anchored on the command component.
    return info == null ? createInfoInternal(model) : info;
  }

  private static @Nullable ValidationInfo createInfoInternal(@NotNull CliModel model) {
    CliContextDescriptor cd = model.getContext();
    if (cd.contains(MssqlBcpArguments.CHAR) && cd.contains(MssqlBcpArguments.NCHAR)) {
      return new ValidationInfo(DatabaseBundle.message("dialog.message.bcp.char.nchar.cannot.be.used.together"), model.getCommandComponent());
    }
    return null;
  }

  @Override
  protected boolean checkFilePath(@NotNull CliModel settings) {
    // Example: zero unnamed arguments yield false; one or more yield true.
    return settings.getContext().getNoNamedCount() >= 1;
  }
}
