/*
 * Build configuration of an external target: a name, optional build and clean steps, an optional
 * toolchain name and a UUID that identifies it, with the name exposed through
 * CidrBuildConfiguration. copy() makes a new instance with copied steps and the same id, and
 * normalizeName cleans up user-entered names.
 */
package com.jetbrains.cidr.cpp.execution.external.build

import com.intellij.openapi.roots.ProjectModelExternalSource
import com.intellij.openapi.util.NlsSafe
import com.intellij.openapi.util.UserDataHolderBase
import com.intellij.util.text.nullize
import com.jetbrains.cidr.execution.CidrBuildConfiguration
import java.util.UUID
import kotlin.jvm.JvmStatic

data class CLionExternalBuildConfiguration(
    private val name: @NlsSafe String,
    val build: CLionExternalConfiguration? = null,
    val clean: CLionExternalConfiguration? = null,
    val toolchainName: @NlsSafe String? = null,
    val id: UUID = UUID.randomUUID()
) : UserDataHolderBase(), CidrBuildConfiguration {
    val externalSource: ProjectModelExternalSource?
        get() = null

    /**
     * The id is passed through unchanged, so the copy keeps the identity of the original instead
     * of getting a new random UUID.
     */
    fun copy(): CLionExternalBuildConfiguration {
        return CLionExternalBuildConfiguration(name, build?.copy(), clean?.copy(), toolchainName, id)
    }

    override fun getName(): String = name

    companion object {
        @JvmStatic
        fun normalizeName(name: @NlsSafe String?): @NlsSafe String? {
            // For example, "  Debug " becomes "Debug", while a blank name such as "   " trims to
            // "" and nullize turns it into null.
            return name?.trim()?.nullize()
        }
    }
}
