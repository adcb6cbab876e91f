package com.jetbrains.cidr.lang.workspace.compiler

/**
 * Collects compiler switches as the compiler kind writes them.
 */
class CompilerSpecificSwitchBuilder private constructor(val compilerKind: OCCompilerKind) {
  private val switches = ArrayList<String>()

  fun withSwitch(switch: String): CompilerSpecificSwitchBuilder = also { switches.add(switch) }

  fun withSwitches(list: List<String>): CompilerSpecificSwitchBuilder = also { switches.addAll(list) }

  /** The switches as they are. */
  fun buildRaw(): List<String> = switches.toList()

  companion object {
    @JvmStatic
    fun getBuilder(compilerKind: OCCompilerKind): CompilerSpecificSwitchBuilder = CompilerSpecificSwitchBuilder(compilerKind)
  }
}
