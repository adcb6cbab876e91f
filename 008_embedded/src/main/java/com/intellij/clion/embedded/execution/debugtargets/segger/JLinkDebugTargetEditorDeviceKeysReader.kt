/*
 * Suspends until the deferred device tree is loaded, then returns its device keys; if loading the
 * tree failed, await rethrows that failure here.
 */
package com.intellij.clion.embedded.execution.debugtargets.segger

import com.intellij.clion.embedded.execution.wizard.DevicesTreeNode
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred

internal class JLinkDebugTargetEditorDeviceKeysReader(
        private val devicesList: Deferred<DevicesTreeNode>
) : suspend (CoroutineScope) -> Set<String> {
    override suspend fun invoke(scope: CoroutineScope): Set<String> = devicesList.await().getDeviceKeys()
}
