/*
 * Names the two C/C++ language engines. For each one it gives the plugin that implements it, the
 * id of its suppressed-plugin set, a dev-build run configuration name and its counterpart.
 * current() decides the active engine only by whether the Classic main plugin is enabled.
 */
package com.intellij.clion.langSwitcher

import com.intellij.ide.plugins.PluginManager
import com.intellij.openapi.extensions.PluginId

enum class CLionLanguagePluginKind {
    Classic {
        override val suppressedSetId: String
            get() = "classic"
        override val devBuildRunConfiguration: String
            get() = "CLion (dev build)"
        override val mainPluginId: String
            get() = "com.intellij.cidr.lang"
        override val other: CLionLanguagePluginKind
            get() = Radler
    },
    Radler {
        override val suppressedSetId: String
            get() = "radler"
        override val devBuildRunConfiguration: String
            get() = "Radler | CLion+Radler (dev build)"
        override val mainPluginId: String
            get() = "org.jetbrains.plugins.clion.radler"
        override val other: CLionLanguagePluginKind
            get() = Classic
    };

    abstract val suppressedSetId: String
    abstract val devBuildRunConfiguration: String
    /**
     * Each kind points to the other, so other.other gives back the same kind.
     */
    abstract val other: CLionLanguagePluginKind
    abstract val mainPluginId: String

    companion object {
        /**
         * Any state in which the Classic plugin is not enabled counts as Radler, including when
         * neither plugin is enabled.
         */
        fun current(): CLionLanguagePluginKind =
            if (PluginManager.getInstance().findEnabledPlugin(PluginId(Classic.mainPluginId)) != null) Classic else Radler

        fun isCurrentClassic(): Boolean = current() == Classic
        fun isCurrentNova(): Boolean = current() == Radler
    }
}
