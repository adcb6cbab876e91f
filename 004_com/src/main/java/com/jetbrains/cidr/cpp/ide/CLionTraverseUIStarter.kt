/*
 * Runs TraverseUIStarter in-process when the enable property is set. Otherwise it relaunches this
 * application as a Radler child and exits once the child is done.
 */
package com.jetbrains.cidr.cpp.ide

import com.intellij.clion.langSwitcher.CLionLanguagePluginKind
import com.intellij.ide.ui.search.TraverseUIStarter
import com.intellij.openapi.application.ModernApplicationStarter
import com.intellij.openapi.application.ex.ApplicationManagerEx

private class CLionTraverseUIStarter : ModernApplicationStarter() {
  override suspend fun start(args: List<String>) =
    if (CLionTraverseUiLanguagePluginMode.isEnabled) {
      TraverseUIStarter().start(args)
    }
    else {
      // The child is started with the enable property set, so it takes the first branch instead of
      // relaunching again.
      CLionTraverseUiLanguagePluginMode.run(CLionLanguagePluginKind.Radler, args)

      // Terminate the application once the child process has finished.
      ApplicationManagerEx.getApplicationEx().exit(false, true)
    }
}
