package com.intellij.database.view;

import com.intellij.database.DatabaseBundle;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.components.Service;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.MessageDialogBuilder;
import com.intellij.openapi.ui.Messages;
import com.intellij.openapi.util.text.StringUtil;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** The questions the database code asks the user (DatabaseUiServiceImpl, left out of the build, asks the others). */
@Service
public class DatabaseUiService {
  public static @NotNull DatabaseUiService getInstance() {
    return ApplicationManager.getApplication().getService(DatabaseUiService.class);
  }

  /** Asks for the new password of a login (twice, to confirm it); cancelling throws a ProcessCanceledException. */
  public @NotNull String askChangePassword(@Nullable Project project) {
    return com.intellij.database.dataSource.DatabaseCredentialsAuthProviderUi.askChangePassword(project);
  }

  /** Shows the prefix in the element's quick documentation and then what the provider (run in the background) gives its consumer. */
  public void updateQuickDocAsync(@NotNull com.intellij.psi.PsiElement element, @NotNull CharSequence prefix,
                                  @NotNull com.intellij.util.Consumer<com.intellij.util.Consumer<Object>> provider) {
    com.intellij.codeInsight.documentation.QuickDocUtil.updateQuickDocAsync(element, prefix, provider);
  }

  /**
   * Asks, before the action, whether to abort it and introspect more (running sync), to force it on, or to cancel: true when the
   * action is to be aborted (all but forcing it on).
   */
  public boolean confirmAndRunSync(@NotNull Project project, @NotNull String actionName, @NotNull Runnable sync) {
    String title = DatabaseBundle.message("dialog.title.low.introspection.level", StringUtil.trimEnd(actionName, "…"));
    int result = MessageDialogBuilder.yesNoCancel(title, DatabaseBundle.message("notification.content.results.might.be.wrong.due.to.low.level"))
      .yesText(DatabaseBundle.message("button.abort.increase.introspection.level.AbortAndIntrospect"))
      .noText(DatabaseBundle.message("button.force.continue")).show(project);
    if (result == Messages.NO) return false;
    if (result == Messages.OK) sync.run();
    return true;
  }
}
