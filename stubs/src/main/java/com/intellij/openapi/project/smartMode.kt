// Stand-in for the host platform: waits for the end of indexing (the stand-in does not index, so there is nothing to wait for).
@file:JvmName("SmartModeKt")
package com.intellij.openapi.project

@Suppress("UNUSED_PARAMETER", "RedundantSuspendModifier")
suspend fun waitForSmartMode(project: Project) {}
