/*
 * Project-level service holding a platform-injected coroutine scope; being private, only this file
 * can reference it.
 */
package org.ixbetec.ide.actions.macroTester

import com.intellij.openapi.components.Service
import kotlinx.coroutines.CoroutineScope

@Service(Service.Level.PROJECT)
private class MacroTesterCs(val cs: CoroutineScope)
