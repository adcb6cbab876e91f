/*
 * Keeps a per-project, thread-safe record of broken configuration ids with a message for each. An
 * id counts as broken exactly while it has an entry, so any of the removal methods clears it.
 */
package com.jetbrains.cidr.cpp.execution.gdbserver.debugtargets

import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import com.intellij.openapi.components.serviceAsync
import com.intellij.openapi.project.Project
import java.util.concurrent.ConcurrentHashMap

@Service(Service.Level.PROJECT)
internal class BrokenDebugTargetService {

    /**
     * ConcurrentHashMap rejects null values, so "not broken" is shown by the id being absent,
     * never by a null message.
     */
    private val brokenConfigIds = ConcurrentHashMap<String, String>()

    fun isBroken(configId: String) = brokenConfigIds.containsKey(configId)
    fun getBrokenMessage(configId: String) = brokenConfigIds[configId]

    fun markBroken(configId: String, message: String) {
        brokenConfigIds[configId] = message
    }

    fun markFixed(configId: String) {
        brokenConfigIds.remove(configId)
    }

    /**
     * mark(id, null) removes the entry instead of storing null. A non-null message overwrites any
     * earlier message for the same id.
     */
    fun mark(configId: String, message: String?) {
        if (message != null) {
            markBroken(configId, message)
        } else {
            markFixed(configId)
        }
    }

    fun remove(configId: String) {
        brokenConfigIds.remove(configId)
    }

    companion object {
        fun getInstance(project: Project): BrokenDebugTargetService = project.service()

        suspend fun getInstanceAsync(project: Project): BrokenDebugTargetService = project.serviceAsync()
    }
}
