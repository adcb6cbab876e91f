package com.jetbrains.cidr.cpp.toolchains.docker

import com.jetbrains.cidr.cpp.toolchains.CPPToolSet

/** The tools of a container toolchain: those of its image, run in containers. */
class DockerToolSet(kind: Kind) : CPPToolSet(kind, null)
