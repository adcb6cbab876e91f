package com.intellij.database.cli.dump.pg;

import com.intellij.database.DatabaseBundle;
import com.intellij.database.cli.CliContextDescriptor;
import com.intellij.database.cli.CliModel;
import com.intellij.database.cli.DbCliUtil;
import com.intellij.database.cli.SimpleCliDialogValidator;
import com.intellij.database.cli.argument.CliArgument;
import com.intellij.database.cli.argument.CommonPgArguments;
import com.intellij.database.cli.argument.CommonPgCliArguments;
import com.intellij.database.cli.argument.StringCliArgument;
import com.intellij.openapi.ui.ValidationInfo;
import com.intellij.openapi.util.Ref;
import com.intellij.openapi.util.text.StringUtil;

import java.io.File;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Checks of pg_dump's and pg_restore's dialogs beyond the common ones: the directory format takes a folder (as each tool wants it),
 * the formats that are one file (getFileArgs) take no folder.
 */
public abstract class PgDialogValidator extends SimpleCliDialogValidator {
  protected PgDialogValidator() {
    this(CommonPgArguments.FILE);
  }

  protected PgDialogValidator(String @NotNull [] fileArgs) {
    super(fileArgs, CommonPgArguments.PASSWORD);
  }

  protected abstract @NotNull StringCliArgument getPathArgument();

  /** The formats that write (or read) one file. */
  protected @NotNull List<CliArgument> getFileArgs() {
    return List.of(CommonPgCliArguments.F_CUSTOM, CommonPgCliArguments.F_TAR);
  }

  /** Whether the path can't be the directory format's folder. */
  protected boolean isDirectoryWrong(@NotNull File file) {
    return file.isFile();
  }

  protected abstract @NotNull String getInvalidDirectoryError();

  @Override
  public @Nullable ValidationInfo createInfo(@NotNull CliModel model) {
    ValidationInfo info = super.createInfo(model);
    if (info != null) return info;
    String path = value(model, getPathArgument());
    if (StringUtil.isEmptyOrSpaces(path)) return null;
    File file = new File(path);
    if (value(model, CommonPgCliArguments.F_DIRECTORY) != null) {
      return isDirectoryWrong(file) ? new ValidationInfo(getInvalidDirectoryError(), findPathComponent(model)) : null;
    }
    boolean oneFile = getFileArgs().stream().anyMatch(format -> value(model, format) != null);
    return oneFile && file.isDirectory()
           ? new ValidationInfo(DatabaseBundle.message("dialog.message.path.must.point.to.file"), findPathComponent(model)) : null;
  }

  /** The argument's value in the command ("" for an argument without one), null when the command doesn't have it. */
  private static @Nullable String value(@NotNull CliModel model, @NotNull CliArgument argument) {
    String command = model.getCommand();
    CliContextDescriptor cd = model.getContext();
    Ref<String> result = Ref.create();
    DbCliUtil.iterateOverLexemes(command, DbCliUtil.filteredLexemes(command, model.getParameterizable()), (current, next) -> {
      if (!argument.isMyLexeme(command, current, next, cd)) return;
      String value = argument instanceof StringCliArgument s ? s.getComponentValue(command, current, next, cd) : "";
      if (value != null) result.set(argument instanceof StringCliArgument s ? DbCliUtil.clearString(value, s.getUnquoter()) : value);
    });
    return result.get();
  }
}
