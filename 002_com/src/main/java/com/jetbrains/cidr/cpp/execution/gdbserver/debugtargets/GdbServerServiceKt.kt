/*
 * Length in milliseconds of each polling step used while waiting for gdbserver to warm up.
 */
@file:JvmName("GdbServerServiceKt")

package com.jetbrains.cidr.cpp.execution.gdbserver.debugtargets

const val WARMUP_TIME_CHUNK_MS: Int = 1500
