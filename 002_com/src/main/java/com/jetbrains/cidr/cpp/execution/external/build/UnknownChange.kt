/*
 * Payload-free singleton event for a change that carries no details.
 */
package com.jetbrains.cidr.cpp.execution.external.build

object UnknownChange : CLionExternalBuildManagerEvent()
