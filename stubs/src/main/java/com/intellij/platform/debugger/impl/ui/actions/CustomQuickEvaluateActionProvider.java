// Stand-in for the host platform: a plugin's own handler of Quick Evaluate Expression (extension point
// com.intellij.xdebugger.customQuickEvaluateActionProvider), asked before the debug session's.
package com.intellij.platform.debugger.impl.ui.actions;

import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.project.Project;
import com.intellij.xdebugger.impl.evaluate.quick.common.QuickEvaluateHandler;

public interface CustomQuickEvaluateActionProvider {
  ExtensionPointName<CustomQuickEvaluateActionProvider> EP_NAME =
    ExtensionPointName.create("com.intellij.xdebugger.customQuickEvaluateActionProvider");

  QuickEvaluateHandler getCustomQuickEvaluateHandler(Project project);
}
