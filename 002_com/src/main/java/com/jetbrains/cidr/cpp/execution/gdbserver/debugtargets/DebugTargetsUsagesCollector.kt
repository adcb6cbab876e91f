/*
 * Lowercases a path's file name minus its last extension: /a/Lib.Foo.c gives lib.foo.
 */
package com.jetbrains.cidr.cpp.execution.gdbserver.debugtargets

import com.intellij.util.PathUtil

internal fun shortLowercaseName(path: String) = PathUtil.getFileName(path).substringBeforeLast('.').lowercase()
