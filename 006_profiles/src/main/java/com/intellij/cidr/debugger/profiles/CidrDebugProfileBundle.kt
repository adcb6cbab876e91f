package com.intellij.cidr.debugger.profiles

import org.jetbrains.annotations.NonNls

/**
 * Resource bundle path holding this module's localized messages.
 */
@NonNls
private const val BUNDLE = "messages.CidrDebugProfileBundle"
