package com.jetbrains.cidr.cpp.cmake.execution

import com.jetbrains.cidr.cpp.cmake.model.CMakeGeneratorType
import com.jetbrains.cidr.cpp.toolchains.CMakeExecutableTool
import kotlinx.coroutines.runBlocking
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

/** Capabilities: the generators `cmake -E capabilities` reports and the default one `cmake --help` marks. */
class CMakeCapabilitiesTest {
  @Test
  fun `cmake's capabilities list its generators, its help marks the default, a failing cmake gives none`() = runBlocking {
    val cmake = CMakeExecutableTool("cmake")
    val generators = cmake.safeGetCMakeCapabilities()!!.generators.map { it.name }
    assertTrue(generators.containsAll(listOf("Ninja", "Unix Makefiles")), generators.toString())
    assertEquals(CMakeGeneratorType.fromGeneratorSpec("Unix Makefiles"), cmake.getDefaultGenerator())
    assertNull(CMakeExecutableTool("false").safeGetCMakeCapabilities())
  }
}
