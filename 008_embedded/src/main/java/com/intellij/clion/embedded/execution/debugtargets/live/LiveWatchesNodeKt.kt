package com.intellij.clion.embedded.execution.debugtargets.live

import com.intellij.openapi.util.registry.Registry

/**
 * Reads the registry flag that decides whether live watches expand structs and arrays into child
 * nodes.
 */
internal fun shouldShowStructsAndArrays(): Boolean = Registry.get("cidr.livewatches.show.tree").asBoolean()
