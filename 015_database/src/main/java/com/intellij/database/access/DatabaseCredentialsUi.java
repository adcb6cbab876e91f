/*
 * Builds OK/Cancel dialogs that show a message, optionally with an icon, above a caller-supplied
 * component, and schedules UI work on the event dispatch thread through EXECUTOR. It also creates
 * DatabaseCredentials over different credential managers: one shared strict instance, a fresh
 * local manager for each UI use, and one-time managers wrapping whichever manager strict picks.
 */
package com.intellij.database.access;

import com.intellij.openapi.application.Application;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.application.ModalityState;
import com.intellij.openapi.progress.ProgressIndicator;
import com.intellij.openapi.progress.ProgressIndicatorProvider;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.DialogBuilder;
import com.intellij.openapi.ui.Messages;
import com.intellij.openapi.util.NlsContexts;
import com.intellij.openapi.wm.IdeFocusManager;
import com.intellij.ui.components.JBLabel;
import com.intellij.util.ModalityUiUtil;
import com.intellij.util.ui.JBUI;
import com.intellij.util.ui.UIUtil;

import java.awt.BorderLayout;
import java.util.concurrent.Executor;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTextPane;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class DatabaseCredentialsUi {
  /**
   * Routes every task through invokeLater below, so credential code can hand off UI work without
   * knowing which thread it is on.
   */
  public static final Executor EXECUTOR = DatabaseCredentialsUi::invokeLater;

  /**
   * Guards scheduling so background threads pick a modality state and post their tasks one at a
   * time.
   */
  private static final Object ourEDTLock = new Object();

  @NotNull
  public static DialogBuilder prepareDialog(@NotNull Project project,
                                            @Nullable Icon icon,
                                            @NotNull JComponent component,
                                            @NlsContexts.DialogTitle @NotNull String title,
                                            @NlsContexts.DialogMessage @NotNull String message) {
    // Message goes in the center and the caller's component in the south, below it.
    JPanel panel = new JPanel(new BorderLayout());
    JTextPane messageField = Messages.configureMessagePaneUi(new JTextPane(), message, UIUtil.FontSize.SMALL);
    JComponent msgPanel = Messages.wrapToScrollPaneIfNeeded(messageField, 40, 4);
    // With an icon, the icon sits at the top left with a 10-pixel gap before the message.
    if (icon != null) {
      msgPanel = JBUI.Panels.simplePanel().addToLeft(
        JBUI.Panels.simplePanel().withBorder(JBUI.Borders.emptyRight(10))
          .addToTop(new JBLabel(icon)))
        .addToCenter(msgPanel);
    }
    panel.add(msgPanel, BorderLayout.CENTER);
    panel.add(component, BorderLayout.SOUTH);

    DialogBuilder builder = new DialogBuilder(project);
    builder.setTitle(title);
    builder.setCenterPanel(panel);
    // The builder is returned unshown; the caller displays it and reads which action closed it.
    builder.addOkAction();
    builder.addCancelAction();
    return builder;
  }

  static void invokeLater(@NotNull Runnable r) {
    Application app = ApplicationManager.getApplication();
    // On the dispatch thread the task runs synchronously, so it has finished before invokeLater
    // returns.
    if (app.isDispatchThread()) {
      r.run();
      return;
    }
    ProgressIndicator indicator = ProgressIndicatorProvider.getGlobalProgressIndicator();
    synchronized (ourEDTLock) {
      ModalityState modalityState = ModalityState.defaultModalityState();
      // Under a modal progress indicator the task is posted with the default modality state;
      // otherwise it waits until focus settles down.
      if (indicator != null && indicator.isModal()) {
        ModalityUiUtil.invokeLaterIfNeeded(modalityState, r);
      }
      else {
        IdeFocusManager.getGlobalInstance().doWhenFocusSettlesDown(r, modalityState);
      }
    }
  }

  /**
   * Shared instance over GlobalStrictCredentialManager, returned by strict for any credentials not
   * backed by a LocalCredentialManager.
   */
  static final DatabaseCredentials ourStrictInstance = new DatabaseCredentials(GlobalStrictCredentialManager.INSTANCE);

  public static DatabaseCredentials newUIInstance() {
    return new DatabaseCredentials(new LocalCredentialManager());
  }

  /**
   * The backend goes through strict first, so a local backend's manager is wrapped as is, while
   * any other backend is swapped for the global strict manager.
   */
  public static DatabaseCredentials newOneTimeInstance(DatabaseCredentials backend) {
    return new DatabaseCredentials(new OneTimeCredentialManager(strict(backend).getCredentialManager()));
  }

  @NotNull
  public static DatabaseCredentials strict(DatabaseCredentials credentials) {
    // Example: credentials from newUIInstance come back unchanged, anything else yields
    // ourStrictInstance; a null argument throws NullPointerException.
    DatabaseCredentials credentials1 = credentials.getCredentialManager() instanceof LocalCredentialManager ? credentials : DatabaseCredentialsUi.ourStrictInstance;
    return credentials1;
  }
}
