/*
 * Shares the Solana plugin id, the ignore-flag key and the notification group with the advertiser,
 * and detects Solana projects by manifest.
 */
@file:JvmName("SolanaPluginAdvertiserKt")

package com.jetbrains.rust.rover.only

import com.intellij.openapi.extensions.PluginId
import com.intellij.openapi.vfs.VirtualFile

val SOLANA_PLUGIN_ID: PluginId = PluginId.getId("com.jetbrains.rustrover.solana")

const val SOLANA_PLUGIN_ADVERTISER_IGNORED_PROPERTY: String = "rustrover.solana.plugin.advertiser.ignored"

internal const val NOTIFICATION_GROUP_ID = "Solana Plugin Advertiser"

/**
 * Checks only the root's direct children, so nested manifests don't count.
 */
internal fun hasSolanaManifest(root: VirtualFile): Boolean {
    return root.findChild("Anchor.toml") != null
        || root.findChild("Quasar.toml") != null
}
