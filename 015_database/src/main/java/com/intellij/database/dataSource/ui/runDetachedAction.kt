/*
 * Runs a suspending action inline in the caller's coroutine, adding no context or error handling.
 */
package com.intellij.database.dataSource.ui

private suspend inline fun runDetachedAction(crossinline action: suspend () -> Unit) {
  action()
}
