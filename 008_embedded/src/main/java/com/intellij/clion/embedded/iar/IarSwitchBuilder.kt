package com.intellij.clion.embedded.iar

import com.jetbrains.cidr.lang.CLanguageKind
import com.jetbrains.cidr.lang.OCLanguageKind
import com.jetbrains.cidr.lang.toolchains.CidrCompilerSwitches
import com.jetbrains.cidr.lang.toolchains.CidrSwitchBuilder

/**
 * IAR's compiler switches after the builder's: C++ is asked for with [cppSwitch] (`--c++`, or `--ec++` where the compiler
 * knows Embedded C++ only); C needs none.
 */
class IarSwitchBuilder(private val builder: CidrSwitchBuilder, private val cppSwitch: String) {
  private val switches = ArrayList<String>()

  fun withLanguageKind(languageKind: OCLanguageKind): IarSwitchBuilder = also {
    if (languageKind == CLanguageKind.CPP) switches.add(cppSwitch)
  }

  fun withSwitches(compilerSwitches: CidrCompilerSwitches): IarSwitchBuilder = also {
    switches.addAll(compilerSwitches.getList(CidrCompilerSwitches.Format.RAW))
  }

  fun withSwitch(switch: String): IarSwitchBuilder = also { switches.add(switch) }

  fun buildRaw(): List<String> = builder.build().getList(CidrCompilerSwitches.Format.RAW) + switches
}
