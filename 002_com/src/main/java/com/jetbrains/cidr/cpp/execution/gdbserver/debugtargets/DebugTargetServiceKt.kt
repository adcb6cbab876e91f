/*
 * Declares three private string constants, visible only inside this file.
 */
@file:JvmName("DebugTargetServiceKt")

package com.jetbrains.cidr.cpp.execution.gdbserver.debugtargets

private const val ATTR_NAME = "name"

private const val ATTR_SELECTED = "selected"

private const val ELEM_CONFIG = "config"
