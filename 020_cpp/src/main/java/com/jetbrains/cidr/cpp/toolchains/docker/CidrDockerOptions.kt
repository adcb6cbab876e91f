package com.jetbrains.cidr.cpp.toolchains.docker

/** What a container host knows of its toolchain: its name, which labels its containers. */
data class CidrDockerOptions(val toolchainName: String)
