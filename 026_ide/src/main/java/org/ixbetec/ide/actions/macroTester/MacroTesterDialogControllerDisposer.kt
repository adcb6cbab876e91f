/*
 * Suspending callback that disposes the dialog's remote macro tester controller when it is
 * invoked; the scope passed in is not used.
 */
package org.ixbetec.ide.actions.macroTester

import kotlinx.coroutines.CoroutineScope

internal class MacroTesterDialogControllerDisposer(
    private val dialog: MacroTesterDialog
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        dialog.remoteMacroTesterController.dispose()
    }
}
