/*
 * Runs a stored suspend block against a supplied scope; the block never returns normally.
 */
package com.intellij.platform.frontend.split.connection.loop

import kotlinx.coroutines.CoroutineScope

internal class ScopedBlockLambda(private val block: suspend  CoroutineScope.() -> Nothing) { suspend operator fun invoke(scope: CoroutineScope) { block.invoke(scope) } }
