package com.jetbrains.cidr

/** A named pipe (FIFO) of a machine, by its path there. */
interface NamedPipe {
  val path: String
}
