package com.intellij.platform.frontend.split.connection.loop

import com.jetbrains.rd.util.lifetime.LifetimeDefinition

/**
 * Ends the lifetime, releasing everything bound to it.
 */
internal fun LifetimeTerminateBlock(lifetimeDefinition: LifetimeDefinition) {
    lifetimeDefinition.terminate()
}
