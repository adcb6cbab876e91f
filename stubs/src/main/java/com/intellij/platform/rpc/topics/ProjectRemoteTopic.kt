// Stand-in for the host platform's remote topics: the backend publishes an event, each frontend listener of the topic
// gets it after a round trip through its serializer.
@file:JvmName("ProjectRemoteTopicKt")
package com.intellij.platform.rpc.topics

import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.project.Project
import kotlinx.serialization.KSerializer
import kotlinx.serialization.json.Json

/** A named topic whose events go from the backend to the frontend of a project. */
class ProjectRemoteTopic<E : Any>(val id: String, val serializer: KSerializer<E>)

/** Registered as platform.rpc.projectRemoteTopicListener. */
interface ProjectRemoteTopicListener<E : Any> {
  val topic: ProjectRemoteTopic<E>

  fun handleEvent(project: Project, event: E)
}

private val EP = ExtensionPointName.create<ProjectRemoteTopicListener<*>>("com.intellij.platform.rpc.projectRemoteTopicListener")

/** Sends the event, serialized, to the listeners of the topic; returns how many got it. */
@Suppress("UNCHECKED_CAST")
fun <E : Any> ProjectRemoteTopic<E>.sendToClient(project: Project, event: E): Int {
  val json = Json.encodeToString(serializer, event)
  var count = 0
  for (listener in EP.extensionList) {
    if (listener.topic.id != id) continue
    val typed = listener as ProjectRemoteTopicListener<Any>
    typed.handleEvent(project, Json.decodeFromString(typed.topic.serializer, json))
    count++
  }
  return count
}
