/*
 * Dedup key: profile type plus optional path, compared by data-class equality.
 */
package com.jetbrains.cidr.cpp.execution.debugger.backend

import org.jetbrains.annotations.ApiStatus

@ApiStatus.Internal
data class DebugProfileInfo(val debugProfileType: String,
                            val path: String?)
