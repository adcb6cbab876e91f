package com.jetbrains.cidr.system

/**
 * The machine a toolchain's tools and the debugged programs run on.
 */
interface HostMachine {
  /** Whether the machine is another one than this program runs on. */
  val isRemote: Boolean
}

/**
 * The machine this program runs on.
 */
object LocalHost : HostMachine {
  override val isRemote: Boolean get() = false
}
