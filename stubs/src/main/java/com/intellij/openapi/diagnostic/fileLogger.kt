// Stand-in for the host platform: the logger of the calling file.
@file:JvmName("FileLoggerKt")
package com.intellij.openapi.diagnostic

/** A logger named after the class of the calling code (its file's facade class). */
@Suppress("NOTHING_TO_INLINE")
inline fun fileLogger(): Logger = Logger.getInstance(Throwable().stackTrace[0].className)
