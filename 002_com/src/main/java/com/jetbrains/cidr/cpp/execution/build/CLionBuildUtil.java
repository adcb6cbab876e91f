/*
 * Helpers that report C/C++ build progress in a run console. StopBuildAction finds the build
 * context stored as a client property on a console view and stops it. The action is enabled only
 * while that build is running. notificationListener returns a listener that writes lines to a
 * process handler for one build id and then disconnects its message-bus connection.
 * buildDescription builds a header padded with '=' characters, and getBuildSessionId reads the
 * execution session id from console content.
 */
package com.jetbrains.cidr.cpp.execution.build;

import com.intellij.execution.RunnerAndConfigurationSettings;
import com.intellij.execution.impl.ConsoleViewImpl;
import com.intellij.execution.impl.ExecutionManagerImpl;
import com.intellij.execution.process.ProcessHandler;
import com.intellij.execution.process.ProcessOutputTypes;
import com.intellij.icons.AllIcons;
import com.intellij.ide.IdeBundle;
import com.intellij.openapi.actionSystem.ActionUpdateThread;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.project.DumbAwareAction;
import com.intellij.openapi.ui.MessageType;
import com.intellij.openapi.util.Key;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.ui.content.Content;
import com.intellij.util.messages.MessageBusConnection;
import com.jetbrains.cidr.CidrRunnerBundle;
import com.jetbrains.cidr.cpp.CLionExecutionBundle;
import com.jetbrains.cidr.execution.build.CidrBuild;
import com.jetbrains.cidr.execution.build.CidrBuildEvent;
import com.jetbrains.cidr.execution.build.CidrBuildId;
import com.jetbrains.cidr.execution.build.CidrBuildListener;
import com.jetbrains.cidr.execution.build.CidrBuildResult;
import com.jetbrains.cidr.execution.build.CidrBuildUtil;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class CLionBuildUtil extends CidrBuildUtil {
  /**
   * Typed user-data key for a RunnerAndConfigurationSettings; its debug name string differs from
   * the field name.
   */
  public static final Key<RunnerAndConfigurationSettings> BEFORE_RUN_TASK_CONFIGURATION = Key.create("BEFORE_RUN_TASK_EXECUTION_ENVIRONMENT");

  public static class StopBuildAction extends DumbAwareAction {
    private final @NotNull ConsoleViewImpl myConsoleView;

    public StopBuildAction(@NotNull ConsoleViewImpl consoleView) {
      super(IdeBundle.message("action.stop"), null, AllIcons.Actions.Suspend);
      myConsoleView = consoleView;
    }

    @Override
    public void actionPerformed(@NotNull AnActionEvent e) {
      // The context is null when none was attached to this console, and then the action does
      // nothing.
      CidrBuild.BuildContext context = getConsoleBuildContext();
      if (context != null) {
        context.stop();
      }
    }

    @Override
    public void update(@NotNull AnActionEvent event) {
      CidrBuild.BuildContext context = getConsoleBuildContext();
      // Disabled when no context is attached or when the build has already finished.
      event.getPresentation().setEnabled(context != null && context.isRunning());
    }

    @NotNull
    @Override
    public ActionUpdateThread getActionUpdateThread() {
      // update reads a client property of a Swing console component, so it runs on the event
      // dispatch thread.
      return ActionUpdateThread.EDT;
    }

    /**
     * Reads the context stored on the console with the BuildContext class as its key; the cast
     * assumes whoever stored it used that type.
     */
    @Nullable
    public CidrBuild.BuildContext getConsoleBuildContext() {
      //noinspection ConstantConditions
      return (CidrBuild.BuildContext)myConsoleView.getClientProperty(CidrBuild.BuildContext.class);
    }
  }

  @NotNull
  public static CidrBuildListener notificationListener(@NotNull final MessageBusConnection connection,
                                                       @NotNull final CidrBuildId buildId,
                                                       @NotNull final ProcessHandler processHandler,
                                                       @NotNull final String taskName,
                                                       @Nullable final String preBuildMessage) {
    return new CidrBuildListener() {
      @Override
      public void beforeStarted(@NotNull CidrBuildEvent buildEvent) {
        // Events carrying another build id are ignored, so only the build this listener was made
        // for is reported.
        if (!buildId.equals(buildEvent.getBuildId())) return;
        if (preBuildMessage != null) {
          showBuildLogNotification(processHandler, MessageType.INFO, preBuildMessage + '\n');
        }
      }

      @Override
      public void afterFinished(@NotNull CidrBuildEvent buildEvent, @NotNull CidrBuildResult result) {
        if (!buildId.equals(buildEvent.getBuildId())) return;
        // Error results get no "finished" line, but the connection is still disconnected below.
        if (result.getMessageType() != MessageType.ERROR) {
          showBuildLogNotification(processHandler, result.getMessageType(),
                                   '\n' + CidrRunnerBundle.message("build.finished", taskName) + '\n');
        }
        // Runs only for the matching build, so after that build finishes the listener gets no
        // further callbacks; events for other ids returned early above.
        connection.disconnect();
      }
    };
  }

  public static void showBuildLogNotification(@NotNull ProcessHandler handler,
                                              @NotNull MessageType messageType,
                                              @NotNull String message) {
    // Errors go to the stderr stream so the console shows them as error text; every other message
    // type goes to the system stream.
    handler.notifyTextAvailable(message, messageType == MessageType.ERROR ? ProcessOutputTypes.STDERR : ProcessOutputTypes.SYSTEM);
  }

  /**
   * Returns null unless the content is non-null and its component is a ConsoleViewImpl.
   */
  @Nullable
  public static Object getBuildSessionId(@Nullable Content content) {
    if (content != null && content.getComponent() instanceof ConsoleViewImpl) {
      return content.getUserData(ExecutionManagerImpl.EXECUTION_SESSION_ID_KEY);
    }
    return null;
  }


  /**
   * The template is chosen by which optional parts are present. For example, task "Build" with
   * target "app" and no profile uses description.2 with (Build, app).
   */
  @NotNull
  public static String buildDescription(@Nullable String preBuildMessage,
                                        @NotNull String task,
                                        @Nullable String target,
                                        @Nullable String profile) {
    String header;
    if (target != null && profile != null) {
      header = CLionExecutionBundle.message("cpp.build.description.3", task, target, profile);
    }
    else if (target != null) {
      header = CLionExecutionBundle.message("cpp.build.description.2", task, target);
    }
    else if (profile != null) {
      // With only a profile, the same two-argument template is used, and the profile takes the
      // target's place.
      header = CLionExecutionBundle.message("cpp.build.description.2", task, profile);
    }
    else {
      header = CLionExecutionBundle.message("cpp.build.description.1", task);
    }
    StringBuilder description = new StringBuilder();
    description.append(header);
    // Pads the header to 80 characters. A 30-character header gets 50 '=' signs, while a header of
    // 80 or more characters gets none, because the max with 0 keeps the count from going negative.
    description.append(StringUtil.repeatSymbol('=', Math.max(80 - header.length(), 0)));
    // The pre-build message goes on its own line after the padded header.
    if (preBuildMessage != null) {
      description.append('\n').append(preBuildMessage);
    }
    return description.toString();
  }
}
