/*
 * Project-level service that exposes the coroutine scope the platform injects for each project.
 */
package org.ixbetec.ide.actions.macroTester

import com.intellij.openapi.components.Service
import kotlinx.coroutines.CoroutineScope

@Service(Service.Level.PROJECT)
internal class MacroTesterCoroutineScope(val cs: CoroutineScope)
