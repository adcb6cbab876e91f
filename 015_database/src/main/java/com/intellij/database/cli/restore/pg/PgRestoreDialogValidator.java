/*
 * Validates the pg restore dialog. The base validator runs the checks and calls these overrides to
 * get the path argument, its text field and the error text. Restore reads a dump, so the path must
 * already exist.
 */
package com.intellij.database.cli.restore.pg;

import com.intellij.database.DatabaseBundle;
import com.intellij.database.cli.CliComponent;
import com.intellij.database.cli.CliModel;
import com.intellij.database.cli.argument.StringCliArgument;
import com.intellij.database.cli.component.CliPathTextField;
import com.intellij.database.cli.dump.pg.PgDialogValidator;
import com.intellij.util.ArrayUtilRt;
import com.intellij.util.containers.JBIterable;

import java.io.File;
import java.util.List;
import java.util.Optional;

import javax.swing.JComponent;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PgRestoreDialogValidator extends PgDialogValidator {
  public PgRestoreDialogValidator() {
    super(ArrayUtilRt.EMPTY_STRING_ARRAY);
  }

  @Override
  protected boolean checkFilePath(@NotNull CliModel settings) {
    // The path counts as given once the context reports at least one no-named argument; a count of
    // zero means no path was entered.
    return settings.getContext().getNoNamedCount() >= 1;
  }

  @Override
  protected @Nullable JComponent findPathComponent(@NotNull CliModel settings) {
    List<CliComponent> components = settings.getCliComponents();
    // Picks the first path text field among the dialog components; when there is none, first()
    // yields null and the Optional turns that into a null result.
    return Optional.ofNullable(JBIterable.of(components).filter(CliPathTextField.class).first())
      .map(CliComponent::getComponent)
      .orElse(null);
  }

  @Override
  protected @NotNull StringCliArgument getPathArgument() {
    return PgRestoreCliArguments.PATH;
  }

  @Override
  protected boolean isDirectoryWrong(@NotNull File file) {
    // A path also fails when nothing exists there, even if the base check accepts it.
    return super.isDirectoryWrong(file) || !file.exists();
  }

  @Override
  protected @NotNull String getInvalidDirectoryError() {
    return DatabaseBundle.message("dialog.message.path.must.point.to.existing.directory");
  }
}
