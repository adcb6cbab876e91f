/*
 * Project-level service exposing its injected coroutine scope, whose cancellation triggers
 * YFilesCacheCleaner's cleanup.
 */
package com.intellij.openapi.graph.impl.yFiles

import com.intellij.openapi.components.Service
import kotlinx.coroutines.CoroutineScope

@Service(Service.Level.PROJECT)
internal class YFilesCacheCleanerScope(val scope: CoroutineScope)
