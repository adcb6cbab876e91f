/*
 * Base for external configuration runners that gives them a type-based toString and a helper for
 * posting build notifications. The helper defers the work to the UI thread under the default
 * modality when needed. It skips the notification if the project is disposed by the time the work
 * runs.
 */
package com.jetbrains.cidr.cpp.execution.external.build.runners

import com.intellij.openapi.application.ModalityState
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.MessageType
import com.intellij.util.ModalityUiUtil
import com.jetbrains.cidr.cpp.execution.external.build.CLionExternalConfiguration
import com.jetbrains.cidr.execution.build.CidrBuild

import kotlin.jvm.JvmOverloads
import kotlin.jvm.JvmStatic

import org.intellij.lang.annotations.Language
import org.jetbrains.annotations.Nls
import org.jetbrains.annotations.NonNls

abstract class CLionAbstractExternalConfigurationRunner protected constructor() : CLionExternalConfigurationRunner {
  protected abstract val type: CLionExternalConfiguration.Type

  /**
   * A subclass Foo whose type prints as bar renders as Foo(bar).
   */
  final override fun toString() = "${javaClass.simpleName}($type)"

  protected companion object {
    @JvmStatic
    @JvmOverloads
    protected fun showBuildNotification(
      project: Project,
      messageType: MessageType,
      @Language("HTML") @Nls message: String,
      @NonNls toolWindowId: String = "Messages"
    ) {
      ModalityUiUtil.invokeLaterIfNeeded(ModalityState.defaultModalityState()) {
        // The project can be disposed between scheduling and running, so the check sits inside the
        // deferred block.
        if (!project.isDisposed) {
          CidrBuild.showBuildNotification(project, toolWindowId, messageType, message)
        }
      }
    }
  }
}
