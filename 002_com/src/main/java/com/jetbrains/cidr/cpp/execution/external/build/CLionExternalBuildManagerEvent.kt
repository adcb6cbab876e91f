package com.jetbrains.cidr.cpp.execution.external.build

/**
 * Events related to changes in [CLionExternalBuildManager]
 */
sealed class CLionExternalBuildManagerEvent
