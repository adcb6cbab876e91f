// Stand-in for the host platform: the result of an operation on a machine's environment (a value, or an error).
package com.intellij.platform.eel

sealed interface EelResult<out P, out E> {
  class Ok<out P>(val value: P) : EelResult<P, Nothing>
  class Error<out E>(val error: E) : EelResult<Nothing, E>
}

fun <T> EelResult<T, *>.getOrNull(): T? = (this as? EelResult.Ok<T>)?.value

/** A machine's environment: here its file system. */
interface EelApi {
  val fs: com.intellij.platform.eel.fs.EelFileSystemApi
}
