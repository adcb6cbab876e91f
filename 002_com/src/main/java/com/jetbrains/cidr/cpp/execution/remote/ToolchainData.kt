/*
 * Pairs a toolchain name with the configured toolchain of that name, if there is one, and stores
 * it as a single XML attribute. readExternal resolves the attribute through
 * createFromToolchainName, and writeExternal writes currentToolchainName, which prefers the
 * resolved toolchain's own name. An empty name with no toolchain is the default value.
 */
package com.jetbrains.cidr.cpp.execution.remote

import com.jetbrains.cidr.cpp.toolchains.CPPToolchains
import org.jdom.Element
import org.jetbrains.annotations.ApiStatus

@ApiStatus.Internal
data class ToolchainData(val toolchainName: String, val toolchain: CPPToolchains.Toolchain?) {
    companion object {
        fun getDefaultToolchain(): ToolchainData {
            return DefaultToolchain
        }

        fun createFromToolchainName(toolchainName: String?): ToolchainData {
            // A null name becomes empty, so if no toolchain is named "" the result equals the
            // default by data-class equality.
            val safeName = toolchainName ?: ""
            val newToolchain = CPPToolchains.getInstance().toolchains.firstOrNull { it.name == safeName }

            return ToolchainData(
                toolchainName = safeName,
                toolchain = newToolchain
            )
        }

        fun readExternal(element: Element): ToolchainData {
            return createFromToolchainName(element.getAttribute(TOOLCHAIN_ATTRIBUTE)?.value ?: "")
        }

        private val DefaultToolchain = ToolchainData("", null)
        private const val TOOLCHAIN_ATTRIBUTE = "toolchain"
    }

    fun writeExternal(element: Element) {
        element.setAttribute(TOOLCHAIN_ATTRIBUTE, currentToolchainName)
    }

    val currentToolchainName: String
        get() = toolchain?.name ?: toolchainName

}
