/*
 * Validates the CLI dialog model and reports the first problem found with the component to focus,
 * checking in order the run target's own rules, the executable path, an empty password value and
 * the file argument. Executable paths get a quick check on every call, while a slower check runs
 * once per path on a background thread and its cached outcome only affects later calls.
 */
package com.intellij.database.cli;

import com.intellij.database.DatabaseBundle;
import com.intellij.openapi.Disposable;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.ui.ValidationInfo;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.util.ArrayUtil;
import com.intellij.util.ConcurrencyUtil;
import com.intellij.util.ThreeState;
import com.intellij.util.containers.ContainerUtil;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import javax.swing.JComponent;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class SimpleCliDialogValidator implements CliDialogValidator, Disposable {
  private final ThreadPoolExecutor myExecutor = ConcurrencyUtil.newSingleThreadExecutor("Cli dialog validator");
  protected final String[] myFileArgs;
  private final String[] myPasswordArgs;
  /**
   * Per-path slow-check result: UNSURE while pending, YES or NO once done; concurrent because the
   * background thread writes it while validation reads it.
   */
  private final Map<String, ThreeState> myValidatedFiles;

  public SimpleCliDialogValidator(String @NotNull [] fileArgs, String @NotNull [] passwordArgs) {
    myFileArgs = fileArgs;
    myPasswordArgs = passwordArgs;
    myValidatedFiles = new ConcurrentHashMap<>();
  }

  @Override
  public @Nullable ValidationInfo createInfo(@NotNull CliModel model) {
    ValidationInfo info = model.getRunTarget().validateModel(model);
    if (info != null) return info;
    if (!checkExecutablePath(model)) {
      return new ValidationInfo(DatabaseBundle.message("dialog.message.path.to.executable.wrong"), model.getPreferredFocusableComponent());
    }
    if (!checkPassword(model)) {
      return new ValidationInfo(DatabaseBundle.message("dialog.message.password.request.not.allowed.here"), model.getCommandComponent());
    }
    if (!checkFilePath(model)) {
      return new ValidationInfo(DatabaseBundle.message("dialog.message.path.to.file.empty"), findPathComponent(model));
    }
    return null;
  }

  private boolean checkPassword(@NotNull CliModel settings) {
    return checkArgumentNonEmpty(settings, myPasswordArgs);
  }

  protected @Nullable JComponent findPathComponent(@NotNull CliModel settings) {
    List<CliComponent> components = settings.getCliComponents();

    // First component sharing any argument spelling with the file arguments, or null if none does.
    final CliComponent component = ContainerUtil.find(components, item -> {
      String[] args = item.getArgument().getArguments();
      String intersection = ContainerUtil.find(myFileArgs, arg -> ArrayUtil.find(args, arg) != -1);
      return intersection != null;
    });

    return component == null ? null : component.getComponent();
  }

  protected boolean checkFilePath(@NotNull CliModel settings) {
    return settings.getContext().contains(myFileArgs);
  }

  private static boolean checkArgumentNonEmpty(@NotNull CliModel model, String @NotNull [] args) {
    String command = model.getCommand();
    List<String> parameterizable = model.getParameterizable();
    String value = DbCliUtil.getArgumentValue(command, parameterizable, args);
    // Passes when the password option is absent or has a non-blank value; only an option given
    // with an empty or blank value fails.
    return value == null || !StringUtil.isEmptyOrSpaces(value);
  }

  private boolean checkExecutablePath(@NotNull CliModel model) {
    String path = model.getPathToExecutable();
    // The slow check is scheduled only after the fast one passes, and scheduling always returns
    // true, so a slow failure appears on a later call once NO is cached.
    return checkFile(path, model) && startFileValidation(path, model);
  }

  private boolean startFileValidation(@NotNull String path, @NotNull CliModel configuration) {
    // A path already cached is never rechecked for the validator's lifetime.
    if (myValidatedFiles.containsKey(path)) return true;
    myValidatedFiles.put(path, ThreeState.UNSURE);
    myExecutor.execute(() -> {
      boolean result = configuration.getRunTarget().validateFilePathSlow(path, configuration.getConfiguration());
      myValidatedFiles.put(path, ThreeState.fromBoolean(result));
    });
    return true;
  }

  private boolean checkFile(@NotNull String path, @NotNull CliModel configuration) {
    ThreeState result = myValidatedFiles.get(path);
    // Only a finished NO fails outright; a pending, passed or unchecked path still needs the fast
    // check.
    if (result == ThreeState.UNSURE || result == ThreeState.YES || result == null) {
      return configuration.getRunTarget().validateFilePathFast(path);
    }
    return false;
  }

  @Override
  public void dispose() {
    // Queued checks still finish; in unit tests this waits up to 120 seconds so none outlives the
    // test, and an interruption just stops waiting.
    myExecutor.shutdown();
    if (ApplicationManager.getApplication().isUnitTestMode()) {
      try {
        myExecutor.awaitTermination(120, TimeUnit.SECONDS);
      }
      catch (InterruptedException ignored) {
      }
    }
  }

}
