/*
 * Lists the remote-to-local path mappings of a tool environment, read from the PathMappingSettings
 * behind its host's path mapper.
 */
@file:JvmName("CLionRemoteExecutionHelperKt")

package com.jetbrains.cidr.cpp.execution.remote

import com.intellij.util.PathMappingSettings
import com.jetbrains.cidr.execution.debugger.remote.CidrRemotePathMapping
import com.jetbrains.cidr.lang.toolchains.CidrToolEnvironment
import com.jetbrains.cidr.system.MappedHost
import com.jetbrains.cidr.system.PathMapperWithRemoteFSCacheLookup

fun CidrToolEnvironment.getPathMappings(): List<CidrRemotePathMapping> {
  val host = hostMachine
  // A host that is not mapped, or a mapper that is not a cache lookup wrapping
  // PathMappingSettings, gives an empty list rather than null.
  if (host !is MappedHost) return emptyList()
  val lookup = host.pathMapper as? PathMapperWithRemoteFSCacheLookup?
  val delegateMapper = lookup?.getDelegateMapper()
  if (delegateMapper !is PathMappingSettings) return emptyList()

  // Keeps the settings' order, passing each remote root first and its local root second.
  return delegateMapper.pathMappings.map { CidrRemotePathMapping(it.remoteRoot, it.localRoot) }
}

/** The path mappings of the environment's machine (see the extension above). */
@JvmName("pathMappingsOf")
fun getPathMappings(environment: CidrToolEnvironment): List<CidrRemotePathMapping> = environment.getPathMappings()
