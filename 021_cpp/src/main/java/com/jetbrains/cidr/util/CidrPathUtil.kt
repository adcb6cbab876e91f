@file:JvmName("CidrPathUtil")

package com.jetbrains.cidr.util

import java.io.IOException
import java.nio.file.Files
import java.nio.file.Path

/** Whether the two paths are the same file (links followed); a path that can't be read is only the same as an equal path. */
fun isSameFile(a: Path, b: Path): Boolean =
  try {
    Files.isSameFile(a, b)
  }
  catch (e: IOException) {
    a.toAbsolutePath().normalize() == b.toAbsolutePath().normalize()
  }
