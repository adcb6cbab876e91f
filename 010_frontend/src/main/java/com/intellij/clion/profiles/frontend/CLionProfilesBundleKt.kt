/*
 * Resource bundle path that CLionProfilesBundle loads and key annotations check against.
 */
package com.intellij.clion.profiles.frontend

import org.jetbrains.annotations.NonNls

@Suppress("SSBasedInspection")
@NonNls
internal const val BUNDLE_FQN = "messages.CLionProfilesBundle"
