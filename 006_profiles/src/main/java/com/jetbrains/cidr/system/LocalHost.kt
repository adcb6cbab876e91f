package com.jetbrains.cidr.system

/**
 * The machine this program runs on.
 */
object LocalHost : HostMachine {
  override fun isRemote(): Boolean = false
}
