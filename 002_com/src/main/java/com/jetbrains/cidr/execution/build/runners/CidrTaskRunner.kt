package com.jetbrains.cidr.execution.build.runners

import com.intellij.openapi.project.Project
import com.intellij.task.ProjectTask
import com.intellij.task.ProjectTaskContext
import com.intellij.task.ProjectTaskRunner
import org.jetbrains.concurrency.Promise

/**
 * Runs one kind of C/C++ build task: a task may first be split into the tasks that do its work (a rebuild into clean
 * and build), each of which then runs in turn.
 */
interface CidrTaskRunner {
  fun expandTask(task: ProjectTask): List<ProjectTask> = listOf(task)

  suspend fun executeTask(project: Project, task: ProjectTask, sessionId: Any, context: ProjectTaskContext): Promise<ProjectTaskRunner.Result>
}
