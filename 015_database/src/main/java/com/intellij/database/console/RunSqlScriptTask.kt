/*
 * Runs SQL script files against the chosen data sources as a cancellable background task.
 */
package com.intellij.database.console

import com.intellij.database.dataSource.LocalDataSource
import com.intellij.database.datagrid.DataAuditors
import com.intellij.database.util.ObjectPath
import com.intellij.openapi.progress.ProgressIndicator
import com.intellij.openapi.progress.Task
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Pair
import com.intellij.openapi.util.Ref
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.util.containers.JBIterable
import java.util.concurrent.atomic.AtomicReference

internal class RunSqlScriptTask(private val taskProject: Project, taskName: String, private val indicatorRef: AtomicReference<ProgressIndicator>,
                                private val files: JBIterable<VirtualFile>, private val targets: List<Pair<LocalDataSource, ObjectPath?>>,
                                private val reporter: Ref<DataAuditors.PrintingAdapter>) : Task.Backgroundable(taskProject, taskName, true, null) {

  override fun run(indicator: ProgressIndicator) {
    // The indicator is published first, so code holding indicatorRef can reach the running task's
    // indicator while performImpl is still working.
    indicatorRef.set(indicator)
    // The reporter is read from its Ref only when the task runs, so a value set after construction
    // is the one used.
    RunSqlScriptAction.performImpl(taskProject, files, targets, reporter.get(), indicator)
  }
}
