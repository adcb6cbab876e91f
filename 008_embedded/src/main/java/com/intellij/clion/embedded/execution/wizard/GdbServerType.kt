package com.intellij.clion.embedded.execution.wizard

/**
 * The kinds of GDB server the wizard offers and the usage statistics tell apart; [fusName] is the
 * value logged for each.
 */
enum class GdbServerType(val fusName: String) {
  JLINK("jlink"),
  QEMU("qemu"),
  PYOCD("pyocd"),
  STUTIL("stutil"),
  STLINK("stlink"),
  PEMICRO("pemicro"),
  OPENOCD("openocd"),
  GDBSERVER("gdbserver"),
  SSH_TUNNEL("ssh_tunnel"),
  XMD("xmd"),
  OTHER("other"),
}

/** How a server connects to the target; each server passes the ones it supports its own way. */
enum class ResetStrategy {
  DEFAULT,
  HALT,
  PRE_RESET,
  ATTACH,
  UNDER_RESET,
}
