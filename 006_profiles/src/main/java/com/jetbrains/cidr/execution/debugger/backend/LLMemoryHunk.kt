package com.jetbrains.cidr.execution.debugger.backend

import com.jetbrains.cidr.execution.debugger.memory.AddressRange

/** Bytes of the target's memory read in one piece: [bytes] start at the range's start. */
class LLMemoryHunk(val range: AddressRange, val bytes: ByteArray)
