package com.jetbrains.cidr.cpp.toolchains.docker

import com.intellij.docker.remote.DockerContainerSettings
import org.junit.jupiter.api.Assertions.assertArrayEquals
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Test

/** The run options a toolchain's containers get from its container settings: the user's, less any --rm, then its labels. */
class CidrDockerRunOptionsTest {
  @Test
  fun `the user's options lose --rm and are followed by the toolchain's labels, and without settings there are none`() {
    val options = CidrDockerOptions("T")
    val settings = DockerContainerSettings().apply { runCliOptions = "-e A=1 --rm --rm=true -v /a:/b" }
    assertArrayEquals(arrayOf("-e", "A=1", "-v", "/a:/b", "--label", "clion", "--label", "clion-toolchain=T"),
                      CidrDockerUtil.getCustomRunOptions(settings, options))
    assertArrayEquals(arrayOf("--label", "clion", "--label", "clion-toolchain=T"), CidrDockerUtil.getCustomRunOptions(DockerContainerSettings(), options))
    assertNull(CidrDockerUtil.getCustomRunOptions(null, options))
  }
}
