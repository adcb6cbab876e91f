/*
 * Adds a before-run step that deactivates a chosen data source before a run configuration starts.
 * Each task persists only a data source id in its State. Every Provider method resolves that id
 * against the project's data source storage, so a data source that no longer resolves gets a
 * fallback icon, a separate description variant and a task that cannot execute. configureTask
 * picks the data source through a dialog, and executeTask blocks while deactivation runs.
 */
package com.intellij.database.run

import com.intellij.database.DatabaseBundle
import com.intellij.database.dataSource.DataSourceStorage
import com.intellij.database.dataSource.LocalDataSource
import com.intellij.database.util.DbUIUtil
import com.intellij.database.util.deactivate
import com.intellij.execution.BeforeRunTask
import com.intellij.execution.BeforeRunTaskProvider
import com.intellij.execution.configurations.RunConfiguration
import com.intellij.execution.runners.ExecutionEnvironment
import com.intellij.icons.AllIcons
import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.components.PersistentStateComponent
import com.intellij.openapi.progress.runBlockingCancellable
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.ComboBox
import com.intellij.openapi.ui.DialogBuilder
import com.intellij.openapi.util.IconLoader
import com.intellij.openapi.util.Key
import com.intellij.platform.ide.progress.withBackgroundProgress
import com.intellij.ui.LayeredIcon
import com.intellij.util.IconUtil
import com.intellij.util.ui.FormBuilder

import icons.DatabaseIcons

import javax.swing.Icon
import javax.swing.SwingConstants

import kotlin.time.DurationUnit
import kotlin.time.toDuration

import kotlinx.coroutines.withTimeout

import org.jetbrains.concurrency.Promise
import org.jetbrains.concurrency.Promises

/**
 * Instances are created through Provider.createTask.
 */
class DeactivateBeforeRunTask protected constructor() : BeforeRunTask<DeactivateBeforeRunTask>(ID),
                                                        PersistentStateComponent<DeactivateBeforeRunTask.State> {
  /**
   * loadState replaces this whole object, while configureTask changes only its dataSourceId.
   */
  private var myState = State()


  override fun getState(): State = myState
  override fun loadState(state: State) {
    myState = state
  }

  /**
   * A null result makes canExecuteTask false and makes executeTask return false without
   * deactivating anything.
   */
  private fun getDataSource(project: Project): LocalDataSource? {
    return DataSourceStorage.getProjectStorage(project).getDataSourceById(myState.dataSourceId)
  }

  class State {
    var dataSourceId: String? = null
  }

  class Provider(private val myProject: Project) : BeforeRunTaskProvider<DeactivateBeforeRunTask>() {
    /**
     * Half-size suspend icon, built on first use, drawn as a badge over the data source icon in
     * getTaskIcon.
     */
    private val mySmallSuspend: Icon = IconLoader.createLazy { IconUtil.scale(AllIcons.Actions.Suspend, null, 0.5f) }

    override fun getId(): Key<DeactivateBeforeRunTask> = ID
    override fun getName(): String = DatabaseBundle.message("disconnect.data.source")
    override fun getIcon(): Icon = AllIcons.Actions.Suspend
    override fun getTaskIcon(task: DeactivateBeforeRunTask): Icon {
      val dataSource = task.getDataSource(myProject)
      // Layer 0 holds the data source icon, or the generic DBMS icon when the id no longer
      // resolves; layer 1 puts the suspend badge in the south-east corner.
      return LayeredIcon(2).apply {
        setIcon(dataSource?.icon ?: DatabaseIcons.Dbms, 0)
        setIcon(mySmallSuspend, 1, SwingConstants.SOUTH_EAST)
      }
    }

    override fun getDescription(task: DeactivateBeforeRunTask): String {
      val dataSource = task.getDataSource(myProject)
      // The last argument picks the message variant: 0 when the data source is missing, in which
      // case the name argument is null, and 1 otherwise.
      return DatabaseBundle.message("disconnect.1.choice.0.unexistent.data.source.1.0", dataSource?.name, if (dataSource == null) 0 else 1)
    }

    override fun isConfigurable() = true

    override fun configureTask(context: DataContext, configuration: RunConfiguration, task: DeactivateBeforeRunTask): Promise<Boolean> {
      val dataSources = DataSourceStorage.getProjectStorage(myProject).dataSources
      val box = ComboBox<LocalDataSource>()
      DbUIUtil.configureDataSourceComboBox(myProject, box, dataSources, task.getDataSource(myProject), true)
      val builder = DialogBuilder(myProject)
      builder.setTitle(name)
      val panel = FormBuilder.createFormBuilder()
        .addLabeledComponent(DatabaseBundle.message("label.data.source"), box)
        .panel
      builder.setCenterPanel(panel)

      // Cancelling the dialog resolves to false and leaves the stored id unchanged.
      if (!builder.showAndGet()) return Promises.resolvedPromise(false)
      // If nothing is selected, or the item is not a LocalDataSource, the stored id becomes null,
      // so the task can no longer execute.
      val selected = box.selectedItem as? LocalDataSource
      task.myState.dataSourceId = selected?.uniqueId
      return Promises.resolvedPromise(true)
    }

    override fun createTask(runConfiguration: RunConfiguration) = DeactivateBeforeRunTask()

    override fun canExecuteTask(configuration: RunConfiguration, task: DeactivateBeforeRunTask) = task.getDataSource(myProject) != null

    override fun executeTask(
      context: DataContext,
      configuration: RunConfiguration,
      environment: ExecutionEnvironment,
      task: DeactivateBeforeRunTask,
    ): Boolean {
      val dataSource = task.getDataSource(myProject) ?: return false
      // Blocks the calling thread until deactivation ends, while still responding to cancellation.
      runBlockingCancellable {
        // deactivation is given at most 30 seconds
        withTimeout(30.toDuration(DurationUnit.SECONDS)) {
          withBackgroundProgress(myProject, DatabaseBundle.message("progress.title.deactivation", dataSource.name)) {
            deactivate(myProject, dataSource)
          }
        }
      }
      // The only false result is the early return above, when the data source cannot be resolved.
      return true
    }

  }
}
