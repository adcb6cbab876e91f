/*
 * Defines the user-data key that marks a process handler as running live watches.
 */
package com.intellij.clion.embedded.execution.debugtargets.live

import com.intellij.openapi.util.Key

internal val LIVE_WATCHES_ENABLED: Key<Boolean> = Key<Boolean>("cidr.live.watches.enabled")
