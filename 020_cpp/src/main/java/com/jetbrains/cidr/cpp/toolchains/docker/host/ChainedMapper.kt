package com.jetbrains.cidr.cpp.toolchains.docker.host

import com.intellij.util.PathMapper

/** Maps through two mappers in turn: here to the first's remote side, then that to the second's (and back in reverse). */
class ChainedMapper(private val first: PathMapper, private val second: PathMapper) : PathMapper {
  override fun canReplaceLocal(localPath: String): Boolean = second.canReplaceLocal(first.convertToRemote(localPath))

  override fun convertToLocal(remotePath: String): String = first.convertToLocal(second.convertToLocal(remotePath))

  override fun canReplaceRemote(remotePath: String): Boolean = second.canReplaceRemote(remotePath)

  override fun convertToRemote(localPath: String): String = second.convertToRemote(first.convertToRemote(localPath))
}
