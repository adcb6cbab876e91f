/*
 * Payload-free singleton event signalling that the order of targets changed.
 */
package com.jetbrains.cidr.cpp.execution.external.build

object TargetsReordered : CLionExternalBuildManagerEvent()
