/*
 * Runs in the background to compare each CMake profile's recorded environment state with the
 * current machine, and warns when something has changed. run walks the model's configurations in
 * order and matches each to a problem-free profile. It passes each match to checkProfile, which
 * returns the first failing check among compilers, the macOS SDK root and the xcode-select path.
 * The first non-OK result is logged and, after a delay, shown as a warning notification offering a
 * cache-clearing reload. A per-project queue service holds the visible notification, and
 * cancellationDisposable ties the indicator, alarm and notification to the parent's lifetime.
 */
package com.jetbrains.cidr.cpp.cmake.workspace

import com.intellij.notification.NotificationAction
import com.intellij.notification.NotificationGroupManager
import com.intellij.notification.NotificationType
import com.intellij.openapi.Disposable
import com.intellij.openapi.components.service
import com.intellij.openapi.progress.ProgressIndicator
import com.intellij.openapi.progress.Task
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Disposer
import com.intellij.openapi.util.Ref
import com.intellij.util.Alarm
import com.intellij.util.IncorrectOperationException
import com.intellij.util.system.OS
import com.jetbrains.cidr.XcodeUtil
import com.jetbrains.cidr.cpp.CMakeBundle
import com.jetbrains.cidr.cpp.cmake.model.CMakeEnvironmentState
import com.jetbrains.cidr.cpp.toolchains.CPPEnvironment
import java.nio.file.Files
import java.nio.file.LinkOption
import org.jetbrains.annotations.VisibleForTesting

@VisibleForTesting
class CMakeEnvironmentStateTask(
  project: Project,
  parentDisposable: Disposable,
  private val workspace: CMakeWorkspace,
  private val isFullCheck: Boolean = true
) : Task.Backgroundable(project, CMakeBundle.message("cmake.environment.state.checker.progress")) {

  companion object {
    const val NOTIFICATION_GROUP = "cmake-environment-state-notifications"
  }

  /**
   * Stored by run; the check methods can only honour cancellation once it is set, so a direct
   * checkProfile call is not cancellable.
   */
  private var progressIndicator: ProgressIndicator? = null
  /**
   * Child of parentDisposable. Disposing it cancels a running indicator, expires the notification
   * and drops a pending alarm request.
   */
  private val cancellationDisposable: Disposable = Disposer.newDisposable(parentDisposable, CMakeEnvironmentStateTask::class.java.simpleName)
  /**
   * Null means not looked up yet. A Ref holding null means xcode-select gave no path, so the
   * lookup is not repeated within this task.
   */
  private var xcodeSelectPath: Ref<String?>? = null

  override fun run(indicator: ProgressIndicator) {
    try {
      // register throws when cancellationDisposable is already disposed, and the task then ends
      // without checking anything.
      Disposer.register(cancellationDisposable) { if (indicator.isRunning) indicator.cancel() }
    }
    catch (ex: IncorrectOperationException) {
      return
    }
    progressIndicator = indicator
    indicator.checkCanceled()
    CMakeEnvironmentStateChecker.LOG.debug("Checking environment state...")
    val model = workspace.model ?: return
    val profileInfos = workspace.profileInfos
    for (configurationData in model.configurationData) {
      val environmentState = configurationData.environmentState ?: continue
      val profileName = configurationData.configName
      // Configurations are skipped if they have no recorded state, no profile with the same name,
      // or known environment or CMake problems.
      val info = profileInfos.firstOrNull { it.profile.name == profileName } ?: continue
      if (info.environmentAndCMakeProblems.hasProblems()) continue
      // Relies on a profile without problems always having an environment.
      val environment = info.environment!!
      val checkResult = checkProfile(environment, environmentState)
      if (checkResult != OK) {
        CMakeEnvironmentStateChecker.LOG.info("Environment change detected for profile $profileName: $checkResult")
        // Full checks wait 5000 ms before showing the notification, quick checks 1000 ms.
        showReloadNotification(checkResult, workspace, isLongDelay = isFullCheck)
        // Only the first changed profile is reported per run.
        break
      }
      indicator.checkCanceled()
    }
  }

  fun checkProfile(environment: CPPEnvironment, environmentState: CMakeEnvironmentState): CheckResult {
    val compilerCheck = checkCompilers(environment, environmentState.compilers)
    if (compilerCheck != OK) return compilerCheck
    progressIndicator?.checkCanceled()
    // Xcode checks apply only to a state recorded for Xcode on a macOS host.
    if (environmentState.isXcode && environment.hostMachine.os == OS.macOS) {
      val xcodeCheck =
        checkXcode(environment, environmentState.osxRoot, environmentState.xcodeSelectPath)
      if (xcodeCheck != OK) return xcodeCheck
    }
    return OK
  }

  private fun checkCompilers(environment: CPPEnvironment, compilers: List<String>): CheckResult {
    // Paths on remote hosts are not probed, so they always pass.
    if (environment.hostMachine.isRemote) return OK
    // A compiler path listed twice, for example for both C and C++, is checked only once.
    val uniqueCompilers = compilers.toSet()
    for (compiler in uniqueCompilers) {
      val path = environment.hostMachine.getPath(compiler)
      if (Files.notExists(path)) return CompilerNotFound(compiler)
      progressIndicator?.checkCanceled()
    }
    return OK
  }

  private fun checkXcode(environment: CPPEnvironment, osxRoot: String?, xcodeSelectPath: String?): CheckResult {
    if (osxRoot != null) {
      val osxRootCheck = checkOsxRoot(environment, osxRoot)
      if (osxRootCheck != OK) return osxRootCheck
    }
    progressIndicator?.checkCanceled()
    if (xcodeSelectPath != null) {
      val xcodeSelectCheck = checkXcodeSelectPath(xcodeSelectPath)
      if (xcodeSelectCheck != OK) return xcodeSelectCheck
    }
    return OK
  }

  private fun checkOsxRoot(environment: CPPEnvironment, osxRoot: String): CheckResult {
    val path = environment.hostMachine.getPath(osxRoot)
    // With NOFOLLOW_LINKS, a symlink counts as present even when its target is gone.
    if (Files.notExists(path, LinkOption.NOFOLLOW_LINKS)) return OsxRootNotFound(osxRoot)
    return OK
  }

  private fun checkXcodeSelectPath(oldPath: String): CheckResult {
    // Quick checks skip xcode-select, which needs an external lookup.
    if (!isFullCheck) return OK
    // the current xcode-select path is looked up once per task and cached
    if (xcodeSelectPath == null) {
      val xcodeSelect = XcodeUtil.getXcodeSelect()
      xcodeSelectPath = Ref(xcodeSelect?.path)
      progressIndicator?.checkCanceled()
    }
    val newPath = xcodeSelectPath?.get()
    // If xcode-select reports no path, no change is reported.
    if (newPath != null && newPath != oldPath) return XcodeSelectChanged(oldPath, newPath)
    return OK
  }

  private fun showReloadNotification(checkResult: CheckResult, workspace: CMakeWorkspace, isLongDelay: Boolean = true) {
    Alarm(Alarm.ThreadToUse.SWING_THREAD, cancellationDisposable).addRequest({
      val title = CMakeBundle.message("cmake.environment.state.checker.reload.notification.title")
      val content = when (checkResult) {
        // The when must cover every CheckResult; an OK result shows nothing.
        OK -> return@addRequest
        is CompilerNotFound -> CMakeBundle.message("cmake.environment.state.checker.compiler.not.found", checkResult.compiler)
        is OsxRootNotFound -> CMakeBundle.message("cmake.environment.state.checker.osx.root.not.found", checkResult.osxRoot)
        is XcodeSelectChanged -> CMakeBundle.message("cmake.environment.state.checker.xcode.select.changed")
      }
      val body = CMakeBundle.message("cmake.environment.state.checker.reload.notification.body") + " " + content
      val actionText = CMakeBundle.message("cmake.environment.state.checker.reload.notification.action")
      val action = NotificationAction.createExpiring(actionText) { _, _ ->
        workspace.scheduleReload(CMakeWorkspaceReloadTask.clearCache().withExplicit(true))
      }
      val notification = NotificationGroupManager.getInstance().getNotificationGroup(NOTIFICATION_GROUP)
        .createNotification(title, body, NotificationType.WARNING)
        .addAction(action)
      val queueService = project.service<CMakeEnvironmentStateTaskQueue>()
      // Whichever task first sets the empty slot owns the single shown notification; later ones
      // return without showing theirs.
      if (!queueService.notification.compareAndSet(null, notification)) return@addRequest // another notification is already shown
      try {
        Disposer.register(cancellationDisposable) { notification.expire() }
      }
      catch (ex: IncorrectOperationException) {
        return@addRequest
      }

      // check again to prevent showing the notification after it has expired
      if (!notification.isExpired) notification.notify(workspace.project)

      // Whenever the notification expires, whether through the action or through disposal, the
      // slot is freed for the next task. The task's disposable is disposed, which also cancels its
      // indicator.
      notification.whenExpired {
        queueService.notification.set(null)
        Disposer.dispose(cancellationDisposable)
      }
    }, if (isLongDelay) 5000 else 1000)
  }

  /**
   * Sealed, so the when in showReloadNotification is checked for exhaustiveness.
   */
  sealed interface CheckResult

  object OK : CheckResult
  data class CompilerNotFound(val compiler: String) : CheckResult
  data class OsxRootNotFound(val osxRoot: String) : CheckResult
  /**
   * oldPath is the recorded xcode-select path and newPath the current one.
   */
  data class XcodeSelectChanged(val oldPath: String, val newPath: String) : CheckResult
}
