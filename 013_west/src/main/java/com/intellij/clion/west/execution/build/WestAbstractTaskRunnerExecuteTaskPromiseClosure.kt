/*
 * Completes with a project task result and, since error logging is switched off, rejections are
 * not logged.
 */
package com.intellij.clion.west.execution.build

import com.intellij.task.ProjectTaskRunner

import org.jetbrains.concurrency.AsyncPromise

class WestAbstractTaskRunnerExecuteTaskPromiseClosure internal constructor() : AsyncPromise<ProjectTaskRunner.Result>() {
  override fun shouldLogErrors(): Boolean = false
}
