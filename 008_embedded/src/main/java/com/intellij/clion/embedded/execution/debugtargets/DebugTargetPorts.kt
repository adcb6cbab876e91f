package com.intellij.clion.embedded.execution.debugtargets

/** The TCP ports a GDB server's or console's port setting may take: the ones a user's program may listen on. */
val acceptableIpPortRange: IntRange = 1024..65535
