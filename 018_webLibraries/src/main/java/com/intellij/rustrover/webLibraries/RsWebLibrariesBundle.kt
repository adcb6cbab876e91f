package com.intellij.rustrover.webLibraries

import org.jetbrains.annotations.NonNls

/**
 * Marks the bundle path as not user-visible text.
 */
@NonNls
private const val BUNDLE = "messages.RsWebLibrariesBundle"
