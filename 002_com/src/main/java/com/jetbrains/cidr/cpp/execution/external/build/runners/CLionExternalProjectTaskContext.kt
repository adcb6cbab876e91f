package com.jetbrains.cidr.cpp.execution.external.build.runners

import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.util.Key
import com.intellij.task.ProjectTaskContext
import com.jetbrains.cidr.cpp.execution.external.build.CLionExternalConfiguration
import java.util.concurrent.ConcurrentHashMap

/**
 * The context of a build started from an action: keeps the action's data context, which the
 * external tool runner needs to run the tool. What the task runners [set] on the context is in its
 * data too, under the data keys of the same names, so that the tool's console can read it.
 */
class CLionExternalProjectTaskContext(dataContext: DataContext) : ProjectTaskContext() {
  private val values = ConcurrentHashMap<String, Any>()

  val data: DataContext = DataContext { dataId -> values[dataId] ?: dataContext.getData(dataId) }

  internal fun <T> put(key: Key<T>, value: T?) {
    if (value == null) values.remove(key.toString()) else values[key.toString()] = value
    putUserData(key, value)
  }
}

/** Puts the value on the context, and in the data of an action's context. */
internal fun <T> set(context: ProjectTaskContext, key: Key<T>, value: T?) {
  if (context is CLionExternalProjectTaskContext) context.put(key, value) else context.putUserData(key, value)
}

/** Whether a build or clean step is there and can run. */
internal fun isConfigurationEnabled(configuration: CLionExternalConfiguration?): Boolean = configuration?.isEnabled == true
